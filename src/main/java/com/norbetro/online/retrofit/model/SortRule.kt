/*
 * Holds one sort setting as nullable, mutable level, type and numeric value fields.
 */
package com.norbetro.online.retrofit.model

data class SortRule(
    var level: String? = null,
    var type: String? = null,
    var value: Long? = null
)
