/*
 * Mutable, Java-serializable bean holding one task entry: identity, audit stamps, timing, store
 * location, assignees, template and sub-tasks. Every field has a default, so the no-argument
 * constructor yields an empty instance whose properties are filled by assignment. Nothing here
 * validates or links fields to each other.
 */
package com.norbetro.online.retrofit.model

import java.io.Serializable

/**
 * Writing an instance through Java serialization throws NotSerializableException if the map,
 * lists, extendInfo or subTasks hold non-serializable objects.
 */
class TaskListModel : Serializable {
    var id: String? = null
    var createdTime: String? = null
    var creator: String? = null
    var modifiedTime: String? = null
    var modifier: String? = null
    var logicalDelete: String? = null
    var version: String? = null
    var name: String? = null
    var nameMap: Map<String, String>? = null
    var code: String? = null
    var executor: String? = null
    /**
     * These four times default to 0L rather than null, so an unset value reads as 0, yet an
     * explicit null can still be stored.
     */
    var expectStartTime: Long? = 0L
    var expectFinishTime: Long? = 0L
    var startTime: Long? = 0L
    var finishTime: Long? = 0L
    var parentId: String? = null
    var periodicity: String? = null
    var remark: String? = null
    var status: String? = null
    var expiredStatus: String? = null
    var executable: Boolean = false
    var taskType: String? = null
    var taskSubType: String? = null
    var storeId: String? = null
    var storeName: String? = null
    var groupId: String? = null
    var storeAddress: String? = null
    var longitude: String? = null
    var latitude: String? = null
    var handler: String? = null
    var executorName: List<String>? = null
    var handlerName: List<String>? = null
    var templateName: String? = null
    var templateId: String? = null
    var extendInfo: ExtendInfoBean? = null
    var uuid: String? = null
    var ver: String? = null
    var isSelect: Boolean = false
    var patrolSubType: String? = null
    var subTasks: List<subTasksBean>? = null
    /**
     * 开始时间
     */

    var videoStartTime: Long? = null

    /**
     * 结束时间
     */

    var videoEndTime: Long? = null


    /**
     * Prints only a subset of the fields, so nameMap, expiredStatus, executable, location, group,
     * template id, sub-tasks and video times never appear in logs.
     */
    override fun toString(): String {
        return "TaskListModel(id=$id, createdTime=$createdTime, creator=$creator, modifiedTime=$modifiedTime, modifier=$modifier, logicalDelete=$logicalDelete, version=$version, name=$name, code=$code, executor=$executor, expectStartTime=$expectStartTime, expectFinishTime=$expectFinishTime, startTime=$startTime, finishTime=$finishTime, parentId=$parentId, periodicity=$periodicity, remark=$remark, status=$status, taskType=$taskType, taskSubType=$taskSubType, storeId=$storeId, storeName=$storeName, handler=$handler, extendInfo=$extendInfo, uuid=$uuid, templateName=$templateName, handlerName=$handlerName, executorName=$executorName)"
    }


}
