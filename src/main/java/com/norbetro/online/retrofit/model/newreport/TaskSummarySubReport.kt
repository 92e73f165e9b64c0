/*
 * Serializable row for one inspection task in a summary report, holding its timing, inspector,
 * point, score and issue counts, with every field nullable. Scores and counts are strings, and
 * nameMap maps string keys to task handler names.
 */
package com.norbetro.online.retrofit.model.newreport

import java.io.Serializable

class TaskSummarySubReport : Serializable {
    //巡检时间
    var inspectStartTime: Long? = null

    //巡检人员
    var creator: String? = null

    //巡检点位
    var name: String? = null

    //得分
    var score: String? = null

    //处理时间
    var duration: Long? = null

    //巡检结束时间
    var inspectEndTime: Long? = null

    //解决数量
    var rectifyNumber: String? = null

    //问题数量
    var problemNumber: String? = null

    //任务处理人
    var nameMap: Map<String,String>? = null

}
