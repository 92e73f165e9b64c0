/*
 * Pairs a preset name with its preset number, defaulting to empty and zero.
 */
package com.norbetro.online.widget

data class PtzPresetItem(
        var name: String="",
        var preset:Int=0
)
