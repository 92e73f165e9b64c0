/*
 * Serializable media entry that links a key and an item to image or video paths, typed by
 * mediaType.
 */
package com.norbetro.online.retrofit.model.patrolreportupload

import com.norbetro.online.constant.MediaType

import java.io.Serializable

class MappinItem : Serializable {
    var key: String? = null
    var itemId: String? = null
    var videoPath: String? = null
    var imagePath: String? = null
    var localPlayUrl: String? = null
    //第一次播放地址
    val playUrl: String? get() {
        return if (videoPath.isNullOrEmpty()) {
            localPlayUrl
        } else {
            videoPath
        }
    }

    /**
     * An entry with no type set counts as an image.
     */
    var mediaType: String = MediaType.IMAGE.name
}
