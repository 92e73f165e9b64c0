/*
 * Shows a store heat map inside a WebView. The base class's data-ready, store-choice and
 * date-change callbacks each call requestHeatMapUrl, which fills a request once the layout is
 * measured and passes it to getHeatMap. The resulting URL arrives in onHeatMapUrlGet, which loads
 * it and sets the no-content view's visibility.
 */
package com.norbetro.online.activity.hotspot

import android.text.TextUtils
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.LinearLayout
import android.widget.RelativeLayout

import com.norbetro.online.R
import com.norbetro.online.constant.AuthModules
import com.norbetro.online.model.common.CommonListNode
import com.norbetro.online.model.heatmap.HeatMapParamModel
import com.norbetro.online.model.heatmap.HeatMapUrlType
import com.norbetro.online.model.heatmap.InterfaceType
import com.norbetro.online.util.px2dip
import com.norbetro.online.util.setGone
import com.norbetro.online.widget.NoContentLoadView

class HotSpotStoreActivity : HotSpotBase() {

    override fun getFilterGroup(): ViewGroup {
        return findViewById<RelativeLayout>(R.id.filter_vp)
    }

    override fun loadMainView() {
        setContentView(R.layout.hotspot_store)
        // Pinch zoom is enabled with the built-in controls, but their on-screen buttons stay
        // hidden.
        findViewById<WebView>(R.id.heat_map_web_view).also {
            val webSetting = it.settings
            webSetting.domStorageEnabled = true //设置适应Html5
            webSetting.javaScriptEnabled = true //设置应用可以与Js交互
            webSetting.setSupportZoom(true)
            webSetting.builtInZoomControls = true
            webSetting.displayZoomControls = false
        }
        findViewById<NoContentLoadView>(R.id.no_content_view).initNocentView()
    }

    override fun onDataReady() {
        super.onDataReady()
        requestHeatMapUrl()
    }

    override fun onStoreChoose(node: CommonListNode) {
        requestHeatMapUrl()
    }

    override fun onDateChange() {
        requestHeatMapUrl()
    }

    /**
     * A null URL is loaded as an empty string, and the no-content view's visibility follows
     * whether the URL is empty.
     */
    override fun onHeatMapUrlGet(urlStr: String?) {
        findViewById<WebView>(R.id.heat_map_web_view).also {
            it.loadUrl(urlStr ?: "")
        }
        findViewById<NoContentLoadView>(R.id.no_content_view).setGone(TextUtils.isEmpty(urlStr))
    }

    override fun getCabList(): ArrayList<Int> {
        return arrayListOf(65536)
    }

    override fun getFilterAuthModules(): List<String> {
        return listOf(AuthModules.HOTS_ANALYSIS.name)
    }

    private fun requestHeatMapUrl() {

        // Posting defers the work until the view has been laid out, so the widths and heights read
        // below are measured sizes rather than 0.
        findViewById<WebView>(R.id.heat_map_web_view).post {
            val model = HeatMapParamModel()
            model.urlType = HeatMapUrlType.Store.urlType
            model.lang = getString(R.string.yd_language_type_short)
            model.type = InterfaceType.NORBETRO_USING.type
            model.width = findViewById<WebView>(R.id.heat_map_web_view).width.toString()
            model.height = findViewById<WebView>(R.id.heat_map_web_view).height.toString()
            // The size sent is the bottom area converted to dip, less 20, scaled by 0.7 and
            // truncated; for example, 360 dip gives (360 - 20) * 0.7 = 238.
            model.width = (px2dip(findViewById<LinearLayout>(R.id.bottom_lay).width.toFloat()) - 20)
                .times(0.7)
                .toInt()
                .toString()
            model.height = (px2dip(findViewById<LinearLayout>(R.id.bottom_lay).height.toFloat()) - 20)
                .times(0.7)
                .toInt()
                .toString()
            // The range is sent as date strings from getDateStr, and siteKey is null when no store
            // is chosen.
            model.beginDate = getDateStr(currentDate.startDateLong)
            model.endDate = getDateStr(currentDate.endDateLong)
            model.siteKey = currentStore?.id
            getHeatMap(model)
        }
    }


}
