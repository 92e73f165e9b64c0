/*
 * Bundles a patrol upload model with its rectify records, report identifiers, a process instance
 * and a verify record into one mutable data value.
 */
package com.norbetro.online.event

import com.norbetro.online.model.patrolprocess.PatrolProcessInstanceBean
import com.norbetro.online.retrofit.model.patrolreportupload.PatrolReportUploadModel
import com.norbetro.online.retrofit.model.patrolreportupload.RectifyRecordModel

/**
 * The report id and status default to empty strings, and the process instance and verify record
 * default to null.
 */
data class PatrolReportAuditEvent(
        var patrolModel: PatrolReportUploadModel = PatrolReportUploadModel(),
        var rectifyList: ArrayList<RectifyRecordModel> = ArrayList(),
        var reportId: String? = "",
        var reportStatus: String? = "",
        var processInstance: PatrolProcessInstanceBean? = null,
        var verifyRecord: String? = null)
