/*
 * Serializable holder for one scored node in a patrol report, covering its scores, remark,
 * ancestor names, rectify state and media mappings. The lists and rectifyUpload start as empty
 * objects, not null, so they can be filled in place.
 */
package com.norbetro.online.model.patrol

import com.norbetro.online.retrofit.model.patrolreportupload.MappinItem
import com.norbetro.online.retrofit.model.patrolreportupload.RectifyRecordModel
import com.norbetro.online.retrofit.model.patrolreportupload.RectifyUploadModel
import java.io.Serializable

class PatrolReportScoreModel : Serializable {
    var score = 0.0 //扣分，或得分
    var finalScore = 0.0 //最终得分
    var patrolScore = 0.0 //巡察最终得分（只巡察检查）
    var remark: String? = null//评语
    var ancestorsNames: String? = ""
    var isFirstOfSameAncestor = false
    var markStrategy: String? = null
    var reportRectifyResult: String? = null
    var rectifyList: ArrayList<RectifyRecordModel> = ArrayList()
    var rectifyUpload: RectifyUploadModel = RectifyUploadModel()
    var content: String? = null
    var rectifyImage = false
    var uuId: String? = null
    var templateId: String? = null
    var nodeName: String? = null
    var mPics: ArrayList<MappinItem> = ArrayList()
}
