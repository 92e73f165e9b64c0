/*
 * Shows a paged, scrollable table of operation alarm details for a date range, optionally narrowed
 * to given stores and alarm configurations passed in through the launching intent. Setup reads the
 * intent extras, builds the five column headers, binds the panel adapter and starts an automatic
 * refresh. Refresh and load-more both go through loadData, which fetches one page on the IO
 * dispatcher through getOperationAlarmsDetails and hands the records to refreshTableView. The
 * shared page counter decides whether rows replace or extend the table, and a failed load-more
 * rolls it back.
 */
package com.norbetro.online.activity.maintenance

import android.os.Bundle
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import com.kelin.scrollablepanel.library.ScrollablePanel
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.norbetro.online.R
import com.norbetro.online.adapter.CustomTablePanelAdapter
import com.norbetro.online.base.BaseAppCompatActivity
import com.norbetro.online.model.pickerview.PickerDateBaseModel
import com.norbetro.online.retrofit.RetrofitManager
import com.norbetro.online.retrofit.model.CommonResp
import com.norbetro.online.retrofit.model.OperationAlarmDetailModel
import com.norbetro.online.retrofit.model.PageListContainer
import com.norbetro.online.util.koToast
import com.norbetro.online.widget.NoContentLoadView
import com.norbetro.online.widget.TopActionBar
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class OperationAlarmDetailTableActivity: BaseAppCompatActivity() {

    private lateinit var titleName: String
    internal lateinit var selectedDate: PickerDateBaseModel
    private lateinit var titleList: List<String>
    /**
     * Zero-based page index sent with each request; 0 means a refresh that replaces the table.
     */
    internal var page = 0
    internal val configIds = arrayListOf<String>()
    /**
     * Flat cell list with five cells per record, in the same order as titleList.
     */
    private val dataList = arrayListOf<String>()
    internal val storeIds = arrayListOf<String>()
    private lateinit var panelAdapter: CustomTablePanelAdapter
    /**
     * Translates a record's target code into a display label; a code not in this map is shown as
     * "--".
     */
    private lateinit var resMap: Map<String, String>


    /**
     * initData must run before initView, which reads titleName, selectedDate and titleList;
     * autoRefresh comes last so the refresh listener that calls loadData is already set.
     */
    override fun setUpViewAndData(savedInstanceState: Bundle?) {
        setContentView(R.layout.activity_accflowtabledetails)

        initData()
        initView()
        findViewById<SmartRefreshLayout>(R.id.smart_refresh_lay).autoRefresh()
    }

    private fun initData() {
        resMap = mapOf(Pair("INDOOR_FLOW", getString(R.string.str_traffic_in)),
            Pair("OUTDOOR_FLOW", getString(R.string.str_traffic_pass)),
            Pair("AMOUNT", getString(R.string.sales_amount)),
            Pair("SALES", getString(R.string.str_sales_volume)),
            Pair("PURCHASE_RATE", getString(R.string.sales_conversion_rate)),
            Pair("INDOOR_RATE", getString(R.string.indoor_rate)),
            )
        titleName = intent.getStringExtra(TITLE_NAME) ?: ""
        // The cast fails if SELECT_DATE is missing or of another type, because there is no
        // fallback here.
        selectedDate = intent.getSerializableExtra(SELECT_DATE) as PickerDateBaseModel
        intent.getStringArrayListExtra(STORE_IDS)?.let {
            storeIds.addAll(it)
        }
        intent.getStringArrayListExtra(CONFIG_IDS)?.let {
            configIds.addAll(it)
        }
        titleList = listOf(
            getString(R.string.str_for_time),
            getString(R.string.str_alarm_target),
            getString(R.string.str_real_expression),
            getString(R.string.str_alarm_config),
            getString(R.string.shop),
        )
    }

    private fun initView() {
        findViewById<TopActionBar>(R.id.top_action_bar).setTitle(titleName)
        findViewById<NoContentLoadView>(R.id.no_content_view).initNocentView()
        findViewById<TextView>(R.id.date_tv).text = selectedDate.getDatePeriodDescribe()

        panelAdapter = CustomTablePanelAdapter(
            titleList, dataList, 1, 100f, 180f
        )
        findViewById<ScrollablePanel>(R.id.panel_wt).setPanelAdapter(panelAdapter)

        // 设置下拉刷新、加载更多监听
        findViewById<SmartRefreshLayout>(R.id.smart_refresh_lay).setOnRefreshListener { loadData() }
        // reload = true makes loadData advance to the next page instead of resetting to 0.
        findViewById<SmartRefreshLayout>(R.id.smart_refresh_lay).setOnLoadMoreListener { loadData(reload = true) }
    }

    internal fun refreshTableView(content: List<OperationAlarmDetailModel>) {
        // Page 0 replaces the rows and later pages append them; for example, page 1 with 3 records
        // adds 15 cells after the existing ones.
        if (page == 0) {
            dataList.clear()
        }
        content.forEach {
            dataList.add(it.formatTime ?: "--")
            dataList.add(resMap[it.target] ?: "--")
            // The real-value column formats the alert value, and the next column formats the
            // configured rule value.
            dataList.add(getConfigStr(it, false) ?: "--")
            dataList.add(getConfigStr(it, true) ?: "--")
            dataList.add(it.nameMap?.get(it.objectId) ?: "--")
        }
        findViewById<ScrollablePanel>(R.id.panel_wt).notifyDataSetChanged()
    }

    /**
     * Builds the text by rule type: compareRule formats a GT or LT template with the number, and
     * sortRule formats an ALL or LOCAL template with ruleKey and the number. An unmatched type or
     * key returns an empty string rather than null, so the caller's "--" appears only for a null
     * model.
     */
    private fun getConfigStr(it: OperationAlarmDetailModel?, isRule:Boolean): String? {
        if (it == null) return null

        val sb = StringBuilder()

        when(it.ruleType) {
            "compareRule" -> {
                // A missing value is formatted as "0".
                val number = (if (isRule) it.ruleValue else it.alertValue) ?: "0"
                when (it.ruleKey) {
                    "GT" -> {
                        sb.append(String.format(getString(R.string.str_gt_compare_object), number))
                    }
                    "LT" -> {
                        sb.append(String.format(getString(R.string.str_lt_compare_object), number))
                    }
                }
            }
            "sortRule" -> {
                val number = (if (isRule) it.ruleValue else it.alertValue) ?: "0"
                when (it.ruleLevel) {
                    "ALL" -> {
                        sb.append(String.format(getString(R.string.str_index_where_nationwide), it.ruleKey ?: "", number))
                    }
                    "LOCAL" -> {
                        sb.append(String.format(getString(R.string.str_index_where_at_place_of), it.ruleKey ?: "", number))
                    }
                }
            }
        }

        return sb.toString()
    }

    /**
     * 加载告警明细数据
     */
    private fun loadData(reload: Boolean = false) {
        lifecycleScope.launch {
            // The page is set before the request, so a load-more from page 2 requests page 3.
            page = if (reload) { page +1 } else { 0 }
            showWaitDialog()

            val resp = withContext(Dispatchers.IO) {
                val paramMap = hashMapOf<String, Any>(
                    "processTimeStart" to selectedDate.startDateLong,
                    "processTimeEnd" to selectedDate.endDateLong,
                    "configIds" to configIds
                )
                // The store filter is sent only when stores were passed; otherwise the key is left
                // out.
                if (storeIds.isNotEmpty()) {
                    paramMap["storeIds"] = storeIds
                }
                getOperationAlarmsDetails(paramMap, page, 20)
            }
            cancleDialog()

            // A null response, which means the request threw, is handled like a failed one.
            if (resp?.isSucceed() == true) {
                resp.data?.content?.let {
                    refreshTableView(it)
                }
                if (page == 0) {
                    findViewById<SmartRefreshLayout>(R.id.smart_refresh_lay).finishRefresh()
                    // An empty first page also puts the layout into its no-more-data state.
                    if (resp.data?.content.isNullOrEmpty()) {
                        findViewById<SmartRefreshLayout>(R.id.smart_refresh_lay).finishRefreshWithNoMoreData()
                    }
                } else {
                    findViewById<SmartRefreshLayout>(R.id.smart_refresh_lay).finishLoadMore()
                    if (resp.data?.content.isNullOrEmpty()) {
                        findViewById<SmartRefreshLayout>(R.id.smart_refresh_lay).finishLoadMoreWithNoMoreData()
                    }
                }
            } else {
                if (page == 0) {
                    findViewById<SmartRefreshLayout>(R.id.smart_refresh_lay).finishRefresh()
                } else {
                    findViewById<SmartRefreshLayout>(R.id.smart_refresh_lay).finishLoadMore()
                    // Undoes the increment so the next load-more asks for the same page again; for
                    // example, a failed page 3 sets the counter back to 2.
                    page--
                }
                var errorTip = resp?.errorDescription
                // A literal "null" text is treated as having no description.
                if ("null" == errorTip || errorTip.isNullOrEmpty()) {
                    errorTip = getString(R.string.toast_get_data_faild)
                }
                koToast(errorTip.toString())
            }
        }
    }

    /**
     * 查询运营告警明细
     */
    internal fun getOperationAlarmsDetails(paramMap: Map<String, Any>, page: Int, size: Int): CommonResp<PageListContainer<OperationAlarmDetailModel>>? {
        // Executes synchronously, so it must be called off the main thread, as loadData does. Any
        // exception is printed and turned into a null result.
        val request = RetrofitManager.retrofitService
            .getOperationAlarmsDetails(RetrofitManager.switchModelToBody(paramMap), page, size)
        try {
            val response = request.execute()
            return RetrofitManager.transFormer(response)
        } catch (ex: Exception) {
            ex.printStackTrace()
        }

        return null
    }

    /**
     * Intent extra keys read by initData; SELECT_DATE must be supplied, while the other keys may
     * be omitted.
     */
    companion object {

        const val STORE_IDS = "STORE_IDS"

        const val TITLE_NAME = "TITLE_NAME"

        const val SELECT_DATE = "SELECT_DATE"

        const val CONFIG_IDS = "CONFIG_IDS"

    }


}
