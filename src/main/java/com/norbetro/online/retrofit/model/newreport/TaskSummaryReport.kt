package com.norbetro.online.retrofit.model.newreport

import java.io.Serializable

/** The summary report of a task. */
class TaskSummaryReport : Serializable {
    var id: String? = null
    var taskId: String? = null
    var storeId: String? = null
    var createdTime: Long? = null
    var nameMap: HashMap<String, String>? = null
    var reports: ArrayList<TaskSummarySubReport>? = null
    var issues: ArrayList<IssueStatistics>? = null
}
