/*
 * Mutable, Serializable filter set for querying self-check tasks, defaulting taskObject to
 * "OWN_RECEIVE" and all list filters to empty.
 */
package com.norbetro.online.model.task

import java.io.Serializable

class SelfCheckTaskQuery : Serializable {
    var selectedStatusIndex: Int = 0
    /**
     * A null value leaves that end of the creation time range unbounded.
     */
    var taskCreatedEndTime: Long? = null
    var taskCreatedStartTime: Long? = null
    var templateId: String? = null
    var taskObject = "OWN_RECEIVE"
    var status: ArrayList<String> = arrayListOf()
    var storeIds: ArrayList<String> = arrayListOf()
    var executors: ArrayList<String> = arrayListOf()
    var templateName = ""
    var templateIds: ArrayList<String> = arrayListOf()
    var selectedTaskObjectIndex = 1

}
