package com.norbetro.online.retrofit.model

import com.norbetro.online.retrofit.model.patrolreportupload.RectifyFileModel

data class VerifyDraftModel(
    val commentType: String,
    val content: String,
    val createdTime: Long,
    val creator: String,
    val customParameters: List<CustomParameter>,
    val faviconMap: HashMap<String, String>,
    val files: List<RectifyFileModel>,
    val id: String,
    val isDraft: Boolean,
    val linkObject: List<LinkObject>,
    val modifiedTime: Long,
    val modifier: String,
    val name: String,
    val nameMap: HashMap<String, String>,
    val objectId: String,
    val uuid: String,
    var  notifierDraft: ArrayList<String>
)
