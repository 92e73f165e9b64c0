/*
 * Shows an area heat map for the chosen store and date range in a WebView, with tabs that switch
 * between attendance and average attention time. HotSpotBase supplies the filter hooks, the
 * current store and the date range. onDataReady, onStoreChoose, onDateChange and a tab change each
 * call requestHeatMapUrl, which builds a HeatMapParamModel and passes it to getHeatMap. The
 * resulting URL comes back through onHeatMapUrlGet and is loaded into the WebView.
 */
package com.norbetro.online.activity.hotspot

import android.text.TextUtils
import android.view.ViewGroup
import com.google.android.material.tabs.TabLayout
import com.norbetro.online.R
import com.norbetro.online.constant.AuthModules
import com.norbetro.online.model.common.CommonListNode
import com.norbetro.online.model.heatmap.AttenAttribute
import com.norbetro.online.model.heatmap.HeatMapParamModel
import com.norbetro.online.model.heatmap.HeatMapUrlType
import com.norbetro.online.model.heatmap.InterfaceType
import com.norbetro.online.util.px2dip
import com.norbetro.online.util.setGone
import kotlinx.android.synthetic.main.hotspot_area.*

/**
 * 区域热点分析
 */
class HotSpotAreaActivity : HotSpotBase() {

    // Holds the selected tab's metric. It starts as TYPE_FLOW to match the first tab added, and it
    // chooses the attenAttribute sent with each request.
    private var mType = HeatMapType.TYPE_FLOW
    override fun getFilterGroup(): ViewGroup {
        return filter_vp
    }

    override fun getCabList(): ArrayList<Int> {
        return arrayListOf(131072)
    }

    override fun loadMainView() {
        setContentView(R.layout.hotspot_area)
        // Each tab carries its HeatMapType as its tag, which onTabSelected reads back to set
        // mType.
        tab_lay.addTab(tab_lay.newTab().setTag(HeatMapType.TYPE_FLOW).setText(R.string.str_region_attendance))
        tab_lay.addTab(tab_lay.newTab().setTag(HeatMapType.TYPE_TIME).setText(R.string.str_avg_attention_time))
        heat_map_web_view.settings.apply {
            // JavaScript and DOM storage are turned on for the heat-map page loaded into this
            // view.
            domStorageEnabled = true
            javaScriptEnabled = true
            // 设置可以支持缩放
            setSupportZoom(true)
            // 设置出现缩放工具
            builtInZoomControls = true
            // 不显示屏幕上的缩放控件
            displayZoomControls = false
        }

        no_content_view.initNocentView()
    }

    override fun onDataReady() {
        super.onDataReady()

        // The first request is made before the listener is attached, so the initial TYPE_FLOW map
        // does not wait for a tab event.
        requestHeatMapUrl()

        tab_lay.addOnTabSelectedListener(object : TabLayout.BaseOnTabSelectedListener<TabLayout.Tab> {
            override fun onTabSelected(p0: TabLayout.Tab?) {
                if (p0?.tag is HeatMapType) {
                    mType = p0?.tag as HeatMapType
                    requestHeatMapUrl()
                }
            }

            override fun onTabReselected(p0: TabLayout.Tab?) {
            }

            override fun onTabUnselected(p0: TabLayout.Tab?) {
            }

        })
    }


    override fun onStoreChoose(node: CommonListNode) {
        requestHeatMapUrl()
    }


    override fun onDateChange() {
        requestHeatMapUrl()
    }

    override fun onHeatMapUrlGet(urlStr: String?) {
        // A null URL is loaded as an empty string. TextUtils.isEmpty is true for null and ""
        // alike, and that flag is passed to setGone on the no-content view.
        heat_map_web_view.loadUrl(urlStr ?: "")
        no_content_view.setGone(TextUtils.isEmpty(urlStr))
    }

    // Passed to HotSpotBase as the list of authorisation module names for the filter.
    override fun getFilterAuthModules(): List<String> = listOf(AuthModules.HOTS_ANALYSIS.name)

    private fun requestHeatMapUrl() {
        // Posting onto the WebView's message queue defers the work until pending layout has run,
        // so bottom_lay's width and height are read from the laid-out view.
        heat_map_web_view.post({
            val paramModel = HeatMapParamModel()
            paramModel.urlType = HeatMapUrlType.AREA.urlType
            paramModel.lang = this@HotSpotAreaActivity.getString(R.string.yd_language_type_short)
            paramModel.type = InterfaceType.NORBETRO_USING.type
            // Both sizes subtract 20 from the px2dip result and keep 70 percent. For example, if
            // px2dip gives 360, then (360 - 20) * 0.7 = 238.0, which is sent as "238".
            paramModel.width = ((px2dip(bottom_lay.width.toFloat()) - 20) * 0.7).toInt().toString()
            paramModel.height = ((px2dip(bottom_lay.height.toFloat()) - 20) * 0.7).toInt().toString()
            paramModel.beginDate = getDateStr(currentDate.startDateLong)
            paramModel.endDate = getDateStr(currentDate.endDateLong)
            // siteKey is null while no store has been chosen.
            paramModel.siteKey = currentStore?.id
            if (mType == HeatMapType.TYPE_FLOW) {
                paramModel.attenAttribute = AttenAttribute.FLOW.type
            } else {
                paramModel.attenAttribute = AttenAttribute.AVG_TIME.type
            }
            getHeatMap(paramModel)
        })
    }

    private enum class HeatMapType {
        TYPE_FLOW,
        TYPE_TIME
    }
}
