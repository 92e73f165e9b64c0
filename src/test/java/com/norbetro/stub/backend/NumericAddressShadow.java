package com.norbetro.stub.backend;

import java.net.InetAddress;
import java.net.UnknownHostException;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * libcore.net.InetAddressUtils as on a device: only an IP literal is a numeric address. Robolectric's
 * own shadow resolves the name, so "localhost" counts as an IP and the OSS SDK then refuses the
 * stand-in's https endpoint ("endpoint should not be format with https://ip"). Registered for every
 * test in robolectric.properties.
 */
@Implements(className = "libcore.net.InetAddressUtils", isInAndroidSdk = false, minSdk = 29)
public class NumericAddressShadow {

    @Implementation
    protected static InetAddress parseNumericAddressNoThrow(String address) {
        if (address == null || !(address.matches("[0-9.]+") || address.contains(":"))) return null;
        try {
            return InetAddress.getByName(address);
        } catch (UnknownHostException e) {
            return null;
        }
    }
}
