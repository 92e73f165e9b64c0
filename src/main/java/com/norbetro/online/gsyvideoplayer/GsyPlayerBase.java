package com.norbetro.online.gsyvideoplayer;

import android.content.Context;
import android.util.AttributeSet;

import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer;

/**
 * Common base of the app's players. The (Context, Boolean) constructor is the one the library
 * uses for the fullscreen copy of a player.
 */
public class GsyPlayerBase extends StandardGSYVideoPlayer {

    public GsyPlayerBase(Context context, Boolean fullFlag) {
        super(context, fullFlag);
    }

    public GsyPlayerBase(Context context) {
        super(context);
    }

    public GsyPlayerBase(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
