/*
 * Mutable, Serializable holder for a single alert's fields; most are nullable, while isRead,
 * isChecked and alertValue start at false, false and 0.0.
 */
package com.norbetro.online.retrofit.model

import java.io.Serializable

class OperationAlertModel:Serializable {
    var id: String? = null
    var formatTime: String? = null
    var isRead = false
    var alertValue = 0.0
    var config: String? = null
    var configId: String? = null
    var content: String? = null
    var contrastType: String? = null
    var enterpriseId: String? = null
    var groupId: String? = null
    var managerDimension: String? = null //应用层级
    var name: String? = null
    var objectId: String? = null
    /**
     * Raw Long time, kept beside the preformatted formatTime string; nothing here converts one
     * into the other.
     */
    var processTime: Long? = null
    var ruleKey: String? = null
    var ruleLevel: String? = null
    var ruleType: String? = null
    var ruleValue: String? = null
    var scheduleType: String? = null
    var target: String? = null
    var timeDimension: String? = null //应用周期
    var isChecked = false
    var nameMap:Map<String,String>?= null//应用范围
}
