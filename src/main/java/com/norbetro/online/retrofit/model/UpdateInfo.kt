package com.norbetro.online.retrofit.model

import java.io.Serializable

class UpdateInfo : Serializable {
    var version: String? = null

    var url: String? = null

    var updateDescription: String? = null
    var updateMode: String? = null

    fun needsUpdate(): Boolean {
        return UpdateInfo.RECOMMEND == updateMode || UpdateInfo.MANDATORY == updateMode
    }

    companion object {
        const val NONE = "NONE"
        const val RECOMMEND = "RECOMMEND"
        const val MANDATORY = "MANDATORY"
    }
}
