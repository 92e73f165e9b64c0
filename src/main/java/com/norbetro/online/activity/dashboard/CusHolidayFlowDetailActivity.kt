/*
 * Shows a holiday's customer-flow detail: a summary table of totals and averages, and a line chart
 * of daily counts for this year and the year before. The intent supplies the holiday item, date
 * range, group, store and a capability code. loadData starts two coroutines: one fetches the table
 * averages, the other fetches the chart series. Each one does its blocking Retrofit call on
 * Dispatchers.IO and then updates the views on the main thread. They share refreshCount, so the
 * wait dialog closes only after both have finished, whether they succeed or fail.
 */
package com.norbetro.online.activity.dashboard

import android.os.Bundle
import android.text.TextUtils
import android.widget.FrameLayout
import androidx.lifecycle.lifecycleScope
import com.norbetro.online.R
import com.norbetro.online.aachartcore.AAChartConfiger.AAChartView
import com.norbetro.online.aachartcore.AAChartConfiger.AASeriesElement
import com.norbetro.online.aachartcore.AAOptionsModel.AAZonesElement
import com.norbetro.online.aachartcore.local.AAChartTools
import com.norbetro.online.adapter.CustomTablePanelAdapter
import com.norbetro.online.base.BaseAppCompatActivity
import com.norbetro.online.model.pickerview.PickerDateBaseModel
import com.norbetro.online.retrofit.RetrofitManager
import com.norbetro.online.retrofit.model.CommonResp
import com.norbetro.online.retrofit.model.cusflow.HolidayFlowCompareItem
import com.norbetro.online.retrofit.model.cusflow.HolidayFlowItem
import com.norbetro.online.retrofit.model.cusflow.HolidayFlowTendencyModel
import com.norbetro.online.util.koToast
import com.norbetro.online.util.setGone
import com.norbetro.online.util.stringToLong
import com.norbetro.online.util.stringToString
import com.norbetro.online.widget.NoContentLoadView
import kotlinx.android.synthetic.main.activity_cusholidayflowdetail.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * 客流假日流量详细页面
 */
class CusHolidayFlowDetailActivity : BaseAppCompatActivity() {
    //假日流量趋势图表
    private var aachartView: AAChartView? = null
    /**
     * Column headers for the table (name, accumulated, average), built in initData before the
     * adapter is created.
     */
    private lateinit var titleList: List<String>
    /**
     * Flat list of table cells read row by row, three per row; refreshTableView clears it and
     * refills it.
     */
    private val dataList = arrayListOf<String>() //需要显示的数据列表
    private lateinit var adapter: CustomTablePanelAdapter
    internal var selectedGroupId: String? = null
    internal var selectedStoreId: String? = null
    internal lateinit var holidayFlowItem: HolidayFlowCompareItem
    /**
     * Capability code from the intent; it selects the page name, which chart request is made and
     * the flowType sent through flowTypeMap.
     */
    internal var capabilities = 8
    internal lateinit var currentDate: PickerDateBaseModel
    internal lateinit var flowTypeMap: Map<Int, String>
    /**
     * Number of requests still pending in one loadData round; it is reset to 2 there and counted
     * down by checkRefreshComplete.
     */
    private var refreshCount = 2

    /**
     * Order matters: initView reads holidayFlowItem and titleList, which initData sets, and
     * loadData needs the adapter and intent values to be ready.
     */
    override fun setUpViewAndData(savedInstanceState: Bundle?) {
        setContentView(R.layout.activity_cusholidayflowdetail)
        initData()
        initView()
        loadData()
    }

    /**
     * Codes without their own branch get the same name as 261.
     */
    override fun getPageName() :String{
        return when (capabilities) {
            261 -> "CusHolidayFlowDetailActivity_ACC_FLOW_HEAT"
            8 -> "CusHolidayFlowDetailActivity_FLOW"
            32 -> "CusHolidayFlowDetailActivity_ACCURATE"
            else -> "CusHolidayFlowDetailActivity_ACC_FLOW_HEAT"
        }
    }

