package com.norbetro.online.constant

/**
 * getPatrolNameByType looks these up by name, so renaming a constant drops its label there.
 */
enum class PatrolTaskSubType {
    // 全部巡店
    PATROL_ALL,

    // 实时巡店
    PATROL_REALTIME,

    // 现场巡店
    PATROL_LIVE,

    // 视频巡店
    PATROL_VIDEO,

    // 走动巡店
    PATROL_RANDOM,

    // 任务巡店
    PATROL_TASK,

    // 门店自检
    SELF_CHECK,

    // 收银巡检
   CASHIER_INSPECT
}
