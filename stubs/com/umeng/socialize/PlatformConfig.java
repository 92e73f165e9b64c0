// Stand-in for the Umeng share SDK (com.umeng.socialize, not served here): the app's keys and file providers
// for the platforms, kept as set.
package com.umeng.socialize;

public class PlatformConfig {
    private static String weixinId;
    private static String weixinKey;
    private static String weixinFileProvider;
    private static String dingId;
    private static String dingFileProvider;

    public static void setWeixin(String id, String key) {
        weixinId = id;
        weixinKey = key;
    }

    public static void setWXFileProvider(String authority) {
        weixinFileProvider = authority;
    }

    public static void setDing(String id) {
        dingId = id;
    }

    public static void setDingFileProvider(String authority) {
        dingFileProvider = authority;
    }
}
