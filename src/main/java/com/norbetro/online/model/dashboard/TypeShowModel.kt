/*
 * Mutable display state for one selectable item: up to three text lines, selected and enabled
 * flags, an optional tip, an increase-icon flag and a triangle state taken from the three
 * companion constants.
 */
package com.norbetro.online.model.dashboard

class TypeShowModel {
    companion object{
        const val TRIANGLE_UP = "TRIANGLE_UP"
        const val TRIANGLE_DOWN = "TRIANGLE_DOWN"
        const val TRIANGLE_NONE = "TRIANGLE_NONE"
    }
    var type:String? = null
    var content1:String? = null
    var content2:String? = null
    var content3:String? = null
    var selected:Boolean = false
    var enable:Boolean = true
    var showTip:Boolean = false
    var tipContent:String? = null
    var showIncreaseIcon:Boolean = false
    /**
     * Starts as TRIANGLE_NONE; any plain string can be assigned, since the type is String.
     */
    var triangleState:String = TRIANGLE_NONE
}
