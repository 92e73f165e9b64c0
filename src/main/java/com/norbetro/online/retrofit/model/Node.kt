/*
 * Tree node with a parent ID and untyped children; every field is nullable and defaults to null.
 */
package com.norbetro.online.retrofit.model

data class Node(
    var children: List<Any?>? = null,
    var context: Context? = null,
    var hasChildren: Boolean? = null,
    var id: Any? = null,
    var parentId: Any? = null,
    var uuid: Any? = null
)
