package com.norbetro.online.constant

/**
 * 任务轨迹状态
 */
enum class TaskCommentType {
    /**
     * The first three entries are generic. The five below the self-check marker form that flow.
     */
    CREATE_TASK,
    WAIT_TASK ,
    FINISH_TASK,

    //self-check task
    CREATE_SELF_CHECK_TASK, //新建自查任务
    WAIT_SELF_CHECK_TASK, // 任务待自查
    FINISH_SELF_CHECK_TASK, //任务已自查
    WAIT_PATROL_STORE_TASK, //网点待巡检
    FINISH_PATROL_STORE_TASK //网点已巡检
}
