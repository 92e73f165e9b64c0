package com.norbetro.online.model.patrolprocess

/**
 * Two independent pairs: finished or not, and on time or late.
 */
enum class FinishStatusType {
    //完成
    FINISHED,
    //未完成
    UNFINISHED,
    //按时完成
    FINISHED_ON_TIME,
    //超时完成
    FINISHED_EXPIRED
}
