package com.norbetro.online.constant

/**
 * Constant names double as string form through name and valueOf, so renaming one changes that
 * string.
 */
enum class ReportStatus {
    UNCOMMITTED,    //未稽征
    CORRECTING, //待更正
    VALIDATING, //待生效
    COMMITTED, //已稽征

    TERMINATION,//已终止

    SELF_CHECKING,//待自查
    SCORING,//待评分
    SCORING_DRAFTS, //评分草稿
    FILL_FORM,  //填写表单
    FILL_FORM_DRAFTS, //填写表单 草稿
    LAPSED //已失效
}
