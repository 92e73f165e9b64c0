/*
 * Static wrappers over android.util.Log for the info, verbose, debug, warn and error levels. Each
 * method passes the tag and message to the matching Log call only while the constant LOG_ENABLE is
 * true, so setting it to false silences all five.
 */
package com.norbetro.online.jpush;

import android.util.Log;

/**
 * 日志输出工具类
 */

public class Logger {

    //日志开关
    private static final boolean LOG_ENABLE = true;

    public static void i(String tag, String msg) { // info

        if (LOG_ENABLE) {
            Log.i(tag, msg);
        }

    }

    public static void v(String tag, String msg) {  // verbose

        if (LOG_ENABLE) {
            Log.v(tag, msg);
        }

    }

    public static void d(String tag, String msg) {  // debug

        if (LOG_ENABLE) {
            Log.d(tag, msg);
        }

    }

    public static void w(String tag, String msg) {  // warn

        if (LOG_ENABLE) {
            Log.w(tag, msg);
        }

    }

    public static void e(String tag, String msg) { // error

        if (LOG_ENABLE) {
            Log.e(tag, msg);
        }

    }

}
