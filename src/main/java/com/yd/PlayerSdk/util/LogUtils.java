/*
 * Wraps android.util.Log with one method per level, each with an overload that uses the default
 * package tag. Verbose through warn log only when Config.DEBUG is set and the message is
 * non-empty; the error methods ignore that flag.
 */
package com.yd.PlayerSdk.util;

import android.util.Log;

import com.yd.PlayerSdk.Config;

public class LogUtils {

    static public void Verbose(String msg) {
        Verbose("com.yd.PlayerSdk", msg);
    }
    static public void Verbose(String tag, String msg) {
        if (Config.DEBUG && CheckMessage(msg)) {
            Log.v(tag, msg);
        }
    }

    static public void Debug(String msg) {
        Debug("com.yd.PlayerSdk", msg);
    }
    static public void Debug(String tag, String msg) {
        if (Config.DEBUG && CheckMessage(msg)) {
            Log.d(tag, msg);
        }
    }

    static public void Info(String msg) {
        Info("com.yd.PlayerSdk", msg);
    }
    static public void Info(String tag, String msg) {
        if (Config.DEBUG && CheckMessage(msg)) {
            Log.i(tag, msg);
        }
    }

    static public void Warn(String msg) {
        Warn("com.yd.PlayerSdk", msg);
    }
    static public void Warn(String tag, String msg) {
        if (Config.DEBUG && CheckMessage(msg)) {
            Log.w(tag, msg);
        }
    }

    static public void Error(String msg) {
        Error("com.yd.PlayerSdk", msg);
    }
    static public void Error(String tag, String msg)
    {
        if (msg != null && CheckMessage(msg)) {
            Log.e(tag, msg);
        }
    }
    /**
     * The tag argument becomes the message, which is then logged under the default package tag.
     */
    static public void Error(String tag,Throwable err){
        Error("com.yd.PlayerSdk",tag,err);
    }
    static public void Error(String tag,String msg,Throwable err) {
        // Unlike the two-string form, an empty message still logs here; only a null message or a
        // null throwable skips it.
        if (msg != null && err != null) {
            Log.e(tag, msg,err);
        }
    }

    /**
     * Returns false for null or zero-length messages, so the level methods drop them.
     */
    protected static boolean CheckMessage(String msg)
    {
        if (null == msg || msg.length() <= 0) {
            return false;
        }
        return true;
    }

}
