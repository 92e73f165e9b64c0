/*
 * Four task status strings: to do, in progress, awaiting confirmation, and finished.
 */
package com.norbetro.online.constant

object PatrolTaskStatus {
    // 未执行/待巡店
    const val TODO = "TODO"

    // 执行中
    const val PROCESSING = "PROCESSING"

    // 待确认
    const val VALIDATING = "VALIDATING"

    // 已完成
    const val FINISH = "FINISH"
}
