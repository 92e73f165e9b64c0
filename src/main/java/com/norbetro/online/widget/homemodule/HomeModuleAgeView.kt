/*
 * Shows today's age-group breakdown on the home page as a pie chart with a matching legend, or an
 * empty view when there is nothing to plot. Building the view inflates the layout, starts a load
 * and wires the click handlers. Each load queries the flow info on a background thread, sorts it
 * by a local rank and builds legend and pie data side by side. The views are then updated on the
 * UI thread. The module bean is set later and supplies the title and the legend's jump code.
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
import java.util.ArrayList
import java.util.Collections
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread

class HomeModuleAgeView : LinearLayout, HomeModuleBase
{
    private var activContext: Activity? = null

    private var moduleBean: HomePageModuleModel.HomePageModuleBean? = null
    // Empty until setModuleBean is called.
    override fun getModuleType(): String = moduleBean?.code ?: ""


    // The context must be an Activity, because the cast runs before anything else and the click
    // handlers jump through it.
    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs)
    {
        activContext = context as Activity
        initView()
    }

    constructor(context: Context?) : this(context, null)

    override fun getBaseView(): View = this
    override fun setModuleBean(module: HomePageModuleModel.HomePageModuleBean): HomeModuleBase
    {
        this.moduleBean = module
        setTitle(module.name ?: "")
        return this
    }

    override fun setTitle(title: String)
    {
        val moduleNameTxt = findViewById<TextView>(R.id.module_name)
        moduleNameTxt.text = title
    }

    //查询维度
    private var queryDimention = "AGE"

    private fun initView()
    {
        // Inflation must come first, because every findViewById in this class relies on the
        // inflated layout.
        widgetInflate(R.layout.home_module_age)
        val noContentView = findViewById<NoContentLoadView>(R.id.no_content_view)
        noContentView.setTxtVis(16711681)
        refreshContent()
        initListener()
    }

    private fun initListener()
    {
        // A legend tap jumps to the bean's code, which is empty if no bean has been set yet; a tap
        // on the shadow layout always jumps to "AGE_RATIO".
        findViewById<ChartLegendView>(R.id.legend_view).setLis(View.OnClickListener {
            activContext?.run {
                val accessCode = moduleBean?.code ?: ""
                moduleJump(accessCode)
            }
        })
        findViewById<ShadowLayout>(R.id.shadow_lay).setOnClickListener {
            activContext?.run {
                moduleJump("AGE_RATIO")
            }
        }
    }

    override fun refreshContent()
    {
        // getFlowInfos blocks on a network call, so it runs here off the main thread, and only the
        // uiThread block touches views.
        doAsync {
            val flowList = getFlowInfos(queryDimention)
            val dataList = mutableListOf<ChartLegendView.LegendModel>()

            val tmpArr = arrayListOf<Array<Any>>()
            val colorList = arrayListOf<Any>()//顺序整理颜色列表

            var isAllZero = true
            for (i in flowList.indices)
            {
                val flowBean = flowList[i]
                val descrip = CusFlowUtil.getDescribV2(context, flowBean.name)
                // Entries without a description are skipped for the legend, the pie and the
                // colours alike, which keeps the three lists index-aligned.
                if (TextUtils.isEmpty(descrip))
                {
                    continue
                }
                val model = ChartLegendView.LegendModel()
                // The label joins the description and the formatted total, so each legend row
                // reads as description followed by its total.
                model.legendStr = "$descrip：${kotDivideStr(flowBean.total, 1.0, 0)}"
                model.legendColor = CusFlowUtil.getAAchartColor(queryDimention, flowBean.name)
                dataList.add(model)

                val set = arrayListOf<Any>()


                //计算饼图
                set.add(descrip)//描述
                set.add(flowBean.total)//数据
                // isAllZero stays true unless some total is positive; for example, totals 0 and 0
                // leave it true and show the empty view.
                if (flowBean.total > 0)
                {
                    isAllZero = false
                }
                //设置颜色
                colorList.add(model.legendColor)
                tmpArr.add(set.toTypedArray())
            }
            uiThread {
                if (tmpArr.size == 0 || isAllZero)//无数据或全为零时显示空视图
                {
                    val noContentView = findViewById<NoContentLoadView>(R.id.no_content_view)
                    noContentView.visibility = View.VISIBLE
                }
                else
                {
                    val noContentView = findViewById<NoContentLoadView>(R.id.no_content_view)
                    noContentView.visibility = View.GONE
                    findViewById<ChartLegendView>(R.id.legend_view).setLegendList(dataList)
                    // The pie receives rows of [description, total] and a colour list in the same
                    // order, so row i is drawn in colour i.
                    val aaOptons = AAChartTools.makePieOptions(tmpArr.toTypedArray(), colorList.toTypedArray())
                    val chartView = findViewById<AAChartView>(R.id.chart_view)
                    chartView.aa_drawChartWithChartOptions(aaOptons)
                }
            }
        }
    }


    //获取数据并按排序键排序
    private fun getFlowInfos(
            dimension: String?,
            queryDimension: String? = null, timeType: String? = null)
            : List<CusFlowInfoModel>
    {
        val queryCon = CusQueryModel()
        // The query covers only the current day, from its start time to its end time.
        val curDay = DateToolModel.getDay(0)
        queryCon.dimension = dimension
        queryCon.startTime = curDay.startDateLong.toString()
        queryCon.endTime = curDay.samedayEndlLongDate.toString()
        queryCon.queryDimension = queryDimension
        queryCon.timeType = timeType

        val flowInfo = RetrofitManager
                .getRetrofitService()
                .getFlowInfo(RetrofitManager.switchModelToBody(queryCon))

        var resp: CommonResp<ArrayList<CusFlowInfoModel>>? = CommonResp<ArrayList<CusFlowInfoModel>>()
        try
        {
            // execute() is synchronous. If it throws, resp keeps its default instance, and a null
            // data becomes an empty list below.
            resp = RetrofitManager.transFormer(flowInfo.execute())
        } catch (e: Exception)
        {
            e.printStackTrace()
        }

        val tmpList: List<CusFlowInfoModel> = resp?.data ?: emptyList()
        var keyMap = hashMapOf<String, Int>()
        // Dimensions other than these three leave keyMap empty, so no sort keys change.
        when (dimension)
        {
            "AGE" -> keyMap = CusFlowUtil.ageRankMap
            "GENDER" -> keyMap = CusFlowUtil.genderRankMap
            "TYPE" -> keyMap = CusFlowUtil.typeRankMap
        }
        for (i in tmpList.indices)
        {
            val ccc = tmpList[i]
            if (keyMap.containsKey(ccc.name))
            {
                // Names missing from the rank map keep whatever localSortKey they already had.
                ccc.localSortKey = keyMap[ccc.name] ?: 0
            }
        }
        // This sorts in place by ascending rank, so keys 2, 0, 1 come back ordered 0, 1, 2. Equal
        // keys keep their response order because Collections.sort is stable.
        Collections.sort(tmpList) { o1, o2 -> (o1.localSortKey.compareTo(o2.localSortKey)) }
        return tmpList
    }
}
