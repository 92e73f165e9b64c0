/*
 * Immutable row cell text, with weight defaulting to 0 and gravity defaulting to Gravity.CENTER.
 */
package com.norbetro.online.model

import android.view.Gravity

data class RowItemV2(

    val content: String,
    val weight: Float = 0f,
    val gravity: Int = Gravity.CENTER
)
