/*
 * Holds an arrow name with a Float count for heat data.
 */
package com.norbetro.online.retrofit.model.heat

import java.io.Serializable

class ArrowGroupsModel : Serializable {
    var arrowName: String? = null
    var count: Float? = null

    /**
     * Equality ignores count: objects match on same class and equal arrowName, and two null names
     * also match.
     */
    override fun equals(obj: Any?): Boolean {
        if (obj == null || obj.javaClass != javaClass) return false

        val arrowGroupsModel = obj as ArrowGroupsModel

        return arrowName == arrowGroupsModel.arrowName
    }

    /**
     * Returns one fixed value for every instance, so any two equal objects share a hash.
     */
    override fun hashCode(): Int {
        return 31 + 16842755
    }
}
