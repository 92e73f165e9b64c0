package com.norbetro.online.model

import java.io.Serializable

/** One entry of common/enums. */
class CommonEnumModel : Serializable {
    var key: String? = null
    /** value -> display name of this enum type. */
    var `enum`: HashMap<String, String>? = null
}
