/*
 * Stand-in for GSYVideoPlayer 8.x (com.shuyu.gsyvideoplayer), which no registry here serves:
 * the one media manager of the app. It knows the player that\n * plays at present (set by the player views) and answers its position; enableRawPlay allows\n * raw resource URLs.
 */
package com.shuyu.gsyvideoplayer;

import android.content.Context;

import com.shuyu.gsyvideoplayer.video.base.GSYBaseVideoPlayer;

public class GSYVideoManager {
    private static GSYVideoManager sInstance;
    private GSYBaseVideoPlayer mCurrentPlayer;
    private boolean mRawPlay = false;
    private Context mContext;

    public static synchronized GSYVideoManager instance() {
        if (sInstance == null) {
            sInstance = new GSYVideoManager();
        }
        return sInstance;
    }

    public void enableRawPlay(Context context) {
        mContext = context.getApplicationContext();
        mRawPlay = true;
    }

    /** The player that plays now; a later player takes over. */
    public synchronized void setCurrentPlayer(GSYBaseVideoPlayer player) {
        mCurrentPlayer = player;
    }

    /** Forgets the player if it is the current one. */
    public synchronized void releasePlayer(GSYBaseVideoPlayer player) {
        if (mCurrentPlayer == player) {
            mCurrentPlayer = null;
        }
    }

    /** In milliseconds; 0 when nothing plays. */
    public synchronized long getCurrentPosition() {
        return mCurrentPlayer != null ? mCurrentPlayer.getCurrentPositionWhenPlaying() : 0L;
    }
}
