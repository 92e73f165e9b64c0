/*
 * Holds one uploaded video's name, links, device and store ids as nullable properties; startTime
 * is a raw Long that stays unformatted here.
 */
package com.norbetro.online.retrofit.model

import java.io.Serializable

/** An uploaded video. */
class VideoUploadListModel : Serializable {
    var name: String? = null
    var url: String? = null
    var imageUrl: String? = null
    var videoUrl: String? = null
    var videoScreen: String? = null
    var deviceId: String? = null
    var storeId: String? = null
    var nameMap: HashMap<String, String>? = null
    var startTime: Long? = null
}
