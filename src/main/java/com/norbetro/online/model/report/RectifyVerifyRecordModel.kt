/*
 * Models one rectify or verify record of a report, holding its text, people, times, attached files
 * and verify status.
 */
package com.norbetro.online.model.report

import com.norbetro.online.retrofit.model.patrolreportupload.MappinItem

import java.util.HashMap
import java.util.List

/**
 * Only type and committed can change; both count in equals and hashCode, so changing them while
 * the object is a hash key breaks lookups.
 */
data class RectifyVerifyRecordModel(
    /*
    * 衍生数据
    * */
    var type: RecordType = RecordType.RECTIFY,//默认为整改记录
    val content: String,
    val createdTime: Int,
    val creator: String,//人员id
    val faviconMap: HashMap<String,String>,
    val files: List<MappinItem>,
    val id: String,
    val isDraft: Boolean,
    val modifiedTime: Int,
    val modifier: String,
    val name: String,//人员姓名
    val nameMap: HashMap<String,String>,//姓名
    val nodeId: String,
    val notifierDraft: List<String>,//成员编码
    val reportId: String,
    val uuid: String,
    val verifyStatus: String,//核查状态

    var committed:Boolean = true //是否已提交，新建的数据有提交和未提交两种状态
)
