package com.norbetro.online.retrofit.model

import java.io.Serializable

/** A department of the department tree; its name is in context. */
class DepartmentNodeModel : Serializable {
    var id: String? = null
    var parentId: String? = null
    var context: Context? = null
    var children: List<DepartmentNodeModel>? = null

    class Context : Serializable {
        var name: String? = null
    }
}
