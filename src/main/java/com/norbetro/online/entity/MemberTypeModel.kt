package com.norbetro.online.entity

import java.io.Serializable

/** A member type; its content is in context. */
class MemberTypeModel : Serializable {
    var context: ContextModel? = null

    class ContextModel : Serializable {
        var id: String? = null
        var name: String? = null
    }
}
