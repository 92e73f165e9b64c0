package com.norbetro.online.retrofit.model.trends

import java.io.Serializable

/** An issue of the followed-issues list. */
class TrendsListModel : Serializable {
    var content: String? = null
    var name: String? = null
    // The creator's id; faviconMap maps it to the creator's avatar url.
    var creator: String? = null
    var faviconMap: HashMap<String, String>? = null
    var createdTime: Long? = null
    var files: List<FilesModel>? = null
}
