/*
 * Holds a string table of two label lists and a nested cell grid, plus date, area mode and
 * dimension name.
 */
package com.norbetro.online.event

import java.util.ArrayList

/**
 * All fields are mutable; areaMode defaults to "GROUP", the rest to null.
 */
data class XaCusFlowCompareDetailDateEvent (
    var leftData: ArrayList<String>? =null,
    var topData: ArrayList<String>? =null,
    var contentData: ArrayList<ArrayList<String>>? =null,
    var dateStr: String? = null,
    var areaMode:String  = "GROUP",
    var dimensionName: String? = null
)
