/*
 * Holds the key name under which the attendance configuration is stored.
 */
package com.norbetro.online.retrofit.model.attendance

object AttendanceConstant {
    // 考勤配置
    const val KEY_ATTENDANCE_CONFIG = "KEY_ATTENDANCE_CONFIG"
}
