package com.norbetro.online.constant

/**
 * 媒体类型
 */
enum class MediaType {
    /**
     * 图片
     */
    IMAGE,

    /**
     * 视频
     */
    VIDEO
}
