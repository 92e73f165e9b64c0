/*
 * Describes one content piece; by default it is empty text-type content with no user.
 */
package com.norbetro.online.model.comment

data class ContentInfo(
    val content: String = "",
    val type: String = "text",
    val userId: String = "",
)
