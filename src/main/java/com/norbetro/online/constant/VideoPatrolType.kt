package com.norbetro.online.constant

/**
 * Values are raw strings equal to their names, and they compare case-sensitively.
 */
object VideoPatrolType {

    /**
    * 任务巡检 videoList 普通类型
    */
    const val PATROL      = "PATROL"

    /**
     * 任务巡检 videoList 扣分类型
     */
    const val CUSTOMER_TRACKING = "CUSTOMER_TRACKING"

}
