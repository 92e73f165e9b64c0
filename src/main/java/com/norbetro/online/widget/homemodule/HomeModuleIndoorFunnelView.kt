/*
 * Shows a store's business funnel on the home page: people passing by, people entering, and either
 * POS trades or member and POS counts, plus legend entries for the conversion rates. The funnel is
 * filled from one of two data paths, chosen by login module flags and authority checks.
 * setModuleBean uses the same test to pick the title suffix (today or yesterday). The
 * standard/individual path fetches today's visit statistics on an anko background thread and hands
 * them to refreshLegendList. The accurate path loads business areas, takes the first group's id,
 * fetches yesterday's summary in a lifecycle coroutine and renders it with
 * refreshAccFlowFunnelView.
 */
package com.norbetro.online.widget.homemodule

import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.lifecycleScope

import com.norbetro.online.R
import com.norbetro.online.cusflow.model.query.QueryBase
import com.norbetro.online.cusflow.model.resp.StatisticsVisitedModel
import com.norbetro.online.data.DataManager
import com.norbetro.online.data.NativeTreeRequestParam
import com.norbetro.online.data.StoreAreaDataManager
import com.norbetro.online.model.pickerview.PickerDateBaseModel
import com.norbetro.online.retrofit.RetrofitManager
import com.norbetro.online.retrofit.api.CusFlowApi
import com.norbetro.online.retrofit.model.CommonResp
import com.norbetro.online.retrofit.model.homepage.HomePageModuleModel
import com.norbetro.online.util.DateToolModel
import com.norbetro.online.util.LoginHelper
import com.norbetro.online.util.formatNumWithDefault
import com.norbetro.online.util.moduleJump
import com.norbetro.online.util.setGone
import com.norbetro.online.util.widgetInflate
import com.norbetro.online.util.authority.AuthorityHelper
import com.norbetro.online.util.authority.AuthorityTypes
import com.norbetro.online.widget.ShadowLayout
import com.norbetro.online.widget.chart.ChartLegendView
import com.norbetro.online.widget.popup.TipPopupWindow

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread

/**
 * 商业漏斗(客流)
 */
class HomeModuleIndoorFunnelView : LinearLayout, HomeModuleBase {

    /**
     * Null until setModuleBean runs, so getModuleType and both click jumps fall back to an empty
     * code before then.
     */
    private var moduleBean: HomePageModuleModel.HomePageModuleBean? = null

    /**
     * The constructor context cast to Activity. It is the source for moduleJump and is checked
     * before the standard path updates the UI.
     */
    var activContext: Activity? = null
    /**
     * The cast throws if the view is created with a context that is not an Activity. initView then
     * inflates the layout and starts a data fetch before any module bean is set.
     */
    constructor(context: Context, attrs: AttributeSet? = null) : super(context, attrs){
        activContext = context as Activity
        initView()
    }

    override fun onStoreDeviceChange() {
        super.onStoreDeviceChange()
    }

    override fun getBaseView(): View {
        return this
    }

    /**
     * The standard/individual branch is tried first, so it wins when both tests pass. When neither
     * passes, nothing is fetched and the views keep their layout defaults.
     */
    override fun refreshContent() {
        if ((LoginHelper.getInstance().hasStandardFlowModule() || LoginHelper.getInstance().hasIndividualFlowModule())
                        && AuthorityHelper.checkAuthorities(listOf(
                                AuthorityTypes.standard_passenger_flow_detail_store,
                                AuthorityTypes.accurate_passenger_flow_detail_store,
                                AuthorityTypes.passenger_flow_detail_store))){//标准客流详情(门店)?精准(单店)?单店客流?
            getCusFlowVisited()
        }else if (LoginHelper.getInstance().hasAccurateFlowModule()
                && AuthorityHelper.checkAuthorities(listOf(
                        AuthorityTypes.storeFlowJz,
                        AuthorityTypes.storeFlowPt))) {//精准客流单店商业漏斗
            getAccFlowFunnel()
        }
    }

    override fun getModuleType(): String {
        return moduleBean?.code ?: ""
    }

