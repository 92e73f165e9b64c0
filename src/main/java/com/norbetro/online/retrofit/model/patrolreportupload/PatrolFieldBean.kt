package com.norbetro.online.retrofit.model.patrolreportupload

import java.io.Serializable

/** A field of a patrol process form. */
class PatrolFieldBean : Serializable {
    var name: String? = null
    var type: String? = null
    var required: Boolean? = null
    var value: ArrayList<String>? = null

    /** The choices of a RADIO or CHECKBOX field; value is what the field stores when chosen. */
    var option: List<Option>? = null

    class Option : Serializable {
        var value: String? = null
        /** Chosen when the form opens with no value. */
        var isDefault: Boolean? = null
    }
}
