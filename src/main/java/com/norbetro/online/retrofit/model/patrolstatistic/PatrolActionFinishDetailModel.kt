/*
 * Statistics row of one entity's task-related patrols, on-time completions and on-time rate. All
 * values are Doubles starting at 0.0, and nothing here derives the rate from the counts.
 */
package com.norbetro.online.retrofit.model.patrolstatistic

import java.util.HashMap

/**
 * @Describe 巡店动作完成率明细详细实体类
 */
class PatrolActionFinishDetailModel{

    var nameMap: HashMap<String,String> = hashMapOf()
    var name: String? = null
    var userId:String? = null//userId，对应分析项查询的id类型和queryDimension字段相关联，queryDimension="userId"时是用户ID，是groupId时是组织id,是storeId时是巡店id
    var patrolTotal: Double = 0.0//总数
    var taskPatrol: Double = 0.0//任务相关巡店数
    var finishOnTime: Double = 0.0//按时完成巡店动作数
    var finishOnTimeRate: Double = 0.0//按时完成比例
}
