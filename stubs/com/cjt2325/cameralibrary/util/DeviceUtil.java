// Stand-in for the CameraLibrary fork (com.cjt2325.cameralibrary, not served here): device facts.
package com.cjt2325.cameralibrary.util;

import android.os.Build;

public class DeviceUtil {
    public static String getDeviceModel() {
        return Build.MANUFACTURER + " " + Build.MODEL;
    }
}
