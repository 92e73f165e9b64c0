package com.norbetro.online.retrofit.model

import com.norbetro.online.retrofit.model.patrolreportupload.RectifyFileModel
import java.io.Serializable

/** A saved rectification draft. */
class RectifyRecordDraftModel : Serializable {
    /** The check item the draft belongs to. */
    var nodeId: String? = null
    var content: String? = null
    var files: ArrayList<RectifyFileModel> = ArrayList()
    /** The notifiers chosen in the draft. */
    var notifierDraft: List<String>? = null
}
