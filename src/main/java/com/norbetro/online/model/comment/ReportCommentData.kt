/*
 * Holds one comment on a report: its content pieces, attached files, creator and modifier, related
 * users and two string-to-string maps.
 */
package com.norbetro.online.model.comment

import com.norbetro.online.retrofit.model.trends.FilesModel

import java.util.HashMap

/**
 * Every field is required here, unlike the defaulted fields of CommentSubmitData and ContentInfo.
 */
data class ReportCommentData(
    val contentInfo: List<CommentContentInfo>,
    val createdTime: Long,
    val creator: String,
    val favicon: String,
    val files: List<FilesModel>,
    val id: String,
    val modifiedTime: Int,
    val modifier: String,
    val name: String,
    val nameMap: HashMap<String, String>,
    val relationUser: List<String>,
    val relationUserMap: HashMap<String, String>,
    val reportId: String,
    val uuid: String
)
