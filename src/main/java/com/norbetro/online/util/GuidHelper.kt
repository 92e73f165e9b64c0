package com.norbetro.online.util

import java.util.UUID

/**
 * 唯一标识: random ids for request tags, upload names and local keys. guid is a full UUID;
 * shortGuid its 32 hex digits without dashes.
 */
object GuidHelper {
    @get:JvmName("guid")
    val guid: String
        get() = getGuid()

    @get:JvmName("shortGuid")
    val shortGuid: String
        get() = getShortGuid()

    @JvmStatic
    fun getGuid(): String = UUID.randomUUID().toString()

    @JvmStatic
    fun getShortGuid(): String = getGuid().replace("-", "")
}
