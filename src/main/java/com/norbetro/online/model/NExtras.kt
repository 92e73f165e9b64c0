/*
 * Immutable notice payload: parsed content plus notice-type and type strings, with data-class
 * equality.
 */
package com.norbetro.online.model

import com.norbetro.online.retrofit.model.NewsContentModel

data class NExtras(
    val msgContent: NewsContentModel,
    val noticeType: String,
    val type: String
)
