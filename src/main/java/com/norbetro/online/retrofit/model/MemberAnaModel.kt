package com.norbetro.online.retrofit.model

import java.io.Serializable

/** The face analysis of a snapshot (customers/faceimg/analyze). */
class MemberAnaModel : Serializable {
    // MALE / FEMALE / UNKNOWN, the same values as a member's sex
    var sexType: String? = null
    var age: Int? = null
    // yyyy-MM-dd
    var birthday: String? = null
}
