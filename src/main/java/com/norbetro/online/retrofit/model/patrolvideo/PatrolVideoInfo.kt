/*
 * Holds one patrol video's store, links and names; reportTime defaults to 0L, never null.
 */
package com.norbetro.online.retrofit.model.patrolvideo

import java.io.Serializable

/** A patrol video. */
class PatrolVideoInfo : Serializable {
    var storeId: String? = null
    var imgUrl: String? = null
    var url: String? = null
    var reportTime: Long = 0L
    var nameMap: HashMap<String, String>? = null
}
