package com.norbetro.online.retrofit.model.patrolstatistic

/**
 * @Describe 任务相关巡店数、按时完成巡店率
 */
class PatrolActionFinishOnTime{

    var taskPatrol: Double = 0.0//任务相关巡店数
    var finishOnTime: Double = 0.0//按时完成巡店动作数
    /**
     * Held as a plain Double; nothing here clamps it to a range.
     */
    var finishOnTimeRate: Double = 0.0//按时完成巡店比例，例如85%
}
