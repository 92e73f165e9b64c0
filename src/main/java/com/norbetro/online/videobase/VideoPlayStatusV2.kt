/*
 * Extends VideoPlayStatus with extra status codes and a listen-support check that depends on the
 * play mode.
 */
package com.norbetro.online.videobase

import com.norbetro.online.manager.VideoPlayStatus

class VideoPlayStatusV2 : VideoPlayStatus() {
    companion object {
        /**
         * 无视频信号
         */
        const val STATUS_NO_VIDEO = -100
        /**
         * 加载失败
         */
        const val STATUS_LOAD_FAIL = -101
        /**
         * 离线
         */
        const val STATUS_OFFLINE   = -102
        /**
         * 缓冲中
         */
        const val STATUS_BUFFERING = -103
        /**
         * 播放中
         */
        const val STATUS_PLAYING   = 200
    }

    override fun supportListen(): Boolean {//是否支持监听
        // In score mode the channel must also report audio support; in any other mode only pasused
        // being false and playStatus being true count.
        return if (currentPlayMode == PlayerConstant.TYPE_BY_SCORE) {
            channelCapacity.audioSupport && !pasused && playStatus
        }else{
            !pasused && playStatus
        }
    }
}
