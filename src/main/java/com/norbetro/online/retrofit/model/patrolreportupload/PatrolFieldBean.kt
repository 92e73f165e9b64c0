package com.norbetro.online.retrofit.model.patrolreportupload

import java.io.Serializable

/** A field of a patrol process form. */
class PatrolFieldBean : Serializable {
    var name: String? = null
    var type: String? = null
    var required: Boolean? = null
    var value: ArrayList<String>? = null
}
