/*
 * Statistics row pairing one entity's patrol count with its total patrol duration in hours; the
 * entity type follows the query dimension.
 */
package com.norbetro.online.retrofit.model.patrolstatistic

import java.util.HashMap

/**
 * @Describe 时间分析
 */
class PatrolActionDuration {

    var nameMap: HashMap<String,String> = hashMapOf()
    var name: String? = null
    var userId:String? = null//userId，对应分析项查询的id类型和queryDimension字段相关联，queryDimension="userId"时是用户ID，是groupId时是组织id,是storeId时是巡店id
    var patrolTotal: Double = 0.0//总数
    var duration: Double = 0.0//巡店总时长（单位小时）
}
