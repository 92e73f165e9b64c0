/*
 * Stand-in for GSYVideoPlayer 8.x (com.shuyu.gsyvideoplayer), which no registry here serves:
 * the global way a video is fitted to its view (kept; this player draws no\n * video).
 */
package com.shuyu.gsyvideoplayer.utils;

public class GSYVideoType {
    /** Stretch the picture to fill the view. */
    public static final int SCREEN_MATCH_FULL = -4;

    private static int sShowType = 0;

    public static void setShowType(int type) {
        sShowType = type;
    }
}
