/*
 * A mutable, serializable record that is built empty and filled property by property, since every
 * property is a var with a default, mostly null. Several properties hold types declared elsewhere:
 * Detail, CustomizedDetail and AdditionInfo. The one computed property, nodeTemplateId, reaches
 * into detail and returns a plain String that is never null.
 */
package com.norbetro.online.retrofit.model.patrolreportupload

import com.norbetro.online.retrofit.model.PatrolTemplateNode
import java.io.Serializable

class PatrolReportUploadModel : Serializable {
    var areaName: String? = null
    var assignRectifyPersons: ArrayList<String>? = null
    var batchId: String? = null
    var calculateRule: List<String>? = null
    var canBeDeleted: Boolean? = null
    var createdTime: String? = null
    var creator: String? = null
    var creatorName: String? = null
    var currentStepInstanceId: String? = null
    var customizedActualScore: String? = null
    var customizedDetail: CustomizedDetail? = null
    var detail: Detail? = null
    /**
     * duration is a non-null Int that starts at 0, unlike most neighbours, which start as null.
     */
    var duration = 0

    var exceptionReasons: List<String>? = null
    var executorName: String? = null
    var finalScore: String? = null
    var groupId: String? = null
    var handler: String? = null
    var id: String? = null
    var inspectEndTime: Long? = null
    var inspectPicture: String? = null
    var inspectStartTime: Long? = null
    var markStrategy: String? = null
    var modifiedTime: Long? = null
    var modifier: String? = null
    var name: String? = null
    var nameMap: Map<String, String>? = null
    var patrolSubType: String? = null
    var patrolType: String? = null
    var planId: String? = null
    var posStatus: Boolean? = null
    var problemNumber: String? = null
    var processInstanceId: String? = null
    var purchaseTime: String? = null
    var rectifyNumber: String? = null
    var rectifyPerson: String? = null
    var rectifyThreshold: String? = null
    var remark: String? = null
    var score: Double? = null
    var scoreHabit: String? = null
    var selfCheckPerson: String? = null
    var status: String? = null
    var stepHandlerDepartments: ArrayList<String>? = null
    var stepHandlerRoles: ArrayList<String>? = null
    var stepHandlers: ArrayList<String>? = null
    var storeGroupName: String? = null
    var storeId: String? = null
    var storeName: String? = null
    var subType: String? = null
    var taskId: String? = null
    var templateId: String? = null
    var ticketNo: String? = null
    var totalScore: String? = null
    var trackTaskId: String? = null
    var type: String? = null
    var universalHandlers: ArrayList<String>? = null
    var uuid: String? = null
    var ver: String? = null
    var videoEndTime: Long? = null
    var videoId: String? = null
    var videoStartTime: Long? = null
    var additionInfo:AdditionInfo?=null
    /**
     * These three start at 0, 0 and false rather than null, but their types still allow null to be
     * assigned later.
     */
    var inspectedNumber: Int? = 0 // 巡检数
    var checkItemNumber: Int? = 0 // 检查项数
    var customizedReport: Boolean? = false // 是否已导入自定义模版

    /**
     * Recomputed on each read and never stored. It returns "" if detail, nodes, the first node,
     * its context or templateId is null. The takeIf check turns an empty list into null before
     * get(0) runs, so an empty nodes list also yields "" instead of throwing.
     */
    val nodeTemplateId: String get() {
        return this.detail?.nodes?.takeIf { it.isNotEmpty() }?.get(0)?.context?.templateId ?: ""
    }

    /**
     * Starts at 0f; the code here sets no range or scale for it.
     */
    var scoringRate: Float? = 0f // 百分比
}
