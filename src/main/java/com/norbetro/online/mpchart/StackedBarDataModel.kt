package com.norbetro.online.mpchart

/**
 * Mutable input for a stacked bar chart: one FloatArray of y values per bar, along with names,
 * colors and a draw-values flag.
 */
class StackedBarDataModel {
    var yValues = ArrayList<FloatArray>()
    var nameArr = arrayOf<String>()
    var colors=intArrayOf()
    var drawaleValues=false
}
