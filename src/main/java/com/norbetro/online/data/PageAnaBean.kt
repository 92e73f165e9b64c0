package com.norbetro.online.data

/**
 * userData is the only argument without a default, so every instance must carry user info. Any
 * other field may be omitted.
 */
data class PageAnaBean(
    // app版本号
    val appVersion: String? = null,
    val deviceType: String? = null,
    // 业务域
    val domain: String? = null,
    // 停留时间,in milliseconds
    val duration: Int = 0,
    // 页面结束时间,ms
    val endTime: Long? = 0,
    // 上一个页面key
    val fromPageKey: String? = null,
    // 上一个页面名称(逗号分割)
    val fromPageName: String? = null,
    // 页面阅读语言
    val language: String? = null,
    // 页面key
    val router: String? = null,
    // 当前页面名称 使用逗号分割
    val routerName: String? = null,
    // 页面开始时间,ms
    val startTime: Long? = null,
    // 页面标题
    val title: String? = null,
    // 用户信息
    val userData: UserData,
    // 功能版本字段
    val functionVersion: String? = null,
    //设备系统
    val deviceSystem: String? = null,
    //屏幕宽
    val sw: Int? = null,
    //屏幕高
    val sh: Int? = null,
    //设备型号
    val deviceModel: String? = null,
    val routerNameMap: Map<String, String>? = null,
    // 页面编码
    val authModuleCode: String? = null
)
