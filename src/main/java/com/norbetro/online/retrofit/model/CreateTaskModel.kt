/*
 * Collects the fields for creating a task in one mutable object, every property starting as null
 * until set. A nested extendInfoBean holds extra fields, and the two toString overrides give a
 * readable dump of both levels.
 */
package com.norbetro.online.retrofit.model

class CreateTaskModel {


    var executor: String? = null
    var expectFinishTime: Long? = null
    var expectStartTime: Long? = null
    var handler: String? = null
    var name: String? = null
    var remark: String? = null
    var status: String? = null
    var storeId: String? = null
    /**
     * Sits alongside the single storeId; nothing here keeps the two consistent.
     */
    var storeIds: MutableList<String>? = null
    var taskSubType: String? = null
    var handlers: MutableList<String>? = null


    var templateId: String? = null
    var videoEndTime: Long? = null
    var videoStartTime: Long? = null








    /**
     * Stays null unless assigned, which toString prints as "extendInfo=null".
     */
    var extendInfo: extendInfoBean? = null


    /**
     * Has its own templateId and video times, separate from the outer ones; setting one copy
     * leaves the other unchanged.
     */
    class extendInfoBean {
        override fun toString(): String {
            return "extendInfoBean(patrolSourceType=$patrolSourceType, templateId=$templateId, videoEndTime=$videoEndTime, videoStartTime=$videoStartTime)"
        }

        var patrolSourceType: String? = null
        var templateId: String? = null
        var videoEndTime: Long? = null
        var videoStartTime: Long? = null
    }

    /**
     * Leaves out storeIds, handlers, templateId, videoStartTime and videoEndTime, so those values
     * never appear in this string.
     */
    override fun toString(): String {
        return "CreateTaskModel(executor=$executor, expectFinishTime=$expectFinishTime, expectStartTime=$expectStartTime, handler=$handler, name=$name, remark=$remark, status=$status, storeId=$storeId, taskSubType=$taskSubType, extendInfo=$extendInfo)"
    }


}
