/*
 * Serializable record of a user who can be mentioned: display name, id and avatar URL.
 */
package com.norbetro.online.adapter.commnet

import java.io.Serializable

data class AtUserData(
    val name:String,
    val id:String,
    val headUrl:String
):Serializable
