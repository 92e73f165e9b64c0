package com.norbetro.online.retrofit.model.member

import java.io.Serializable

/** The query of the member lists and counts; storeIds is comma-separated. */
class MemberQueryModel : Serializable {
    var startTime: String? = null
    var endTime: String? = null
    var storeIds: String? = null
    var typeId: String? = null
    var sex: String? = null
    var status: List<String>? = null
}
