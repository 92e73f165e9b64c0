package com.norbetro.online.retrofit.model.patrolstatistic

import java.util.HashMap

/**
 * @Describe 巡店数据统计中巡店门店覆盖详细分析实体类
 */
class PatrolCoverDetail{
    var nameMap: HashMap<String,String> = hashMapOf()
    var name: String? = null//门店名称
    var storeId: String? = null//门店id
    var patrolTotal: Double = 0.0//巡店总数
    /**
     * Timestamp as a Long; the default 0 also stands for a value never set.
     */
    var lastPatrolTime: Long = 0//最后巡店时间
    var scoreRate: Double = 0.0//得分率
    var problemItemRate: Double = 0.0//问题项率
}
