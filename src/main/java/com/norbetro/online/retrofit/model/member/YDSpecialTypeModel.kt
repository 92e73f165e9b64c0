/*
 * Holds one nullable id naming a type to exclude.
 */
package com.norbetro.online.retrofit.model.member

class YDSpecialTypeModel {
    var excludeTypeId: String? = null //特殊种类id
}
