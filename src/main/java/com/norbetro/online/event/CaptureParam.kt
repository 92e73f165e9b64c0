package com.norbetro.online.event

import com.norbetro.online.model.PatrolReportPicModel
import com.norbetro.online.model.PatrolScoreListItem

/**
 * 抓拍巡店 请求参数
 */
data class CaptureParam(
    var patrolType: Int = 0,
    var markStrategy: String = "UN_DEFINE",
    var captureModel: PatrolReportPicModel = PatrolReportPicModel(),
    var captureModelList: List<PatrolReportPicModel> = arrayListOf(),
    var patrolScoreList: ArrayList<PatrolScoreListItem> = arrayListOf(),
    var itemsWithsVideo: ArrayList<PatrolScoreListItem> = arrayListOf(),
    var templateId: String = "",
    var patrolItemCount: Int = 0,
    var selectedItems: List<PatrolScoreListItem>? = null,//已选的项
    var storeId: String? = null,//门店id
    var isProcessPatrol: Boolean? = false,//是否是过程巡店
    var customizedConfig: Boolean? = false,//是否定制化
    var dutyPersons: List<String>? = null,//值班人员
    )
