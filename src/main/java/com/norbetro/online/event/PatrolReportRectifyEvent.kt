/*
 * Bundles a patrol upload model, its rectify records, a report id, an optional process instance
 * and a nullable rectifier list into one data value.
 */
package com.norbetro.online.event

import com.norbetro.online.model.patrolprocess.PatrolProcessInstanceBean
import com.norbetro.online.retrofit.model.patrolreportupload.PatrolReportUploadModel
import com.norbetro.online.retrofit.model.patrolreportupload.RectifyRecordModel

/**
 * The rectifiers list stays null unless it is set, which is distinct from an empty list.
 */
data class PatrolReportRectifyEvent(
        var patrolModel: PatrolReportUploadModel = PatrolReportUploadModel(),
        var rectifyList: ArrayList<RectifyRecordModel> = ArrayList(),
        var reportId: String? = "",
        var processInstance: PatrolProcessInstanceBean? = null,
        var rectifiers:ArrayList<String>? = null)
