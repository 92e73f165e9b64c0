package com.norbetro.online.viewmodel.cusflow

/**
 * Holds one index's label, value and rate strings, plus an optional isAsc flag that defaults to
 * null.
 */
data class IndexDataItem(
    var index: String,
    var label: String,
    var value: String,
    var rate: String,
    var isAsc: Boolean? = null
)
