package com.norbetro.online.constant

import okhttp3.MediaType.Companion.toMediaTypeOrNull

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
    VIDEO;

    /** The content type a file of this kind is uploaded with. */
    val mediaType: okhttp3.MediaType?
        get() = (if (this == VIDEO) "video/*" else "image/*").toMediaTypeOrNull()
}
