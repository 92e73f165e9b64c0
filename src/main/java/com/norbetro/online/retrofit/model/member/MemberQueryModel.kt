package com.norbetro.online.retrofit.model.member

import java.io.Serializable

/** A member of the member lists, and the query of those lists. */
class MemberQueryModel : Serializable {
    var id: String? = null
    var status: String? = null
    var startTime: String? = null
    var endTime: String? = null
    var storeIds: String? = null
    var typeId: String? = null
    var sex: String? = null
}
