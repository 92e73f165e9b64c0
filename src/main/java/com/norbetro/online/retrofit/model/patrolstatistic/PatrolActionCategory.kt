/*
 * Statistics row holding patrol counts by category for one user, organization or store, depending
 * on the query dimension. Every count is a Double starting at 0.0.
 */
package com.norbetro.online.retrofit.model.patrolstatistic

import java.util.HashMap

/**
 * @Describe 操作类别
 */
class PatrolActionCategory {

    /**
     * Starts as an empty map rather than null, so readers can look up names without a null check.
     */
    var nameMap: HashMap<String,String> = hashMapOf()
    var name: String? = null
    var userId:String? = null//userId，对应分析项查询的id类型和queryDimension字段相关联，queryDimension="userId"时是用户ID，是groupId时是组织id,是storeId时是store的id
    var groupId:String? = null//组织id
    var storeId:String? = null//门店id
    var patrolTotal: Double = 0.0//巡店总数
    var templatePatrol: Double = 0.0//模版巡店数
    var realTimePatrol: Double = 0.0//拍照巡店数
    var videoPatrol: Double = 0.0//实景巡店数
    var taskPatrol: Double = 0.0//任务相关巡店数
    var customPatrol: Double = 0.0//自选动作数
    var freePatrol: Double = 0.0//自由打卡数
    var livePatrol: Double = 0.0//直播巡店数
}
