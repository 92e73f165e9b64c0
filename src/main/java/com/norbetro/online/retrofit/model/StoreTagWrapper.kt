/*
 * Pairs a StoreTagModel with a label and checked flag, defaulting to empty and false.
 */
package com.norbetro.online.retrofit.model

data class StoreTagWrapper(
    val tag: StoreTagModel,
    var label: String = "",
    var isChecked: Boolean = false
)
