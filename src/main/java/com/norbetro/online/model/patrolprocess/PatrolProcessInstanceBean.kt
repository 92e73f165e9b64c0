/*
 * Holds the state of one patrol process instance, including whether the current user may execute
 * it. Through nextStep it reaches a NextStepBean, which in turn holds its Form and a list of
 * NotifyInfo entries. All four classes implement Serializable, because Java serialization needs
 * that of each object it writes along this path. Nothing here is computed, and every value is set
 * from outside.
 */
package com.norbetro.online.model.patrolprocess

import java.io.Serializable

class PatrolProcessInstanceBean : Serializable {

    var creator: String? = null
    var currentStepInstanceId: String? = null
    var dataId: String? = null
    var currentTaskDefId: String? = null
    var status: String? = null
    var nextStepHandler: String? = null
    var id: String? = null
    /**
     * Starts at 0, while stepStartTime below starts as null.
     */
    var createdTime: Long? = 0
    var nextStep: NextStepBean? = null
    var currentTaskId: String? = null
    /**
     * Not nullable, so it reads false until set, unlike executableWhenOverdue.
     */
    var curUserEnableExecute: Boolean = false
    var stepStartTime: Long? = null
    var preTaskDefId: String? = null
    var firstUserTaskDefId: String? = null
    var executeDuration: Long? = null
    var executeTime: Double? = null
    var executableWhenOverdue: Boolean? = false

    class NextStepBean : Serializable {
        var creator: String? = null
        var enterpriseId: String? = null
        var extendData: String? = null
        var form: Form? = null
        var formId: String? = null
        var handlerName: String? = null
        var handlerType: String? = null
        var handlerValue: String? = null
        var id: String? = null
        var modifier: String? = null
        var name: String? = null
        var nameMap: Map<String, String>? = null
        var notifys: List<NotifyInfo>? = null
        var type: String? = null
        var uuid: String? = null
        var createdTime: Long? = 0
        var modifiedTime: Long? = 0
        /**
         * Kotlin names this property's accessors isRelProcess() and setRelProcess(Boolean?).
         */
        var isRelProcess: Boolean? = false
    }


    class NotifyInfo : Serializable {
        var notifyName: String? = null
        var notifyType: String? = null
        var notifyValue: String? = null
    }

    class Form : Serializable {
        var creator: String? = null
        var id: String? = null
        var modifier: String? = null
        var name: String? = null
        var nameMap: Map<String, String>? = null
        var router: String? = null
        var type: String? = null
        var uuid: String? = null
        var createdTime: Long? = 0
        var modifiedTime: Long? = 0
    }
}
