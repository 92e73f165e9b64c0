/*
 * Serializable per-task completion figures; count and rates start at zero rather than null, but
 * stay nullable.
 */
package com.norbetro.online.retrofit.model

import java.io.Serializable

class TaskStatisticsModel : Serializable {
    //任务id
    var cycleTaskId: String? = null
    //企业id
    var enterpriseId: String? = null
    //终止时间
    var executeDateEnd: String? = null
    //开始时间
    var executeDateStart: String? = null
    //门店数
    var storeCount: Int? = 0
    //完成率
    var finishRate: Double? = 0.0
    //按时完成率
    var onScheduleDoneRate: Double? = 0.0
}
