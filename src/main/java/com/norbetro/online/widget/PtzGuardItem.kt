/*
 * Holds one guard entry: a minute-of-day time and a preset index.
 */
package com.norbetro.online.widget

data class PtzGuardItem (
    var time :Int = 0,//单位分钟
    var preset : Int = 0
)
