/*
 * Bundles the content pieces and related user ids submitted against one report id; both lists
 * default to empty.
 */
package com.norbetro.online.model.comment

import java.util.ArrayList

data class CommentSubmitData(
    val contentInfo: ArrayList<ContentInfo> = ArrayList<ContentInfo>(),
    val relationUser: ArrayList<String> = ArrayList<String>(),
    val reportId: String,
)
