/*
 * Serializable block of duty staffing and AOP values for a patrol report upload; every field is a
 * nullable string.
 */
package com.norbetro.online.retrofit.model.patrolreportupload

import java.io.Serializable

class AdditionInfo : Serializable {
    //值班人员
    var dutyStaffNum: String? = null

    //值班管理人员
    var dutyManager: String? = null

    //经营管理人员
    var operationManager: String? = null

    //门店管理人员
    var storeManager: String? = null

    //外AOP
    var outside: String? = null

    //内AOP
    var inside: String? = null

    //今日AOP
    var todayAop: String? = null


}