    /**
     * 初始化数据
     */
    private fun initData() {
        // The spread into listOf produces a fixed three-column header, matching the three cells
        // each row adds in refreshTableView.
        titleList = listOf(
            *arrayOf(
                getString(R.string.str_holiday_name),
                getString(R.string.str_accumulate),
                getString(R.string.str_average)
            )
        )
        // Both casts are non-null, so the caller must put KEY_DATE and holidayFlowItem into the
        // intent as serializable extras.
        currentDate = intent.getSerializableExtra("KEY_DATE") as PickerDateBaseModel
        selectedGroupId = intent.getStringExtra("KEY_GROUP_ID")
        selectedStoreId = intent.getStringExtra("KEY_STORE_ID")
        capabilities = intent.getIntExtra("capabilities", 8)
        holidayFlowItem = intent.getSerializableExtra("holidayFlowItem") as HolidayFlowCompareItem
        // Turns the capability code into the flowType string for the table request; codes not in
        // the map fall back to STD at the call site.
        flowTypeMap = mapOf(
            8 to "STD",
            32 to "IND",
            261 to "ACC"
        )
    }

    /**
     * 初始化标题和表格的view
     */
    private fun initView() {
        top_bar.setTitle(holidayFlowItem.holidayFlowYear?.showName ?: "")
        // Builds "showName start~end", with both yyyyMMdd dates reformatted through the
        // year-month-day pattern resource; if holidayFlowYear is null the result is empty.
        val title = holidayFlowItem.holidayFlowYear?.let { holidayFlowYear ->
            "${holidayFlowYear.showName} " +
                    "${stringToString(holidayFlowYear.holidayStartDate ?: "",
                        "yyyyMMdd", getString(R.string.str_formatter_year_month_day))}~" +
                    "${stringToString(holidayFlowYear.holidayEndDate ?: "",
                        "yyyyMMdd", getString(R.string.str_formatter_year_month_day))}"
        } ?: ""
        tv_title.text = title
        // dataList is empty at this point; refreshTableView fills it later and calls
        // notifyDataSetChanged on the panel.
        adapter = CustomTablePanelAdapter(titleList, dataList, 1, 180f, 50f)
        sp_details.setPanelAdapter(adapter)
    }

    /**
     * 刷新表格数据
     */
    internal fun refreshTableView(data: Map<String, Long>?) {
        dataList.clear()
        val avgWeekFlog = HolidayFlowItem().apply {
            showName = getString(R.string.str_week_day)
            sumIndoorCount = data?.get("workdayFlow")
            avgIndoorCount = data?.get("workdayFlowAvg")
        }
        val avgWeekendFlog = HolidayFlowItem().apply {
            showName = getString(R.string.str_week_end)
            sumIndoorCount = data?.get("weekendFlow")
            avgIndoorCount = data?.get("weekendFlowAvg")
        }
        listOf(
            holidayFlowItem.holidayFlowYear,
            holidayFlowItem.holidayFlowLastYear,
            avgWeekFlog,
            avgWeekendFlog
        ).forEach { dataItem ->
            dataList.add(dataItem?.showName ?: "--")
            dataList.add(dataItem?.sumIndoorCount?.toString() ?: "--")
            dataList.add(dataItem?.avgIndoorCount?.toString() ?: "--")
        }
        sp_details.notifyDataSetChanged()
    }

    /**
     * 刷新图表数据
     */
    internal fun refreshChartView(data: HolidayFlowTendencyModel?) {
        // The legend's visibility follows whether the current series has any entries.
        legend_lay.setGone(!data?.current.isNullOrEmpty())
        // With no current data, the chart is replaced by a full-size empty-content view.
        // aachartView is nulled so that the next refresh with data builds a new chart.
        if (data?.current.isNullOrEmpty()) {
            aa_chart_lay.removeAllViews()
            aachartView = null
            val noContentLoadView = NoContentLoadView(this)
            noContentLoadView.layoutParams =
                FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT
                )
            noContentLoadView.initNocentView()
            aa_chart_lay.addView(noContentLoadView)
            return
        }
        // A chart view that already exists is reused and only redrawn.
        if (aachartView == null) {
            aa_chart_lay.removeAllViews()
            aachartView =
                AAChartView(this@CusHolidayFlowDetailActivity)
            aa_chart_lay?.addView(aachartView)
        }
        val xList = arrayListOf<String>()
        val curIndoorCountList = arrayListOf<Double?>()
        val labelList = arrayListOf<ArrayList<String>>()
        val curDateList = arrayListOf<String>()
        val formatDateCur: (String) -> String = {
            stringToString(
                it,
                "yyyyMMdd", "yyyy-MM-dd"
            )
        }
        // Each current entry adds its start date, reformatted from yyyyMMdd to yyyy-MM-dd, both to
        // the x axis and to the first label list. Its indoorCount is stored as a Double, and a
        // null count stays null.
        data?.current?.map {
            formatDateCur(it.holidayStartDate ?: "").apply {
                xList.add(this)
                curDateList.add(this)
            }
            curIndoorCountList.add(it.indoorCount?.toDouble())
        }
        val beforeDateList = arrayListOf<String>()
        val beforeIndoorCountList = arrayListOf<Double?>()
        val formatDateBefore: (String) -> String = {
            stringToString(
                it,
                "yyyyMMdd", "yyyy-MM-dd"
            )
        }
        data?.before?.let {
            // Entries from the previous year are matched to current entries by index, and only the
            // first curDateList.size of them are read. An index past the end of before gets a "--"
            // label and no count, so beforeIndoorCountList can end up shorter than beforeDateList.
            for (i in 0 until curDateList.size) {
                if (i < it.size) {
                    formatDateBefore(it[i].holidayStartDate ?: "").apply {
                        beforeDateList.add(this)
                    }
                    beforeIndoorCountList.add(it[i].indoorCount?.toDouble())
                } else beforeDateList.add("--")
            }
        }
        // labelList holds the current dates first and the previous dates second, in the same order
        // as the series are added below.
        labelList.add(curDateList)
        labelList.add(beforeDateList)
        val labelModelList = arrayListOf<AASeriesElement>()
        // Zones along x colour the series. With 21 points, x below 7 uses the series colour, x
        // from 7 up to 13 (21 - 8) uses the red, and the rest uses the series colour again. The 7
        // matches the seven days fetched before the holiday.
        if (curIndoorCountList.isNotEmpty())
            labelModelList.add(
                AAChartTools.packElementsWithNull(
                    "curHoliday",
                    "#2E89FA", curIndoorCountList
                ).zoneAxis("x").zones(
                    listOf(
                        AAZonesElement().value(7).color("#2E89FA"),
                        AAZonesElement().value(curIndoorCountList.size - 8)
                            .color("#FE576A"),
                        AAZonesElement().color("#2E89FA")
                    ).toTypedArray()
                )
            )
        // The previous-year series is added only when at least one count was matched, and its
        // zones use the same boundaries worked out from its own size.
        if (beforeIndoorCountList.isNotEmpty())
            labelModelList.add(
                AAChartTools.packElementsWithNull(
                    "lastHoliday",
                    "#2CCAB9", beforeIndoorCountList
                ).zoneAxis("x").zones(
                    listOf(
                        AAZonesElement().value(7).color("#2CCAB9"),
                        AAZonesElement().value(beforeIndoorCountList.size - 8)
                            .color("#FE576A"),
                        AAZonesElement().color("#2CCAB9")
                    ).toTypedArray()
                )
            )
        val aaOptionsModel = AAChartTools.makeDefaultLineOptions(
            xList,
            labelModelList
        )
        // The legend built into the chart is turned off; legend_lay is used instead.
        aaOptionsModel.legend.enabled(false)
        AAChartTools.makeTooltipSimple(aaOptionsModel, labelModelList.size, labelList)
        aachartView?.aa_drawChartWithChartOptions(aaOptionsModel)
        // The range label shows the first date with the year-month-day pattern and the last date
        // with the month-day pattern.
        cur_label_lay.setGone(curDateList.isNotEmpty())
        if (curDateList.isNotEmpty()) {
            tv_cur_time.text =
                stringToString(
                    curDateList[0],
                    "yyyy-MM-dd", getString(R.string.str_formatter_year_month_day)
                ) + "~" +
                        stringToString(
                            curDateList[curDateList.size - 1],
                            "yyyy-MM-dd", getString(R.string.str_formatter_month_day)
                        )
        }
        last_label_lay.setGone(beforeDateList.isNotEmpty())
        if (beforeDateList.isNotEmpty()) {
            tv_last_time.text =
                stringToString(
                    beforeDateList[0],
                    "yyyy-MM-dd", getString(R.string.str_formatter_year_month_day)
                ) + "~" +
                        stringToString(
                            beforeDateList[beforeDateList.size - 1],
                            "yyyy-MM-dd", getString(R.string.str_formatter_month_day)
                        )
        }
    }

    /**
     * 刷新完成
     */
    internal fun checkRefreshComplete() {
        // Each of the two requests calls this once, on success or on failure. Because
        // lifecycleScope resumes on the main thread, the decrements never overlap.
        refreshCount--
        if (refreshCount <= 0)
            cancleDialog()
    }

    /**
     * fetch data
     */
    private fun loadData() {
        // refreshCount must be set back to 2 before either coroutine can finish, or the dialog
        // could close after the first response.
        showWaitDialog()
        refreshCount = 2
        refreshTableData()
        // Only 261 uses the ACC chart request; every other code uses the customer-flow request.
        when (capabilities) {
            32 -> refreshCusData()
            261 -> refreshAccData()
            8 -> refreshCusData()
            else -> refreshCusData()
        }
    }

    /**
     * 获取列表数据
     */
    private fun refreshTableData() {
        lifecycleScope.launch {
            val resp = withContext(Dispatchers.IO) {
                // The holiday's yyyyMMdd start and end dates are parsed to longs. storeIds is a
                // one-element list when a store is selected and null otherwise.
                getCustomerHolidaysAvgFlow(
                    mapOf(
                        "startTime" to stringToLong(holidayFlowItem.holidayFlowYear?.holidayStartDate ?: "", "yyyyMMdd"),
                        "endTime" to stringToLong(holidayFlowItem.holidayFlowYear?.holidayEndDate ?: "", "yyyyMMdd"),
                        "groupId" to selectedGroupId,
                        "storeIds" to if (selectedStoreId == null) null else listOf(selectedStoreId),
                        "flowType" to (flowTypeMap[capabilities] ?: "STD")
                    )
                )
            }
            if (resp?.isSucceed() == true) {
                refreshTableView(resp.data)
            } else {
                // A null response leaves errorDescription null, and both null and the literal
                // "null" fall back to the generic failure string.
                val errMsg = resp?.errorDescription.let {
                    if ("null" == it || TextUtils.isEmpty(it))
                        getString(R.string.toast_get_data_faild) else it
                }
                koToast(errMsg.toString())
            }
            // Runs after both the success path and the failure path, so the wait dialog always
            // gets its countdown.
            checkRefreshComplete()
        }
    }

    /**
     * 获取客流图数据
     */
    private fun refreshCusData() {
        lifecycleScope.launch {
            val resp = withContext(Dispatchers.IO) {
                // Without a holidayName no request is made and the null response is handled
                // like a failed one.
                val holidayName = holidayFlowItem.holidayFlowYear?.holidayName
                if (holidayName == null) null else getCusHolidayFlowByStore(
                    mapOf(
                        "startTime" to currentDate.startDateLong,
                        "endTime" to currentDate.endDateLong,
                        "groupId" to selectedGroupId,
                        "storeIds" to if (selectedStoreId == null) null else listOf(selectedStoreId),
                        "before" to 7,//之前假日流量查询天数
                        "after" to 7,//之后假日流量查询天数
                        "holidays" to holidayName
                    )
                )
            }
            if (resp?.isSucceed() == true) {
                refreshChartView(resp.data)
            } else {
                val errMsg = resp?.errorDescription.let {
                    if ("null" == it || TextUtils.isEmpty(it))
                        getString(R.string.toast_get_data_faild) else it
                }
                koToast(errMsg.toString())
                // On failure the chart falls back to the empty-content view, since null data
                // counts as empty.
                refreshChartView(null)
            }
            checkRefreshComplete()
        }
    }

    /**
     * 获取ACC流量图数据
     */
    private fun refreshAccData() {
        lifecycleScope.launch {
            val resp = withContext(Dispatchers.IO) {
                val holidayName = holidayFlowItem.holidayFlowYear?.holidayName
                // Same request as refreshCusData, plus a one-element businessType list sent to the
                // ACC endpoint.
                if (holidayName == null) null else getAccHolidayFlowByStore(
                    mapOf(
                        "startTime" to currentDate.startDateLong,
                        "endTime" to currentDate.endDateLong,
                        "groupId" to selectedGroupId,
                        "storeIds" to if (selectedStoreId == null) null else listOf(selectedStoreId),
                        "before" to 7,//之前假日流量查询天数
                        "after" to 7,//之后假日流量查询天数
                        "holidays" to holidayName,
                        "businessType" to listOf("BM00019S002")
                    )
                )
            }
            if (resp?.isSucceed() == true) {
                refreshChartView(resp.data)
            } else {
                val errMsg = resp?.errorDescription.let {
                    if ("null" == it || TextUtils.isEmpty(it))
                        getString(R.string.toast_get_data_faild) else it
                }
                koToast(errMsg.toString())
                // As with the customer-flow path, a failure shows the empty-content view in the
                // chart area.
                refreshChartView(null)
            }
            checkRefreshComplete()
        }
    }

    /**
     * 获取假日平均流量数据
     */
    private fun getCusHolidayAvgDayFlow(
        param: Map<String, @JvmSuppressWildcards Any?>
    ): CommonResp<MutableList<Map<String, Any>>?>? {
        val call = RetrofitManager.retrofitService.getCusHolidayAvgDayFlow(
            RetrofitManager.switchModelToBody(param))
        try {
            val response = call.execute()
            return RetrofitManager.transFormer(response)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return null
    }

    /**
     * 获取假日流量数据（按门店）
     */
    internal fun getCusHolidayFlowByStore(
        param: Map<String, @JvmSuppressWildcards Any?>
    ): CommonResp<HolidayFlowTendencyModel?>? {
        // execute() blocks, so this must run off the main thread, as it does inside
        // withContext(Dispatchers.IO). Any exception is printed and turned into a null return,
        // which callers treat as a failed request.
        val call = RetrofitManager.retrofitService.getCusHolidayFlowByStore(
            RetrofitManager.switchModelToBody(param))
        try {
            val response = call.execute()
            return RetrofitManager.transFormer(response)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return null
    }

    /**
     * 获取ACC假日平均流量数据
     */
    private fun getAccHolidayAvgDayFlow(
        param: Map<String, @JvmSuppressWildcards Any?>
    ): CommonResp<MutableList<Map<String, Any>>?>? {
        val call = RetrofitManager.retrofitService.getAccHolidayAvgDayFlow(
            RetrofitManager.switchModelToBody(param))
        try {
            val response = call.execute()
            return RetrofitManager.transFormer(response)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return null
    }

    /**
     * 获取ACC假日流量数据（按门店）
     */
    internal fun getAccHolidayFlowByStore(
        param: Map<String, @JvmSuppressWildcards Any?>
    ): CommonResp<HolidayFlowTendencyModel?>? {
        // This blocks in the same way as getCusHolidayFlowByStore, and an exception gives null,
        // which refreshAccData handles like a failure.
        val call = RetrofitManager.retrofitService.getAccHolidayFlowByStore(
            RetrofitManager.switchModelToBody(param))
        try {
            val response = call.execute()
            return RetrofitManager.transFormer(response)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return null
    }

    /**
     * 获取客流假日平均流量
     */
    internal fun getCustomerHolidaysAvgFlow(
        param: Map<String, @JvmSuppressWildcards Any?>
    ): CommonResp<MutableMap<String, Long>?>? {
        // This runs synchronously on the IO dispatcher. The map it returns is read by
        // refreshTableView under the workdayFlow, workdayFlowAvg, weekendFlow and weekendFlowAvg
        // keys.
        val call = RetrofitManager.retrofitService.getCustomerHolidaysAvgFlow(
            RetrofitManager.switchModelToBody(param))
        try {
            val response = call.execute()
            return RetrofitManager.transFormer(response)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return null
    }
}
