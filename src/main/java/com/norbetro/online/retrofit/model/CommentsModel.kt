package com.norbetro.online.retrofit.model

import java.io.Serializable

/** A comment on a task or report. */
class CommentsModel : Serializable {
    var commentType: String? = null
    var createdTime: Long? = null
    var content: String? = null
    var files: List<FilesBean>? = null
    var creator: String? = null
    // avatar URL by user id
    var faviconMap: HashMap<String, String>? = null
    var nameMap: HashMap<String, String>? = null
    var linkObject: List<LinkObject>? = null
}
