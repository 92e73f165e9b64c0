/*
 * Sortable, serializable group entry whose sortLetters field comes from SortBase. Each buildObj
 * overload fills fields in place and returns the same instance, so it can be chained right after
 * construction.
 */
package com.norbetro.online.model

import com.norbetro.online.util.CharacterParser
import java.io.Serializable

class SimpleShopModel : SortBase(), Serializable {
    var isSelect = false
    var isFirstOne = false
    var contentType: Int? = null
    var groupName = ""
    var icon: String? = null
    var groupGuid: String? = null
    var dataContainer: Any? = null// 扩展容器
    var roles: String? = null

    var departmentId: String? = null


    fun buildObj(
        groupName: String?,
        groupGuid: String?,
        icon: String?
    ): SimpleShopModel {
        this.groupName = groupName ?: ""
        this.groupGuid = groupGuid
        this.icon = icon
        // sortLetters is computed after the null fallback above, so CharacterParser always
        // receives a non-null name.
        val c = CharacterParser.getFirstLetter(this.groupName)
        sortLetters= c
        return this
    }


    /**
     * Same steps as the three-argument overload, but it also stores roles and turns a null roles
     * into an empty string.
     */
    fun buildObj(
        groupName: String?,
        groupGuid: String?,
        icon: String?,
        roles: String?
    ): SimpleShopModel {
        this.groupName = groupName ?: ""
        this.roles = roles?:""
        this.groupGuid = groupGuid
        this.icon = icon
        val c = CharacterParser.getFirstLetter(this.groupName)
        sortLetters= c
        return this
    }
}
