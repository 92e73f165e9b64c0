/*
 * Holds one piece of comment content with its type and user id.
 */
package com.norbetro.online.model.comment

data class CommentContentInfo(
    val content: String,
    val type: String,
    val userId: String
)
