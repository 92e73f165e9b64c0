package com.norbetro.online.retrofit.model.patrolreportupload

import java.io.Serializable

/** The rectification of one check item as it is uploaded (or saved as a draft). */
class RectifyUploadModel : Serializable {
    var nodeId: String? = null
    var reportId: String? = null
    var status: String? = null
    var content: String? = null
    var files: ArrayList<RectifyFileModel> = ArrayList()
    // The notifiers of a draft (a submit sends them elsewhere)
    var notifierDraft: List<String>? = null
}
