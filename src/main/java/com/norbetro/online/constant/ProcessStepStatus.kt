/*
 * String codes for the step states of an audit process; each value equals its constant name.
 */
package com.norbetro.online.constant

/**
 * 基于基本任务流程的审计流程排列环节状态
 */
object ProcessStepStatus {
    const val FINISH = "FINISH"
    const val PROCESSING = "PROCESSING"
    const val ROLLBACK  = "ROLLBACK"
    const val COUNTERMAND = "COUNTERMAND"
    const val TERMINATED = "TERMINATED"
    const val LAPSED = "LAPSED"
}
