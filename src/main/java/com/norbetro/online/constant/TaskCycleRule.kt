package com.norbetro.online.constant

/**
 * 任务周期规则
 */
enum class TaskCycleRule {
    /**
     * NO_REPEAT has no period. The other three each name one period.
     */
    NO_REPEAT,
    DAILY, //每日
    WEEKLY, //每周
    MONTHLY //每月
}
