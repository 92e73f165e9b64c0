package com.norbetro.online.entity

import java.io.Serializable

/** A category of standard customer tags with its tags. */
class StandardTagModel : Serializable {
    var name: String? = null
    var standardTags: List<StandardTagsModel>? = null

    class StandardTagsModel : Serializable {
        var id: String? = null
        var name: String? = null
    }
}
