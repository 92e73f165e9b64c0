/*
 * A Serializable holder for an execution rule: cycle type, custom rule, integer weekly entries and
 * snap times.
 */
package com.norbetro.online.retrofit.model

import java.io.Serializable

class ExecuteRuleModel : Serializable{
    var cycleType: String? = null
    var customRule: String? = null
    var weeklyRule: List<Int>? = null
    var snapTime: List<SnapTimeModel>? = null

}
