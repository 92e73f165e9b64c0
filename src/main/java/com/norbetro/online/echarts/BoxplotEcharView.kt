/*
 * Shows a boxplot from a bundled chart page and feeds it data as a refreshChartData call through
 * executeJs.
 */
package com.norbetro.online.echarts

import android.content.Context
import android.util.Log
import android.webkit.ValueCallback

class BoxplotEcharView(context: Context) : EcharBaseView(context) {

    override fun getChartUrl(): String {
        return "file:///android_asset/echarts/boxplot_.html"
    }

    override fun initView() {
        super.initView()
        evaluateJs("sdf", ValueCallback {
            Log.e("***************", "************on js " + it)
        })
    }

    fun setData(content: String, xAis: String, legendStr: String) {
        // content and xAis go in unquoted as JavaScript expressions; only legendStr is quoted.
        executeJs("javascript:refreshChartData(" + content + "," + xAis + ",'" + legendStr + "')")
    }

    private fun execute(content: String) {

    }
}