    /**
     * Repeats refreshContent's test so the title matches the fetched range: "today" for the
     * standard path and "yesterday" for the accurate one. If neither test passes, the title is
     * left as it is. Returns this so calls can be chained.
     */
    override fun setModuleBean(module: HomePageModuleModel.HomePageModuleBean): HomeModuleBase {
        this.moduleBean = module

        if((LoginHelper.getInstance().hasStandardFlowModule() || LoginHelper.getInstance().hasIndividualFlowModule())
                && AuthorityHelper.checkAuthorities(listOf(
                        AuthorityTypes.standard_passenger_flow_detail_store,
                        AuthorityTypes.accurate_passenger_flow_detail_store,
                        AuthorityTypes.passenger_flow_detail_store))){//标准客流详情(门店)?精准(单店)?单店客流?
            setTitle(context.getString(R.string.str_business_funnel) + "(" + context.getString(R.string.today) + ")")
        }else if(LoginHelper.getInstance().hasAccurateFlowModule()
                && AuthorityHelper.checkAuthorities(listOf(
                        AuthorityTypes.storeFlowJz,
                        AuthorityTypes.storeFlowPt))){//精准客流单店商业漏斗
            setTitle(context.getString(R.string.str_business_funnel) + "(" + context.getString(R.string.str_yesterday) + ")")
        }
        return this
    }

    override fun setTitle(title: String) {
        findViewById<TextView>(R.id.home_module_title).text = title
    }

    private fun initView() {
        // Must run before every findViewById below, because the child views only exist after
        // inflation.
        widgetInflate(R.layout.home_module_indoor)

        // The label joins the two strings with "/".
        val s = context.getString(R.string.str_traffic_in) +"/"+ context.getString(R.string.str_custom_count_unit)
        findViewById<TextView>(R.id.tv_custom_count_label).text = s
        // Starts loading at construction time, so the first fetch runs while moduleBean is still
        // null.
        refreshContent()
        initListener()
    }

    private fun initListener() {
        // The legend and the whole card open the same module page, keyed by the module bean's
        // code.
        findViewById<ChartLegendView>(R.id.legend_view).setLis(object : View.OnClickListener{
            override fun onClick(v: View?) {
                activContext?.let {
                    it.moduleJump(moduleBean?.code ?: "")
                }

            }
        })
        findViewById<ShadowLayout>(R.id.shadow_lay).setOnClickListener(object : OnClickListener {
            override fun onClick(v: View?) {
                activContext?.let {
                    it.moduleJump(moduleBean?.code ?: "")
                }
            }
        })
        findViewById<ImageView>(R.id.home_module_title_tip).setOnClickListener(object : OnClickListener{
            override fun onClick(v: View?) {
                val tip1 = context.getString(R.string.str_tip_indoor_rate)
                val tip2 = context.getString(R.string.str_tip_conversion)

                // The popup gets its content first. The drop-down is posted so that it is placed
                // once the content has been measured.
                val pop = TipPopupWindow(context, this@HomeModuleIndoorFunnelView.findViewById(R.id.vp_re_lay))
                pop.show(tip1 + "\n" + tip2)
                this@HomeModuleIndoorFunnelView.findViewById<ImageView>(R.id.home_module_title_tip).post {
                    // The x offset centres the popup under the icon. For example, a popup 300 px
                    // wide under a 40 px icon gives -150 + 20 = -130.
                    pop.showAsDropDown(findViewById(R.id.home_module_title_tip), (0.5f * -pop.contentView.measuredWidth + 0.5f * findViewById<ImageView>(R.id.home_module_title_tip).width).toInt(), 0)
                }
            }
        })
    }

