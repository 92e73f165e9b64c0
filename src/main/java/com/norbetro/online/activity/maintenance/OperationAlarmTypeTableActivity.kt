/*
 * Shows a two-column table of alarm configurations and their counts for a chosen date range and
 * set of stores, and opens a detail screen for a tapped row. setUpViewAndData runs initData to
 * read the intent extras, then initView to wire the table adapter and the refresh listeners, then
 * starts an automatic refresh. Each refresh or load-more goes through loadData, which fetches on
 * the IO dispatcher via getOperationAlarmsTypeDetails and hands the list to refreshTableView.
 * modelList and dataList are kept in step: every model adds exactly two cells, so entry i sits at
 * modelList[i] and dataList[i*2].
 */
package com.norbetro.online.activity.maintenance

import android.content.Intent
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.TextUtils

import androidx.lifecycle.lifecycleScope

import com.norbetro.online.R
import com.norbetro.online.adapter.CustomTablePanelAdapter
import com.norbetro.online.base.BaseAppCompatActivity
import com.norbetro.online.model.pickerview.PickerDateBaseModel
import com.norbetro.online.retrofit.RetrofitManager
import com.norbetro.online.retrofit.model.CommonResp
import com.norbetro.online.retrofit.model.OperationAlarmTypeConfig
import com.norbetro.online.retrofit.model.OperationAlarmTypeModel
import com.norbetro.online.util.buildColorfulStrSpan
import com.norbetro.online.util.koToast
import com.norbetro.online.util.setGone

import kotlinx.android.synthetic.main.activity_accflowtabledetails.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import retrofit2.Call
import retrofit2.Response

class OperationAlarmTypeTableActivity : BaseAppCompatActivity() {
    companion object {
        const val GROUP_ID = "GROUP_ID"
        const val SELECT_DATE = "SELECT_DATE"
        const val STORE_IDS = "STORE_IDS"
        const val TITLE_NAME = "TITLE_NAME"
    }

    /**
     * Read from the SELECT_DATE extra in initData; it must be set before initView calls
     * getDatePeriodDescribe on it.
     */
    private lateinit var selectedDate: PickerDateBaseModel
    /**
     * When empty, loadData leaves storeIds out of the request entirely.
     */
    internal val storeIds: ArrayList<String> = arrayListOf()

    // Table cells, two per row: the config description followed by the count
    private val dataList = ArrayList<CharSequence>()
    private lateinit var titleList: List<String>
    private lateinit var panelAdapter: CustomTablePanelAdapter
    /**
     * Zero after a refresh and incremented on each load-more; it decides whether refreshTableView
     * replaces or appends and which finish call stops the refresh layout.
     */
    private var page = 0

    override fun setUpViewAndData(savedInstanceState: Bundle?) {
        setContentView(R.layout.activity_accflowtabledetails)

        // initData must come first because initView reads selectedDate and titleList.
        initData()
        initView()
        // autoRefresh fires the refresh listener, so the first load runs loadData with page reset
        // to 0.
        smart_refresh_lay.autoRefresh()
    }

    private fun initData() {
        // Keys are the config.target values; a target not listed here contributes an empty label
        // in getConfigStr.
        resMap = mapOf(
            "INDOOR_FLOW" to getString(R.string.str_traffic_in),
            "OUTDOOR_FLOW" to getString(R.string.str_traffic_pass),
            "AMOUNT" to getString(R.string.sales_amount),
            "SALES" to getString(R.string.str_sales_volume),
            "PURCHASE_RATE" to getString(R.string.sales_conversion_rate),
            "INDOOR_RATE" to getString(R.string.indoor_rate)
        )
        selectedDate = intent.getSerializableExtra(SELECT_DATE) as PickerDateBaseModel
        intent.getStringArrayListExtra(STORE_IDS)?.let {
            storeIds.addAll(it)
        }
        titleList = listOf(
            getString(R.string.str_target_aim),
            getString(R.string.str_product_quantity)
        )
    }

    private lateinit var resMap: Map<String, String>

    private fun initView() {
        smart_refresh_lay.isEnabled = false
        top_action_bar.setTitle(selectedDate.getDatePeriodDescribe())
        no_content_view.initNocentView()
        date_tv.setGone(false)
        panelAdapter = CustomTablePanelAdapter(titleList, dataList, 1, 180f, 50f)
        panelAdapter.listener = object : CustomTablePanelAdapter.OnTableItemClickListener {
            override fun onTableItemClick(row: Int, column: Int) {
                val intent = Intent(this@OperationAlarmTypeTableActivity, OperationAlarmDetailTableActivity::class.java)
                intent.putExtra(SELECT_DATE, selectedDate)
                intent.putExtra(STORE_IDS, storeIds)
                // The click handler subtracts one from the row, so tapping row 3 sends
                // modelList[2].configId as a one-element list and dataList[4], the description
                // cell of that same entry, as the title.
                intent.putExtra("CONFIG_IDS", arrayListOf(modelList[row - 1].configId))
                intent.putExtra(TITLE_NAME, dataList[(row - 1) * 2])
                startActivity(intent)
            }

        }
        panel_wt.setPanelAdapter(panelAdapter)
        smart_refresh_lay.setOnRefreshListener {
            loadData()
        }
        smart_refresh_lay.setOnLoadMoreListener {
            loadData(true)
        }

    }

