/*
 * Shows a funnel chart page and forwards ring, deal and bottom-text values into its JavaScript
 * functions, each value wrapped as a single-quoted string argument via executeJs.
 */
package com.norbetro.online.echarts

import android.content.Context

class FunnelEcharView(context: Context) : EcharBaseView(context, null) {

    override fun getChartUrl(): String {
        return "file:///android_asset/echarts/funnelchart.html"
    }

    /**
     * @param outer 外环的数据
     * @param inner 内环的数据
     * @param deal 成交数据
     * */
    fun refreshChartData(outer: String, inner: String, deal: String) {
        executeJs("javascript:refreshChartData('" + outer + "','" + inner + "','" + deal + "')")
    }

    fun refreshBottomTxt(str: String) {
        executeJs("javascript:refreshBoottomTxt('" + str + "')")
    }

}
