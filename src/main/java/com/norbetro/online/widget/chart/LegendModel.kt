/*
 * Display settings for one legend cell: text, dot color and visibility, and the gravity and height
 * in dp that LegendWidget reads.
 */
package com.norbetro.online.widget.chart

import android.text.SpannableStringBuilder
import android.view.Gravity

class LegendModel{
    var showSpannableStr=false
    var spannableSb: SpannableStringBuilder?=null
    var legendStr:String?=null
    var legendColor="#ffffff"
    var showDotView:Boolean=true
    var gravity=Gravity.CENTER_HORIZONTAL
    var height=37f
}
