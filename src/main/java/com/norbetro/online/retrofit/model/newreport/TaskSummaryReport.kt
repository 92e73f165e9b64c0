package com.norbetro.online.retrofit.model.newreport

import java.io.Serializable

/** The summary report of a task. */
class TaskSummaryReport : Serializable {
    var id: String? = null
    var taskId: String? = null
    var storeId: String? = null
    var createdTime: Long? = null
    // A val, so that a null check on it lets the value be used directly; the JSON reader still fills it.
    val score: Double? = null
    var executor: ArrayList<String>? = null
    var nameMap: HashMap<String, String>? = null
    var reports: ArrayList<TaskSummarySubReport>? = null
    var issues: ArrayList<IssueStatistics>? = null
}
