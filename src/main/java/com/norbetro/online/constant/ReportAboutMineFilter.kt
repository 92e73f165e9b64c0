/*
 * Personal report-list filter codes as strings; each value matches its constant name, and only ALL
 * lacks the OWN_ prefix.
 */
package com.norbetro.online.constant

/**
 * 巡检报档列表 个人  过滤条件
 */
object ReportAboutMineFilter {
    const val ALL = "ALL"
    const val OWN_VALIDATING = "OWN_VALIDATING"//待生效
    const val OWN_ALL = "OWN_ALL"
    const val OWN_SELF_CHECKING = "OWN_SELF_CHECKING"
    const val OWN_SCORING = "OWN_SCORING"
    const val OWN_FILL_FORM = "OWN_FILL_FORM"
    const val OWN_CORRECTING = "OWN_CORRECTING"
}
