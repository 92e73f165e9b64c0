/*
 * Holds one patrol process form record as plain mutable properties, with no methods or checks.
 * Every field is nullable. The strings and nameMap start as null, while createdTime and
 * modifiedTime start at 0L. Implementing Serializable lets the bean be written whole by Java
 * serialization.
 */
package com.norbetro.online.model.patrolprocess

import java.io.Serializable

class PatrolProcessFormBean : Serializable {
    var creator: String? = null
    var enterpriseCode: String? = null
    var enterpriseId: String? = null
    var flowTaskId: String? = null
    var id: String? = null
    var modifier: String? = null
    var name: String? = null
    var nameMap: Map<String, String>? = null
    var patrolReport: String? = null
    var patrolResultCheckItem: String? = null
    var patrolResultExecutor: String? = null
    var patrolResultRectifyUser: String? = null
    var patrolResultStore: String? = null
    var patrolResultStoreGroup: String? = null
    var processInstanceId: String? = null
    var processStepId: String? = null
    var rectifyRecord: String? = null
    var reportId: String? = null
    var storeId: String? = null
    var uuid: String? = null
    var verifyRecord: String? = null
    var verifyRecordV2: String? = null
    var createdTime: Long? = 0L
    var modifiedTime: Long? = 0L

}
