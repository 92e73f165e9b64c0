package com.norbetro.online.retrofit.model

import java.io.Serializable

/** A POS purchase record. */
class PosRecord : Serializable {
    /** The rules checked on this record, each with its reason and whether it came out normal. */
    var abnormalInfoList: List<AbnormalItem>? = null

    /** Pictures attached to this record. */
    var files: List<FilesBean>? = null

    class AbnormalItem : Serializable {
        var abnormalReason: String? = null
        var isAbnormalStatus: Boolean = false
    }
}
