/*
 * Groups integer constants for the play mode and for main versus sub video stream.
 */
package com.norbetro.online.videobase

class PlayerConstant {
    companion object {
        const val TYPE_BY_SCORE = 0
        const val TYPE_BY_VIDEO = 1
        //码流定义
        /** 主码流 */
        const val VIDEO_STREAM_HD: Int = 1
        /** 子码流 */
        const val VIDEO_STREAM_SD: Int = 2
    }
}