    /**
     * Renders the standard path. Null data shows zeros everywhere. The passing count and the
     * indoor rate use real values only when outdoorSupportAble is set. The trade count and the
     * conversion rate need posSupportAble_2.
     */
    internal fun refreshLegendList(data: StatisticsVisitedModel?) {
        findViewById<TextView>(R.id.tv_traffic_pass).text = if (DataManager.getInstance().outdoorSupportAble)
            // Count fields pass 1.0, no suffix, 0 places and "0" as the fallback. The rate legends
            // below pass 0.01, "%", 1 place and "0.0%".
            formatNumWithDefault(data?.outer ?: 0.0, 1.0, "", 0, "0")
        else
            "0"

        findViewById<TextView>(R.id.tv_custom_count).text = formatNumWithDefault(data?.inner ?: 0.0, 1.0, "", 0, "0")

        // The shared label view is relabelled by each path, so switching paths never leaves the
        // other path's label behind.
        findViewById<TextView>(R.id.tv_member_num_label).text = context.getString(R.string.sales_trade)
        findViewById<TextView>(R.id.tv_member_count).text = if (DataManager.getInstance().posSupportAble_2)
                    formatNumWithDefault(data?.posCount ?: 0.0, 1.0, "", 0, "0")
                else
                    "0"

        // This path passes false and the accurate path passes true, so the two paths set
        // pos_count_lay in opposite ways.
        setGone(findViewById<LinearLayout>(R.id.pos_count_lay), false)
        // Two legend entries without dots, in order: indoor rate, then conversion rate.
        val list = ArrayList<ChartLegendView.LegendModel>()
        val indoorRate = ChartLegendView.LegendModel()
        val transformRate = ChartLegendView.LegendModel()
        indoorRate.showDotView = false
        transformRate.showDotView = false
        indoorRate.legendStr = if (DataManager.getInstance().outdoorSupportAble)
            findStrByResId(R.string.indoor_rate_str) + ":" + formatNumWithDefault(data?.inDoorRate ?: 0.0, 0.01, "%", 1, "0.0%")
        else
            findStrByResId(R.string.indoor_rate_str) + ":0.0%"
        transformRate.legendStr = if (DataManager.getInstance().posSupportAble_2)
            findStrByResId(R.string.str_conversion_rate) + ":" + formatNumWithDefault(data?.clinchRate ?: 0.0, 0.01, "%", 1, "0.0%")
        else
            findStrByResId(R.string.str_conversion_rate) + ":0.0%"

        list.add(indoorRate)
        list.add(transformRate)

        findViewById<ChartLegendView>(R.id.legend_view).setLegendList(list)
    }

    private fun findStrByResId(resID: Int) : String {
        return resources.getString(resID)
    }

    /**
     * Renders the accurate path from a map keyed by metric name. A null map or a missing key shows
     * 0. Three legend entries are built here, one more than in refreshLegendList, for the member
     * rate.
     */
    internal fun refreshAccFlowFunnelView(dataMap: Map<String, Float>?) {
        findViewById<TextView>(R.id.tv_member_num_label).text = context.getString(R.string.str_member_count_unit)
        setGone(findViewById<LinearLayout>(R.id.pos_count_lay), true)

        // The let/run chain only supplies 0.0 when the map or the key is missing.
        findViewById<TextView>(R.id.tv_traffic_pass).text = formatNumWithDefault(dataMap?.get("totalPassTimes")?.toDouble()?.let { it } ?: run {0.0}, 1.0, "", 0, "0")

        findViewById<TextView>(R.id.tv_custom_count).text = formatNumWithDefault(dataMap?.get("customerPersonNum")?.toDouble()?.let { it } ?: run {0.0}, 1.0, "", 0, "0")

        findViewById<TextView>(R.id.tv_member_count).text = formatNumWithDefault(dataMap?.get("memberNum")?.toDouble()?.let { it } ?: run {0.0}, 1.0, "", 0, "0")

        findViewById<TextView>(R.id.tv_pos_count).text = formatNumWithDefault(dataMap?.get("posTrade")?.toDouble()?.let { it } ?: run {0.0}, 1.0, "", 0, "0")

        val list = ArrayList<ChartLegendView.LegendModel>()
        val indoorRate = ChartLegendView.LegendModel()
        val transformRate = ChartLegendView.LegendModel()
        val memberRate = ChartLegendView.LegendModel()
        indoorRate.showDotView = false
        transformRate.showDotView = false
        memberRate.showDotView = false

        val indoorConversionsRate = dataMap?.get("indoorConversionsRate")//进店率
        val tradeConversionsRate = dataMap?.get("tradeConversionsRate")//转化率
        val memberAddConversionsRate = dataMap?.get("memberAddConversionsRate")//入会率

        // A missing rate gets the fixed text "0.0%" without calling the formatter. The same
        // applies to the two rates below.
        indoorRate.legendStr = if (indoorConversionsRate == null)
            findStrByResId(R.string.indoor_rate_str) + ":" + "0.0%"
        else
            findStrByResId(R.string.indoor_rate_str) + ":" + formatNumWithDefault(indoorConversionsRate?.toDouble(), 0.01 , "%", 1, "0.0%")

        transformRate.legendStr = if (tradeConversionsRate == null)
            findStrByResId(R.string.str_conversion_rate) + ":" + "0.0%"
        else
            findStrByResId(R.string.str_conversion_rate) + ":" + formatNumWithDefault(tradeConversionsRate?.toDouble(), 0.01, "%", 1, "0.0%")

        memberRate.legendStr = if (memberAddConversionsRate == null)
            findStrByResId(R.string.str_member_rate) + ":" + "0.0%"
        else
            findStrByResId(R.string.str_member_rate) + ":" + formatNumWithDefault(memberAddConversionsRate?.toDouble(), 0.01, "%", 1, "0.0%")

        list.add(indoorRate)
        list.add(transformRate)
        list.add(memberRate)

        findViewById<ChartLegendView>(R.id.legend_view).setLegendList(list)

    }

