/*
 * Immutable link to another object, with the link type, the object's ID and its name.
 */
package com.norbetro.online.retrofit.model

data class LinkObject(
    val linkType: String,    //关联类型
    val objectId: String,   //关联对象ID
    val objectName: String  //关联对象名称
)
