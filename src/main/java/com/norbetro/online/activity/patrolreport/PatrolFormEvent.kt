/*
 * Bundles an uploaded patrol report with its process instance into one event object.
 */
package com.norbetro.online.activity.patrolreport

import com.norbetro.online.model.patrolprocess.PatrolProcessInstanceBean
import com.norbetro.online.retrofit.model.patrolreportupload.PatrolReportUploadModel

data class PatrolFormEvent(
     var report: PatrolReportUploadModel,
     var instance: PatrolProcessInstanceBean
)
