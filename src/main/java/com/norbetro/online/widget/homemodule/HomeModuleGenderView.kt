/*
 * Shows one dashboard module as a pie chart of grouped flow totals, by default grouped by gender,
 * with a matching legend and an empty state. Building the view inflates the layout, loads data at
 * once and wires the click handlers. refreshContent fetches and ranks rows on a background thread
 * through getFlowInfos, then builds legend, slice and color lists in the same order and draws them
 * on the UI thread. setModuleBean stores the module whose code is used by getModuleType and the
 * legend click.
 */
package com.norbetro.online.widget.homemodule

import android.app.Activity
import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout

import com.norbetro.online.R
import com.norbetro.online.retrofit.RetrofitManager
import com.norbetro.online.retrofit.model.CommonResp
import com.norbetro.online.retrofit.model.cusflow.CusFlowInfoModel
import com.norbetro.online.retrofit.model.cusflow.CusFlowUtil
import com.norbetro.online.retrofit.model.cusflow.CusQueryModel
import com.norbetro.online.retrofit.model.homepage.HomePageModuleModel
import com.norbetro.online.util.DateToolModel
import com.norbetro.online.util.kotDivideStr
import com.norbetro.online.util.moduleJump
import com.norbetro.online.util.widgetInflate
import com.norbetro.online.widget.chart.ChartLegendView.LegendModel
import com.norbetro.online.aachartcore.local.AAChartTools

import java.util.ArrayList
import java.util.Collections
import java.util.Comparator
import java.util.HashMap

import kotlinx.android.synthetic.main.home_module_gender.view.*

import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread

class HomeModuleGenderView(context: Context?, attrs: AttributeSet?) :
        LinearLayout(context, attrs), HomeModuleBase {

    constructor(context: Context?) : this(context, null)

    override fun getBaseView(): View {
        return this
    }

    override fun refreshContent() {
        // The network call in getFlowInfos is synchronous, so all data work stays off the UI
        // thread and only view updates run in uiThread.
        doAsync {
            val pipeDatas = getFlowInfos(queryDimention)

            val legendList = ArrayList<LegendModel>()
            val aaList = ArrayList<Array<Any>>()
            val colors = ArrayList<String>()
            var allDataZero = true
            // Rows whose description is empty are skipped entirely, so legendList, aaList and
            // colors stay index-aligned: slice i always gets colors[i] and matches legend entry i.
            pipeDatas?.forEach {
                val describ = CusFlowUtil.getDescribV2(context, it.name)
                if (!TextUtils.isEmpty(describ)) {
                    val legendModel = LegendModel()
                    // Legend text is the description, a full-width colon, then the total passed
                    // through kotDivideStr with divisor 1.0 and 0 as the last argument.
                    legendModel.legendStr = "$describ：${kotDivideStr(it.total, 1.0, 0)}"
                    legendModel.legendColor = CusFlowUtil.getAAchartColor(queryDimention, it.name)
                    legendList?.add(legendModel)
                    val array = ArrayList<Any>()
                    array.add(describ ?: "")
                    array.add(it.total)
                    // The flag stays true unless at least one kept row has a positive total, so a
                    // list of all-zero totals shows the empty view instead of a blank pie.
                    if (it.total > 0) allDataZero = false
                    colors.add(legendModel.legendColor)
                    aaList?.add(array.toTypedArray())
                }
            }

            uiThread {
                // Returning early leaves the previous legend and chart untouched behind the
                // visible empty view.
                if (aaList?.size == 0||allDataZero) {
                    no_content_view.visibility=View.VISIBLE
                    return@uiThread
                }
                no_content_view.visibility=View.GONE
                legend_view.setLegendList(legendList)
                chart_view.aa_drawChartWithChartOptions(AAChartTools.makePieOptions(aaList?.toTypedArray()
                        ?: arrayOf(), colors.toTypedArray()))
            }
        }
    }

    override fun getModuleType(): String {
        // Empty string until setModuleBean has been called.
        return moduleBean?.code ?: ""
    }


    private var moduleBean: HomePageModuleModel.HomePageModuleBean? = null


    /**
     * Returns this so callers can chain calls on the HomeModuleBase.
     */
    override fun setModuleBean(module: HomePageModuleModel.HomePageModuleBean): HomeModuleBase {
        moduleBean = module
        setTitle(module.name ?: "")
        return this
    }

    override fun setTitle(title: String) {
        module_name.text = title
    }


    /**
     * Passed to getFlowInfos as the grouping dimension and to getAAchartColor to pick slice
     * colors.
     */
    private var queryDimention = "GENDER"


    //当前上下文
    private var activContext: Activity? = null


    init {
        // Construction requires an Activity context; the cast throws for any other Context.
        activContext = context as Activity
        initView()
    }


    private fun initView() {
        // Must run before any synthetic view access below, since those views are looked up inside
        // the inflated layout.
        widgetInflate(R.layout.home_module_gender)
        no_content_view.setTxtVis(0x00ff0001)
        // Data is requested as soon as the view is built, before setModuleBean can have been
        // called.
        refreshContent()
        initListener()
    }

    private fun initListener() {
        legend_view.setLis(View.OnClickListener {
            activContext?.apply {
                // Jumps using the stored module code, or an empty string if none was set.
                moduleJump(moduleBean?.code ?: "")
            }
        })
        shadow_lay.setOnClickListener {
            activContext?.apply {
                moduleJump("GENDER_RATIO")
            }
        }
    }


    /**
     * 获取分组统计的列表
     */
    private fun getFlowInfos(dimension: String?, queryDimension: String? = null,
                             timeType: String? = null): List<CusFlowInfoModel> {

        val flowModel = CusQueryModel()

        val timeModel = DateToolModel.getDay(0)

        flowModel.dimension = dimension
        flowModel.startTime = timeModel.startDateLong.toString()
        flowModel.endTime = timeModel.samedayEndlLongDate.toString()
        flowModel.queryDimension = queryDimension
        flowModel.timeType = timeType
        val response = RetrofitManager.retrofitService.getFlowInfo(
                RetrofitManager.switchModelToBody(flowModel))
        var cusInfoResp: CommonResp<ArrayList<CusFlowInfoModel>> = CommonResp()
        try {
            // On any exception cusInfoResp stays a fresh CommonResp, so the method falls through
            // with whatever its data holds, or an empty list if that is null.
            val resp = response.execute()
            cusInfoResp = RetrofitManager.transFormer(resp)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        val flowData = cusInfoResp.data ?: emptyList<CusFlowInfoModel>()
        var sortMap = HashMap<String, Int>()
        // A dimension other than these three leaves sortMap empty, so no sort keys are assigned.
        when (dimension) {
            "GENDER" -> {
                sortMap = CusFlowUtil.genderRankMap
            }
            "TYPE" -> {
                sortMap = CusFlowUtil.typeRankMap
            }
            "AGE" -> {
                sortMap = CusFlowUtil.ageRankMap
            }
        }
        flowData?.forEach {
            // Rows whose name is missing from the rank map keep their existing localSortKey.
            if (sortMap?.containsKey(it.name) == true) {
                it.localSortKey = sortMap?.get(it.name) ?: 0
            }
        }
        // Sorts ascending by rank: if the map gives one name 1 and another 2, the rank-1 row comes
        // first in the chart and legend.
        Collections.sort(flowData, Comparator<CusFlowInfoModel> { t1, t2 ->
            t1.localSortKey.compareTo(t2.localSortKey)
        })
        return flowData
    }
}
