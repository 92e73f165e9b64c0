/*
 * Mutable, Serializable pairing of a store and a user, tagged by the task type and selection
 * option constants.
 */
package com.norbetro.online.model.task

import java.io.Serializable

class PreviewExecutor : Serializable {
    var storeId: String = ""
    var storeName: String = ""
    var userId: String = ""
    var userName: String = ""
    /**
     * Defaults to TYPE_PATROL (1), while selectOption defaults to OPTION_PERSON (0).
     */
    var type: Int = 1
    var selectOption: Int = 0
    var showStoreName: Boolean = false

    companion object {
        const val TYPE_SELF_CHECK = 0
        const val TYPE_PATROL = 1
        const val OPTION_PERSON = 0
        const val OPTION_ROLE = 1
        const val OPTION_DEPARTMENT = 2
    }
}
