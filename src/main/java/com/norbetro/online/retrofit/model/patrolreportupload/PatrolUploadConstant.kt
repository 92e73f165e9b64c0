/*
 * Shared string codes, which the comments sort into statuses, patrol kinds and scoring stages;
 * each value equals its property name. Being var rather than const, any code can reassign them at
 * runtime.
 */
package com.norbetro.online.retrofit.model.patrolreportupload

object PatrolUploadConstant {
    // 草稿
    var UNCOMMITTED = "UNCOMMITTED"

    // 整改中
    var CORRECTING = "CORRECTING"

    // 已提交
    var COMMITTED = "COMMITTED"

    //定时任务巡检
    var PATROL_TASK = "PATROL_TASK"

    //实时巡检
    var PATROL_REALTIME = "PATROL_REALTIME"

    //视频巡检
    var PATROL_VIDEO = "PATROL_VIDEO"

    //随机巡检
    var PATROL_RANDOM = "PATROL_RANDOM"

    //直播巡检
    var PATROL_LIVE = "PATROL_LIVE"

    //自查
    var SELF_CHECKING = "SELF_CHECKING"

    //待打分
    var SCORING = "SCORING"

    //打分草稿
    var SCORING_DRAFTS = "SCORING_DRAFTS"

}
