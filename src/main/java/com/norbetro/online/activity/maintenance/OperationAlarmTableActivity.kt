/*
 * Shows a one-column table of daily operation alarm counts for the date range and store IDs passed
 * in the launching intent. Data is fetched with a blocking Retrofit call on the IO dispatcher,
 * flattened into date and count cells in a list the table adapter reads, and the panel is then
 * redrawn. Pull-to-refresh reloads from page 0 and load-more appends. Tapping a row opens
 * OperationAlarmTypeTableActivity for that single day and the same stores.
 */
package com.norbetro.online.activity.maintenance

import android.content.Intent
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.TextUtils
import androidx.lifecycle.lifecycleScope
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import com.norbetro.online.R
import com.norbetro.online.adapter.CustomTablePanelAdapter
import com.norbetro.online.base.BaseAppCompatActivity
import com.norbetro.online.model.pickerview.PickerDateBaseModel
import com.norbetro.online.model.pickerview.PickerDateCustomise
import com.norbetro.online.retrofit.RetrofitManager
import com.norbetro.online.retrofit.model.CommonResp
import com.norbetro.online.util.buildColorfulStrSpan
import com.norbetro.online.util.koToast
import com.norbetro.online.util.stringToLong
import com.norbetro.online.util.stringToString
import java.util.Calendar
import kotlinx.android.synthetic.main.activity_accflowtabledetails.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import retrofit2.Call

class OperationAlarmTableActivity : BaseAppCompatActivity() {

    /**
     * Intent extra keys; SELECT_DATE carries a serializable PickerDateBaseModel and STORE_IDS a
     * string list, and both are forwarded to the per-day screen.
     */
    companion object{
        const val SELECT_DATE = "SELECT_DATE"
        const val STORE_IDS = "STORE_IDS"
        const val TITLE_NAME = "TITLE_NAME"
        const val GROUP_ID = "GROUP_ID"
    }

    /**
     * Zero means a fresh load, which clears the table; a higher value means results are appended.
     */
    var page = 0
    private lateinit var selectedDate: PickerDateBaseModel
    private lateinit var titleList: List<String>
    val storeIds = ArrayList<String>()
    /**
     * Flat cell list shared with the adapter: each row adds two entries, the date at an even index
     * and the count right after it.
     */
    private val dataList = ArrayList<CharSequence>()
    private lateinit var panelAdapter: CustomTablePanelAdapter

    /**
     * initData must run before initView, because initView reads selectedDate and titleList;
     * autoRefresh then starts the first load through the refresh listener.
     */
    override fun setUpViewAndData(savedInstanceState: Bundle?) {
        setContentView(R.layout.activity_accflowtabledetails)
        initData()
        initView()
        smart_refresh_lay.autoRefresh()
    }

    /**
     * 初始化数据
     */
    private fun initData() {
        selectedDate = intent.getSerializableExtra(OperationAlarmTableActivity.SELECT_DATE) as PickerDateBaseModel
        intent.getStringArrayListExtra(OperationAlarmTableActivity.STORE_IDS)?.let { storeIds.addAll(it) }
        titleList = listOf(getString(R.string.passenger_time), getString(R.string.str_product_quantity))
    }


