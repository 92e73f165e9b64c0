/*
 * Immutable fields of a received push message.
 */
package com.norbetro.online.model

data class PushData(
    val msg_id: String,
    val n_content: String,
    val n_extras: NExtras,
    val n_title: String,
    val rom_type: Int
)
