// Stand-in for the Baidu Map SDK (com.baidu.mapapi, not served here): SDK start-up. Only the
// application context is kept; the stand-ins need no key or native library.
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {
    private static Context context;

    public static void initialize(Context ctx) {
        context = ctx.getApplicationContext();
    }
}
