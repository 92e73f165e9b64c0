/*
 * Serializable patrol form detail with the same metadata and scoring settings as CustomizedDetail.
 * Its template nodes are held in nodes, and it adds notifier drafts, regulation photo mappings,
 * filled form data, duty person strings, a score habit and calculation rules.
 */
package com.norbetro.online.retrofit.model.patrolreportupload

import com.norbetro.online.retrofit.model.PatrolTemplateNode

import java.io.Serializable

class Detail : Serializable {

    //创建时间戳
    var createdTime: Long = 0

    //创建者
    var creator: String? = null

    //描述
    var description: String? = null

    //企业 ID
    var enterpriseId: String? = null

    //自定义巡检表的 ID
    var id: String? = null

    //修改时间戳
    var modifiedTime: Long = 0

    //修改人
    var modifier: String? = null

    //名称
    var name: String? = null

    //UUID
    var uuid: String? = null

    //通知名单
    var notifierDraft: ArrayList<String>? = null

    //级别
    var level: String? = null

    //总打分方式：均分（score），算术和（sum）
    var aggregateScore: String? = null

    //打分权限
    var markStrategy: String? = null

    //是否有权限打分
    var rightful: Boolean = false

    /**
     * Media attached to the form, kept apart from detailRegulationMapping.
     */
    var mapping: List<MappinItem>? = null

    //规章制度拍摄
    var detailRegulationMapping: List<MappinItem>? = null

    //巡检表内容
    var nodes: List<PatrolTemplateNode>? = null

    //巡检表数据
    var fillForm: ArrayList<PatrolFormBean>? = null

    /**
     * Defaults to 0.0 rather than null but can still be set to null.
     */
    var rectifyThreshold: Double? = 0.0

    /**
     * Persons are held as one string, not as a list like notifierDraft.
     */
    var allDutyPersons: String? = null

    var noDutyPersons: String? = null

    //打分习惯
    var scoreHabit: String? = null

    var calculateRule: List<String>? = null


}
