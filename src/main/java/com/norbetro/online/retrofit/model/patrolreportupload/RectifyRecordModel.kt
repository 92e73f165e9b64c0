/*
 * Serializable record of one rectification entry on a feedback report. It holds the entry's text,
 * its attachments as RectifyFileModel items, the copied-recipient ids and the draft and commit
 * flags.
 */
package com.norbetro.online.retrofit.model.patrolreportupload

import com.norbetro.online.model.report.RecordType

import java.io.Serializable
import java.util.ArrayList
import java.util.HashMap

class RectifyRecordModel:Serializable{
    var id:String?=null
    var name:String?=null
    var nameMap: HashMap<String, String>? = null
    /**
     * A new instance is tagged as a RECTIFY record until something reassigns this field.
     */
    var type: RecordType = RecordType.RECTIFY
    var createdTime: Long = 0L//创建时间
    var creator: String? = null//创建人
    var modifiedTime: Long = 0L//修改时间
    var modifier: String? = null//修改人
    var content:String?=null
    var files: ArrayList<RectifyFileModel>? = null
    var reportId:String?=null//问题反馈单ID
    var nodeId:String?=null
    var uuid:String?=null//流水的唯一key
    var notifierDraft: ArrayList<String>? = null//抄送人草稿id
    var notifier: ArrayList<String>? = null//抄送人id
    var faviconMap: HashMap<String, String>? = null//用户图像url集合
    var processStepInstanceId: String? = null//流程实例ID
    var committed: Boolean = true//是否提交
    /**
     * Code outside this class can only read this flag because its setter is private, and nothing
     * in the class assigns it, so it stays null from construction.
     */
    var isDraft: Boolean? = null//是否是草稿
        private set
    var verifyStatus:String?=null
}
