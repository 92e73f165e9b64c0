/*
 * Serializable attendance settings; each field is nullable but starts with a default: 100 for
 * distance and false for every flag.
 */
package com.norbetro.online.retrofit.model.attendance

import java.io.Serializable

class AttendanceConfig : Serializable {
    // 距离多少米以内
    var distance: Int? = 100
    // 超距离时，是否允许签到
    var isExceededIsAllowSignIn: Boolean? = false
    // 是否允许跨天签退
    var isOverDay: Boolean? = false
    // 签到时是否需要附加摄像头图片，不考虑距离
    var isMustSnap: Boolean? = false
}
