package com.norbetro.online.retrofit.model.heat

import java.io.Serializable

/** A cycle video patrol task of a store. */
class VideoCycleTaskModel : Serializable {
    var id: String? = null
    var cycleTaskId: String? = null
    var planId: String? = null
    var storeId: String? = null
    var startTime: Long? = null
    var endTime: Long? = null
    var nameMap: Map<String, String>? = null
    var videoNum: Int? = null
}
