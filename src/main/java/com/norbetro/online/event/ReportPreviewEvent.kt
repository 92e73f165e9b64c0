package com.norbetro.online.event

import com.norbetro.online.retrofit.model.patrolreportupload.PatrolReportUploadModel

/**
 * 刷新预览页面
 */
data class ReportPreviewEvent(
    var reportModel: PatrolReportUploadModel,
    var loadType: Int
)
