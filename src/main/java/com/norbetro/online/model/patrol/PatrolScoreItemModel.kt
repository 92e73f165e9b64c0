/*
 * A scoring item that adds report data to PatrolScoreListItem: final score, rectify result, audit
 * status and remark, rectify records and media.
 */
package com.norbetro.online.model.patrol

import com.norbetro.online.model.PatrolReportPicModel
import com.norbetro.online.model.PatrolScoreListItem
import com.norbetro.online.retrofit.model.patrolreportupload.MappinItem
import com.norbetro.online.retrofit.model.patrolreportupload.RectifyRecordModel
import com.norbetro.online.retrofit.model.patrolreportupload.RectifyUploadModel
import java.io.Serializable

/**
 * 计分项
 */
class PatrolScoreItemModel : PatrolScoreListItem(), Serializable {
    var finalScore = 0f
    var reportRectifyResult: String? = null
        set(value) {
            // Setting the result also sets the hasProblem code: HAS_PROBLEM gives 1, NO_PROBLEM
            // gives 2, NOT_APPLY gives 3, and null or any other value gives 0. hasProblem is
            // written before the backing field.
            hasProblem = when (value) {
                "HAS_PROBLEM" -> 1
                "NO_PROBLEM" -> 2
                "NOT_APPLY" -> 3
                else -> 0
            }
            field = value
        }
    var content: String? = null
    var rectifyImage: Boolean = false
    var auditStatus: String? = null
    var auditRemark: String? = null
    var rectifyList: ArrayList<RectifyRecordModel> = ArrayList()
    var rectifyUpload: RectifyUploadModel = RectifyUploadModel()
    var mPics: ArrayList<MappinItem> = ArrayList()
    var auditPics: ArrayList<PatrolReportPicModel> = ArrayList()
}