    /**
     * 初始化View
     */
    private fun initView() {
        smart_refresh_lay.isEnabled = false
        top_action_bar.setTitle(getString(R.string.str_operation_alarm_analyze) + getString(R.string.details_xml))
        no_content_view.initNocentView()
        date_tv.text = selectedDate.getDatePeriodDescribe()

        //固定为1列
        val colum = 1

        panelAdapter = CustomTablePanelAdapter(titleList, dataList, colum)
        panelAdapter.listener = object : CustomTablePanelAdapter.OnTableItemClickListener {
            override fun onTableItemClick(row: Int, column: Int) {
                // Rows are treated as 1-based, so row 3 reads index (3-1)*2 = 4, the date cell of
                // the third result.
                val date = dataList[(row - 1) * 2]
                // "--" is the placeholder for a missing time, so there is no day to open.
                if ("--" == date) {
                    return
                }
                val customise = PickerDateCustomise()
                customise.dateMode = 2
                // The start is midnight of the tapped day and the end is the next midnight minus 5
                // ms, i.e. 23:59:59.995 of that day. A lenient Calendar rolls the last day of a
                // year over into the next year.
                val beginTimeLong = date.toString().stringToLong("yyyy-MM-dd")
                val calendar = Calendar.getInstance()
                calendar.timeInMillis = beginTimeLong
                calendar.set(Calendar.HOUR_OF_DAY, 0)
                calendar.clear(Calendar.MINUTE)
                calendar.clear(Calendar.SECOND)
                calendar.clear(Calendar.MILLISECOND)
                customise.startDateLong = calendar.timeInMillis
                calendar.set(Calendar.DAY_OF_YEAR, calendar.get(Calendar.DAY_OF_YEAR) + 1)
                customise.endDateLong = calendar.timeInMillis - 5
                val intent = Intent(this@OperationAlarmTableActivity, OperationAlarmTypeTableActivity::class.java)
                intent.putExtra(OperationAlarmTableActivity.SELECT_DATE,customise)
                intent.putExtra(OperationAlarmTableActivity.STORE_IDS,storeIds)
                startActivity(intent)
            }
        }
        panel_wt.setPanelAdapter(panelAdapter)
        smart_refresh_lay.setOnRefreshListener(object : OnRefreshListener{
            override fun onRefresh(refreshLayout: RefreshLayout) {
                loadData()
            }
        })
        smart_refresh_lay.setOnLoadMoreListener(object : OnLoadMoreListener{
            override fun onLoadMore(refreshLayout: RefreshLayout) {
                loadData(true)
            }
        })
    }

    /**
     * Each map becomes one row. A time such as "20240105" in yyyyMMdd form is shown as 2024-01-05.
     * A count of 12.0 shows as 12, and a count that is not a Double shows as "--".
     */
    fun refreshTableView(contentList: List<Map<String, Any?>>){
        if (page == 0) {
            dataList.clear()
        }
        for (map in contentList) {
            val time = map.get("time")?.let {
                val timeStr = it.toString()
                timeStr.stringToString("yyyyMMdd", "yyyy-MM-dd")
            }?:"--"
            dataList.add(time)

            dataList.add(SpannableStringBuilder()
                    .append(((map.get("count") as? Double)?.toLong()?.toString() ?: "--").buildColorfulStrSpan("#2e89fa")))
        }
        panel_wt.notifyDataSetChanged()
    }

    private fun loadData(isLoadMore: Boolean = false){
        lifecycleScope.launch {
            // The page is updated before the request, and its value later decides whether old rows
            // are cleared and which finish call ends the spinner.
            if (isLoadMore) {
                page++
            } else {
                page = 0
            }
            showWaitDialog()

            val resp = withContext(Dispatchers.IO) {
                val map = hashMapOf<String,Any>()
                map["startTime"] = selectedDate.startDateLong
                map["endTime"] = selectedDate.endDateLong
                map["aggType"] = "TIME"
                // The storeIds key is only sent when the list is non-empty.
                if(storeIds.isNotEmpty()) map["storeIds"] = storeIds
                getOperationAlarmsTypeDetails(map)
            }

            this@OperationAlarmTableActivity.cancleDialog()

            if (resp != null && resp.isSucceed()) {
               resp.data?.let { refreshTableView(it) }
            } else {
                var errorMsg = resp?.errorDescription
                // Falls back to a generic message when the server text is empty or the literal
                // string "null".
                if ("null" == errorMsg || TextUtils.isEmpty(errorMsg)) {
                    errorMsg = getString(R.string.toast_get_data_faild)
                }
                this@OperationAlarmTableActivity.koToast(errorMsg.toString())
            }
            if (page == 0) {
                smart_refresh_lay.finishRefresh()
            } else {
                smart_refresh_lay.finishLoadMore()
            }
        }
    }
    /**
     * Runs call.execute(), which blocks, so loadData invokes it inside Dispatchers.IO. Any
     * exception is logged and gives null, which loadData reports with the default error toast.
     */
    fun getOperationAlarmsTypeDetails(param: Map<String, Any>):
            CommonResp<List<Map<String, Any?>>>? {
        val call: Call<List<Map<String, Any?>>> = RetrofitManager.getRetrofitService().getOperationAlarmsTypeDetails(RetrofitManager.switchModelToBody(param))
        try {
            val response = call.execute()
            return RetrofitManager.transFormer(response)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return null
    }

}
