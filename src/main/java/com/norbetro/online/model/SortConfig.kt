/*
 * Immutable column setup: a title, a weight, a sortable flag and the key to sort by.
 */
package com.norbetro.online.model

data class SortConfig(
    val title: String,
    val weight: Float = 0f,
    val isSort: Boolean = false,
    val sortKey: String = ""
)
