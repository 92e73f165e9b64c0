/*
 * Stand-in for GSYVideoPlayer 8.x (com.shuyu.gsyvideoplayer), which no registry here serves:
 * the player view type the app casts to (all behaviour is in GSYBaseVideoPlayer).
 */
package com.shuyu.gsyvideoplayer.video.base;

import android.content.Context;
import android.util.AttributeSet;

public abstract class GSYVideoPlayer extends GSYBaseVideoPlayer {
    public GSYVideoPlayer(Context context) {
        super(context);
    }

    public GSYVideoPlayer(Context context, Boolean fullFlag) {
        super(context, fullFlag);
    }

    public GSYVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
