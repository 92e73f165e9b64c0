/*
 * Defines the string keys that identify home-screen modules and maps each key to the string
 * resource for its display title. The keys are plain string constants. moduleNameMap is filled
 * once, in the object's initializer, so a new key constant also needs its own entry there. A
 * lookup for a key with no entry returns null.
 */
package com.norbetro.online.constant

import com.norbetro.online.R

/**
 * 首页模块类型
 */
object HomeModuleType {
    /**
     * 告警消息
     */
    const val ALARM_MESSAGE = "ALARM_MESSAGE"

    /**
     * 进店类型比例
     */
    const val FLOW_RATIO = "FLOW_RATIO"

    /**
     * 性别比例
     */
    const val GENDER_RATIO = "GENDER_RATIO"

    /**
     * 年龄比例
     */
    const val AGE_RATIO = "AGE_RATIO"

    /**
     * 任务
     */
    const val TASK = "TASK"

    /**
     * POS告警
     */
    const val POS_WARNING = "POS_WARNING"

    /**
     * 入客/客转
     */
    const val ENTER_AND_TURNOVER_RATE = "ENTER_AND_TURNOVER_RATE"

    /**
     * 设备信息
     */
    const val DEVICE = "DEVICE"

    /**
     * 今日到访信息
     */
    const val VISITED_AND_SALE_VOLUME = "VISITED_AND_SALE_VOLUME"

    /**
     * 客流总览
     */
    const val CUSTOMER_OVERVIEW = "CUSTOMER_OVERVIEW"

    /**
     * The value here differs from the constant's name. Module keys are compared by value, so any
     * code that matches this module must use "PATROLTODO".
     */
    const val SHOP_TOUR_TODO = "PATROLTODO"

    /**
     * Maps a module key to a title string resource id. Only the keys put in init have entries, so
     * get on any other string returns null.
     */
    val moduleNameMap = HashMap<String, Int>()

    init {
        moduleNameMap[VISITED_AND_SALE_VOLUME] = R.string.str_today_visited_and_sale_volume
        moduleNameMap[ENTER_AND_TURNOVER_RATE] = R.string.str_business_funnel
        moduleNameMap[FLOW_RATIO] = R.string.str_today_indoor_type_ratio
        moduleNameMap[GENDER_RATIO] = R.string.str_today_indoor_gender_ratio
        moduleNameMap[AGE_RATIO] = R.string.str_today_indoor_age_ratio
        moduleNameMap[TASK] = R.string.str_my_mission
        moduleNameMap[POS_WARNING] = R.string.str_cashier_warning
        moduleNameMap[DEVICE] = R.string.device_info
        moduleNameMap[CUSTOMER_OVERVIEW] = R.string.str_customer_traffic_overview
        moduleNameMap[SHOP_TOUR_TODO] = R.string.str_shop_tour_todo
        moduleNameMap[ALARM_MESSAGE] = R.string.str_today_alert_message
    }
}
