/*
 * Pairs a text fragment with the color string used to show it.
 */
package com.norbetro.online.util

data class SpanContentModel(
        var content: String,
        var strColor: String
)