    /**
     * Queries from the start of today (day offset 0) to the end of the same day, matching the
     * "today" title.
     */
    private fun getCusFlowVisited() {
        val day = DateToolModel.getDay(0)
        val base = QueryBase()
        base.startTime = day.startDateLong
        base.endTime = day.getSamedayEndlLongDate()

        val service = RetrofitManager.getRetrofitService()

        // Starts as a fresh response so that, if the call throws, the UI block still runs and
        // takes the null branch when that response is not succeeded or has no data.
        var result: CommonResp<StatisticsVisitedModel> = CommonResp<StatisticsVisitedModel>()
        doAsync {
            val call = service.getCusFlowVisited(RetrofitManager.switchModelToBody(base))
            try {
                // execute() is blocking, which is why this call sits inside doAsync rather than on
                // the main thread.
                val response = call.execute()
                result = RetrofitManager.transFormer(response)
            }catch (e: Exception){
                e.printStackTrace()
            }

            uiThread {
                if (activContext != null){
                    val respData = result.data
                    // A failed response or an empty body both reset the views to zeros through
                    // refreshLegendList(null).
                    if (result.isSucceed() && respData != null) {
                        refreshLegendList(respData)
                    }else{
                        refreshLegendList(null)
                    }
                }
            }
        }
    }

    /**精准客流概览: 获取经营数据(单店商业漏斗)*/
    private fun getAccFlowFunnel() {

        // The context must be a FragmentActivity. The launched work is tied to its lifecycle and
        // stops when it is destroyed.
        val lifecycleScope = (context as FragmentActivity).lifecycleScope

        lifecycleScope.launch {
            // The same param object drives the preparation and, through paramKey, the lookup of
            // the prepared area list.
            val param = NativeTreeRequestParam(false, false, listOf(252))
            // Area preparation runs on the IO dispatcher. The list is read only after it returns,
            // back on the coroutine's main context.
            withContext(Dispatchers.IO){
                StoreAreaDataManager.prepareAccFlowBusinessAreaData(param)
            }
            val originMap = StoreAreaDataManager.getAreaList(param.paramKey)

            if (originMap.isNotEmpty()) {

                // 经营数据(单店商业漏斗): 用第一个分组的id查询
                val oneLevelGroupId = originMap.getOrNull(0)?.id
                // If the first group has no id, no request is made and the views keep their
                // current values. An empty list renders zeros instead.
                oneLevelGroupId?.also { getAccFlowFunnelInternal(oneLevelGroupId) }

            } else {
                refreshAccFlowFunnelView(null)
            }
        }
    }

    /**精准客流概览: 获取经营数据(单店商业漏斗)*/
    private fun getAccFlowFunnelInternal(selectedGroupId: String) {

        val lifecycleScope = (context as FragmentActivity).lifecycleScope

        lifecycleScope.launch {
            // Requests yesterday's range at DAY granularity for the selected group, with no store
            // scope passed.
            val resp = withContext(Dispatchers.IO){
                val yesterday = PickerDateBaseModel.getYesterday()
                CusFlowApi.getAccFlowFunnelSummary(
                    yesterday.startDateLong,
                    yesterday.endDateLong,
                    "DAY",// 查询维度
                    "BM00019",// 报表维度(单店)
                    selectedGroupId,// 业务大区
                    null,// 门店范围
                )
            }

            // A null response or a failed one renders zeros through
            // refreshAccFlowFunnelView(null).
            if(resp != null && resp.isSucceed()) {
                refreshAccFlowFunnelView(resp.data)
            } else {
                refreshAccFlowFunnelView(null)
            }
        }
    }

}
