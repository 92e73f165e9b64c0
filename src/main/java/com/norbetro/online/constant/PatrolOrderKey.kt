/*
 * Holds patrol order keys: four name measures such as last patrol time or on-time completion rate,
 * and seven name patrol kinds. Each value equals its constant's name.
 */
package com.norbetro.online.constant

object PatrolOrderKey {
    // 上次巡店时间
    const val LAST_PATROL_TIME = "LAST_PATROL_TIME"
    // 巡店总分
    const val PATROL_TOTAL = "PATROL_TOTAL"
    // 巡店时间
    const val DURATION = "DURATION"
    // 按时完成率
    const val FINISH_ON_TIME_RATE = "FINISH_ON_TIME_RATE"

    // 实时巡店
    const val REAL_TIME_PATROL = "REAL_TIME_PATROL"
    // 现场巡店
    const val LIVE_PATROL = "LIVE_PATROL"
    // 任务巡店
    const val TASK_PATROL = "TASK_PATROL"
    // 抽查视频
    const val VIDEO_PATROL = "VIDEO_PATROL"
    // 自选巡店
    const val FREE_PATROL = "FREE_PATROL"
    // 模板巡店
    const val TEMPLATE_PATROL = "TEMPLATE_PATROL"
    // 自定义巡店
    const val CUSTOM_PATROL = "CUSTOM_PATROL"
}
