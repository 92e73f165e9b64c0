/*
 * A home-screen card that loads today's flow breakdown on a background thread and shows it as a
 * pie chart with a matching legend. If there is nothing to chart, it shows a no-content view
 * instead. The constructor inflates the layout, runs the first refreshContent and then wires the
 * click listeners. getFlowInfos builds a single-day query, runs the call synchronously and sorts
 * the entries by a rank table chosen by dimension. The context passed in must be an Activity.
 */
package com.norbetro.online.widget.homemodule

import android.app.Activity
import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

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
import com.norbetro.online.widget.NoContentLoadView
import com.norbetro.online.widget.ShadowLayout
import com.norbetro.online.widget.chart.ChartLegendView
import com.norbetro.online.aachartcore.AAChartConfiger.AAChartView
import com.norbetro.online.aachartcore.local.AAChartTools

import java.util.Collections

import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread

class HomeModuleFlowRatioView : LinearLayout, HomeModuleBase {


    /**
     * Set by the constructor's cast and read only by the click listeners to start navigation.
     */
    private var activContext: Activity? = null
    private var moduleBean: HomePageModuleModel.HomePageModuleBean? = null
    /**
     * Used both as the query dimension and as the key for slice colours; "TYPE" selects
     * typeRankMap for sorting.
     */
    internal var queryDimention = "TYPE"
    /**
     * Returned by getModuleType and replaced by the module's code in setModuleBean.
     */
    private var moduleType = "TASK"

    override fun getBaseView(): View = this


    /**
     * Fetching and list building run off the main thread, and views are touched only inside
     * uiThread.
     */
    override fun refreshContent() {
        doAsync {
            val toDealList = getFlowInfos(queryDimention)
            val legendArr = arrayListOf<ChartLegendView.LegendModel>()
            val theAAChartValues = arrayListOf<Array<Any?>>()
            val theAAChartColors = arrayListOf<Any>()
            //FIXME: 所有数据都为0 则 饼图不显示
            var isDataAllZero: Boolean = true
            // The flag stays true unless at least one kept entry has a total above zero.
            toDealList.forEach {

                val reVal = CusFlowUtil.getDescribV2(context, it.name)

                // Skipped entries add nothing to the legend, colours or values, so those three
                // lists stay index-aligned.
                if (TextUtils.isEmpty(reVal)) return@forEach//不是想要的数据不遍历
                val innerModel = ChartLegendView.LegendModel()
                innerModel.legendStr = reVal + "：" + (it.total.kotDivideStr(1.0, 0))

                innerModel.legendColor =  CusFlowUtil.getAAchartColor(queryDimention,it.name)
                legendArr.add(innerModel)


                // Each slice is a pair of label and raw total, and its colour sits at the same
                // index in theAAChartColors.
                val currentDeviceData = arrayListOf<Any?>(reVal, it.total)
                if (it.total > 0) isDataAllZero = false
                theAAChartColors.add(innerModel.legendColor)
                theAAChartValues.add(currentDeviceData.toTypedArray())
            }

            uiThread {
                //没数据显示不同内容
                if (theAAChartValues.size != 0 && !isDataAllZero) {
                    findViewById<NoContentLoadView>(R.id.no_content_view).visibility = View.GONE
                    findViewById<ChartLegendView>(R.id.legend_view).setLegendList(legendArr)
                    findViewById<AAChartView>(R.id.chart_view).aa_drawChartWithChartOptions(
                            AAChartTools.makePieOptions(theAAChartValues.toTypedArray(), theAAChartColors.toTypedArray())
                    )
                } else {
                    findViewById<NoContentLoadView>(R.id.no_content_view).visibility = View.VISIBLE
                }


            }
        }


    }

    override fun getModuleType(): String {
        return moduleType
    }


    override fun setModuleBean(module: HomePageModuleModel.HomePageModuleBean): HomeModuleBase {
        this.moduleBean = module
        // A null code is stored as an empty string, which then becomes the legend's jump target.
        moduleType = module.code ?: ""
        setTitle(module.name ?: "")
        return this
    }

    override fun setTitle(title: String) {
        val nameTx = findViewById<TextView>(R.id.module_name)
        nameTx.text = title
    }

    constructor(context: Context) : this(context, null)
    /**
     * The cast throws ClassCastException for any non-Activity context.
     */
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        activContext = context as Activity
        initView()
    }

    private fun initView() {
        // Inflating has to come first, because initListener and setTitle look up views in this
        // layout.
        widgetInflate(R.layout.home_module_flow_ratio)
        findViewById<NoContentLoadView>(R.id.no_content_view).setTxtVis(0x00ff0001)
        // This runs during construction, before setModuleBean, so moduleBean is still null here.
        refreshContent()
        initListener()

    }

    override fun onStoreDeviceChange() {
        super.onStoreDeviceChange()
    }


    private fun initListener() {
        findViewById<ChartLegendView>(R.id.legend_view).setLis(View.OnClickListener {
            // A legend tap follows the module's own code, while a tap on the card goes to the
            // fixed "FLOW_RATIO" target.
            activContext?.moduleJump(moduleBean?.code ?: "")
        })
        findViewById<ShadowLayout>(R.id.shadow_lay).setOnClickListener {
            activContext?.moduleJump("FLOW_RATIO")
        }
    }

    /**
     * The only caller passes just dimension, so queryDimension and timeType are sent as null.
     */
    private fun getFlowInfos(dimension: String?, queryDimension: String? = null, timeType: String? = null): MutableList<CusFlowInfoModel> {
        val cusQuery = CusQueryModel()
        val curDay = DateToolModel.getDay(0)
        cusQuery.dimension = dimension
        cusQuery.startTime = curDay.startDateLong.toString()
        cusQuery.endTime = curDay.samedayEndlLongDate.toString()
        cusQuery.queryDimension = queryDimension
        cusQuery.timeType = timeType
        val getCall = RetrofitManager.getRetrofitService().getFlowInfo(RetrofitManager.switchModelToBody(cusQuery))
        // If execute or transFormer throws, this empty response stays, its data is null and an
        // empty list is returned.
        var result = CommonResp<ArrayList<CusFlowInfoModel>>()
        try {
            result = RetrofitManager.transFormer(getCall.execute())
        } catch (e: Exception) {
            e.printStackTrace()
        }

        val rawFlowInfo: MutableList<CusFlowInfoModel> = result.data ?: mutableListOf()
        //按维度的排序表设置排序值
        var map = hashMapOf<String, Int>()
        // For any other dimension the map stays empty, so no sort key is changed.
        when (dimension) {
            "AGE" -> {
                map = CusFlowUtil.ageRankMap
            }
            "TYPE" -> {
                map = CusFlowUtil.typeRankMap
            }
            "GENDER" -> {
                map = CusFlowUtil.genderRankMap
            }
        }
        rawFlowInfo.forEach {
            // Names missing from the rank table keep whatever localSortKey they already had.
            if (map.containsKey(it.name)) {
                it.localSortKey = map[it.name] ?: 0

            }
        }
        // The sort is ascending by key, and Collections.sort is stable, so entries with equal keys
        // keep their server order.
        Collections.sort(rawFlowInfo) { o1: CusFlowInfoModel, o2: CusFlowInfoModel ->
            o1.localSortKey.compareTo(o2.localSortKey)
        }

        return rawFlowInfo

    }


}
