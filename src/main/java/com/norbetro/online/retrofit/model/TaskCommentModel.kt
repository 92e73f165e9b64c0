package com.norbetro.online.retrofit.model

import java.io.Serializable

/** An entry of a task's dynamics (comments and actions). */
class TaskCommentModel : Serializable {
    var commentType: String? = null
    var creator: String? = null
    var favicon: String? = null
    var createdTime: Long? = null
    var nameMap: Map<String, String>? = null
}
