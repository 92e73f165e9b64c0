/*
 * Stand-in for com.yd.PlayerSdk.Config of the video device SDK (a vendor SDK that no registry
 * serves): the build switch LogUtils reads. Off, as in a release build of the SDK.
 */
package com.yd.PlayerSdk;

public class Config {
    public static boolean DEBUG = false;
}
