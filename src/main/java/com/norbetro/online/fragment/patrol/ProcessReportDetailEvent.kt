package com.norbetro.online.fragment.patrol

import com.norbetro.online.model.patrolprocess.PatrolProcessInstanceBean
import com.norbetro.online.retrofit.model.patrolreportupload.PatrolReportUploadModel
import com.norbetro.online.retrofit.model.patrolreportupload.RectifyRecordModel

/**
 * What a process report editor reads of the report it continues: the process instance, the
 * rectify and verify records and the report.
 */
class ProcessReportDetailEvent(
    val processInstance: PatrolProcessInstanceBean?,
    val rectifyRecords: List<RectifyRecordModel>,
    val report: PatrolReportUploadModel?
)
