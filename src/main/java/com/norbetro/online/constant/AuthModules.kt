package com.norbetro.online.constant

/**
 * Entries hold no values, so each one is identified only by its name string and its declaration
 * order.
 */
enum class AuthModules {
    //巡店管理
    INSPECTION_MANAGEMENT,

    //巡店管理-基础流程
    PROCESS_INSPECTION_COMMON,

    //视频监控
    VIDEO_MONITORING,

    //考勤管理-基础配置
    ATTENDANCE_COMMON,

    //标准业态人流分析
    STANDARD_PASSENGER_FLOW,

    //标准业态人流分析-基础配置
    STANDARD_FLOW_ANALYSE_COMMON,

    //标准业态客户分析-基础配置
    STANDARD_BUSINESS_ANALYSE_COMMON,

    //个人经销业态人流分析
    INDIVIDUA_PASSENGER_FLOW,

    //个人经销业态人流分析-基础配置
    INDIVIDUA_FLOW_ANALYSE_COMMON,

    //个人经销业态客户分析-基础配置
    INDIVIDUA_BUSINESS_ANALYSE_COMMON,

    //精准动线分析-基础配置
    ACCURATE_PASS_FLOW_COMMON,

    //小票收集-基础配置
    POS_BILL_MANAGER_COMMON,

    //物流托盘-基础配置
    LOGISTICS_OVERLAY_COMMON,

    //个人经销业态个人客户分析-基础配置
    INDIVIDUA_CUSTOMERS_ANALYSIS_COMMON,

    //动线热区分析
    HOTS_ANALYSIS;
}
