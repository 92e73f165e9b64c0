/*
 * Mutable holder for cloud video fields; every field defaults to null.
 */
package com.norbetro.online.model

class CloudVideoModel {
    //视频名称
    var videoName: String? = null
    //视频播放url
    var videoUrl: String? = null
    //视频缩略图url
    var videoThumbnailUrl: String? = null
}
