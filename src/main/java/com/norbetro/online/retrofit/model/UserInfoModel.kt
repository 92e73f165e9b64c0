/*
 * Describes a user as nullable properties, with roles held both as plain ids in roleIds and as
 * RolesBean entries in roles; nothing here keeps the two in step.
 */
package com.norbetro.online.retrofit.model

import java.io.Serializable

/** The logged-in user (users/owner) or a user of the enterprise. */
class UserInfoModel : Serializable {
    var id: String? = null
    var uuid: String? = null
    var nickname: String? = null
    var mobile: String? = null
    var departmentId: String? = null
    var nameMap: HashMap<String, String>? = null
    var faviconUrl: String? = null
    var departmentIds: List<String>? = null
    var roleIds: List<String>? = null
    var roles: List<RolesBean>? = null

    /**
     * One entry of roles, with its own nullable id and name.
     */
    class RolesBean : Serializable {
        var id: String? = null
        var name: String? = null
    }
}