    private val modelList: ArrayList<OperationAlarmTypeModel> = arrayListOf()
    /**
     * Both lists are cleared only on page 0, so a load-more appends. A null config shows "--" as
     * the description, and a null count shows "--" in the highlight colour.
     */
    internal fun refreshTableView(contentList: List<OperationAlarmTypeModel>) {
        if (page == 0) {
            modelList.clear()
            dataList.clear()
        }
        modelList.addAll(contentList)
        contentList.forEach {
            dataList.add(getConfigStr(it.config) ?: "--")
            dataList.add(SpannableStringBuilder().apply {
                append(
                    buildColorfulStrSpan(
                        (it.count ?: "--").toString(), "#2e89fa"
                    )
                )
            })
        }
        panel_wt.notifyDataSetChanged()
    }

    /**
     * Builds "<target label>-", then a comparison clause for type LT or GT, then a ranking clause
     * for level LOCAL or ALL; any other value adds nothing. For example, target SALES with
     * compareRule GT and value 100 gives the sales label, "-", and the GT string formatted with
     * "100". A missing value is shown as 0.
     */
    private fun getConfigStr(config: OperationAlarmTypeConfig?): String? {
        if (config == null) return null
        return StringBuilder().apply {
            append(resMap[config.target] ?: "")
            append("-")
            if (config.rule?.compareRule?.type != null) {
                when (config.rule?.compareRule?.type!!) {
                    "LT" -> {
                        append(String.format(getString(R.string.str_lt_compare_object), (config.rule.compareRule.value ?: 0).toString()))
                    }
                    "GT" -> {
                        append(String.format(getString(R.string.str_gt_compare_object), (config.rule.compareRule.value ?: 0).toString()))
                    }
                }
            }
            if (config.rule?.sortRule?.level != null) {
                when (config.rule.sortRule.level!!) {
                    "LOCAL" -> {
                        append(String.format(getString(R.string.str_index_where_at_region_of), config.rule.sortRule.type ?: "", (config.rule.sortRule.value ?: 0L).toString()))
                    }
                    "ALL" -> {
                        append(String.format(getString(R.string.str_index_where_nationwide), config.rule.sortRule.type ?: "", (config.rule.sortRule.value ?: 0L).toString()))
                    }
                }
            }
        }.toString()
    }

    private fun loadData(isLoadMore: Boolean = false) {
        lifecycleScope.launch {
            if (isLoadMore)
                page++
            else page = 0
            showWaitDialog()
            // Runs the blocking request off the main thread; res is null when the call threw.
            val res = withContext(Dispatchers.IO) {
                getOperationAlarmsTypeDetails(hashMapOf<String, Any>().apply {
                    put("startTime", selectedDate.startDateLong)
                    put("endTime", selectedDate.endDateLong)
                    put("aggType", "CONFIG")
                    if (storeIds.isNotEmpty())
                        put("storeIds", storeIds)
                })
            }
            // The wait dialog is closed before the result is checked, so it closes on both success
            // and failure.
            cancleDialog()
            res.apply {
                if (this != null && isSucceed()) {
                    data?.let { refreshTableView(it) }
                } else {
                    // If res is null, errorDescription is null and TextUtils.isEmpty gives the
                    // generic failure text; the literal string "null" is handled the same way.
                    koToast(this?.errorDescription.let {
                        if (it == "null" || TextUtils.isEmpty(it)) getString(R.string.toast_get_data_faild) else it
                    }.toString())
                }
                // Relies on page still holding the value set at the start of this load.
                if (page == 0)
                    smart_refresh_lay.finishRefresh()
                else smart_refresh_lay.finishLoadMore()
            }
        }
    }

    /**
     * Uses Call.execute, which blocks, so callers must stay off the main thread, as loadData does.
     * Any exception is printed and turned into null, which loadData reports as a failure.
     */
    internal fun getOperationAlarmsTypeDetails(param: Map<String, Any>):
            CommonResp<List<OperationAlarmTypeModel>>? {
        val call: Call<List<OperationAlarmTypeModel>> = RetrofitManager.getRetrofitService().getOperationAlarmsType(


            RetrofitManager.switchModelToBody(param))
        return try {
            val execute: Response<List<OperationAlarmTypeModel>> = call.execute()
            RetrofitManager.transFormer(execute)
        } catch (e: Exception) {
            e.printStackTrace()
            return null
        }
    }
}
