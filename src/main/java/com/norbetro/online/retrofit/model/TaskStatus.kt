package com.norbetro.online.retrofit.model

/**
 * Unlike the other models, not Serializable; counts default to zero.
 */
class TaskStatus {
    // 待执行
    var todoCount: Int = 0
    // 待处理
    var processingCount: Int = 0
    // 待完善
    var unFinishCount: Int = 0
    // 已完成
    var finishCount: Int = 0
    // 已失效
    var expireCount: Int = 0
}
