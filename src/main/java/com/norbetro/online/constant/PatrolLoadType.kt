package com.norbetro.online.constant

/**
 * Load types are told apart only by their Int values, so every value must stay distinct.
 */
object PatrolLoadType {
    // start from nothing report
    const val PATROL_FROM_NEW = 0
    // start from task
    const val PATROL_FROM_TASK = 1
    // start from draft
    const val PATROL_FROM_DRAFT = 2
    // save as draft
    const val PATROL_FROM_VERY_DRAFT = 3

    // start from nothing custom patrol
    const val PATROL_CUSTOM_NEW = 5
    // start from task custom patrol
    const val PATROL_CUSTOM_TASK = 6
    // custom patrol edit draft
    const val PATROL_CUSTOM_DRAFT = 7


    // 打开巡店数据
    const val TYPE_DATA = 8
    /**
     * Record types use a separate 51–57 range, so they never collide with the 0–8 values above; 54
     * is unassigned.
     */
    const val TYPE_RECORD_NEW = 51
    const val TYPE_RECORD_TASK = 52
    const val TYPE_RECORD_DRAFT = 53

    const val TYPE_RECORD_CUSTOM_NEW = 55
    const val TYPE_RECORD_CUSTOM_TASK = 56
    const val TYPE_RECORD_CUSTOM_DRAFT = 57
}
