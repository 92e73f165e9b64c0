/*
 * Serializable definition of a customized patrol inspection form, covering its metadata, scoring
 * settings, media mappings and tree of template nodes. Fields default to null, zero or false, so
 * callers must allow for responses that are only partly filled.
 */
package com.norbetro.online.retrofit.model.patrolreportupload

import com.norbetro.online.retrofit.model.PatrolTemplateNode

import java.io.Serializable

class CustomizedDetail:Serializable {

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

    //级别
    var level: String? = null

    //总打分方式：均分（score），算术和（sum）
    var aggregateScore: String? = null

    //打分权限
    var markStrategy: String? = null

    //是否有权限打分
    var rightful: Boolean = false

    /**
     * Media entries, image or video, attached to this form.
     */
    var mapping: List<MappinItem>? = null

    //自定义巡检表内容
    var customizedNodes: List<PatrolTemplateNode>? = null

    //及格分数
    var rectifyThreshold: Double? = 0.0

}
