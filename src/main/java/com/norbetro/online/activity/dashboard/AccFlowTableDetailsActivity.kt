/*
 * Shows a customer-flow table for a date period and a group or store selection passed in the
 * intent. setUpViewAndData runs initData, which reads the extras and builds the column headers
 * from the index list. It then runs initView, which binds a panel adapter to titleList and
 * dataList, and finally loadData, which fetches the rows off the main thread and passes them to
 * refreshTableView. refreshTableView flattens each row into dataList, one cell per header in
 * header order, and then puts a total row and an average row in front of them. initData must run
 * first because the other two steps read what it fills in.
 */
package com.norbetro.online.activity.dashboard

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import com.kelin.scrollablepanel.library.ScrollablePanel
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.norbetro.online.R
import com.norbetro.online.adapter.CustomTablePanelAdapter
import com.norbetro.online.base.BaseAppCompatActivity
import com.norbetro.online.model.pickerview.PickerDateBaseModel
import com.norbetro.online.retrofit.api.CusFlowApi
import com.norbetro.online.util.DateUtils
import com.norbetro.online.util.FormatUtils
import com.norbetro.online.util.kotFloatRound
import com.norbetro.online.util.koToast
import com.norbetro.online.widget.NoContentLoadView
import com.norbetro.online.widget.TopActionBar
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class AccFlowTableDetailsActivity:BaseAppCompatActivity(){

    /**
     * Intent extra keys. CUSTOMER_NUM and WANDER_TIME are read as strings and parsed into numbers
     * in initData.
     */
    companion object {
        const val GROUP_ID = "GROUP_ID"
        const val STORE_IDS = "STORE_IDS"
        const val TITLE_NAME = "TITLE_NAME"
        const val SELECT_DATE = "SELECT_DATE"
        const val INDEX_LIST = "INDEX_LIST"
        const val CUSTOMER_NUM = "CUSTOMER_NUM"
        const val WANDER_TIME = "WANDER_TIME"
    }

    override fun setUpViewAndData(savedInstanceState: Bundle?) {
        setContentView(R.layout.activity_accflowtabledetails)
        initData()
        initView()
        loadData()
    }

    /**
     * loadData passes this value to refreshTableView, and page 1 clears dataList before refilling
     * it.
     */
    var page = 1

    private val titleList = ArrayList<String>()
    /**
     * Flat cell list shared with the adapter, where each row adds one string per title in title
     * order, so rows line up with titleList.
     */
    private val dataList = ArrayList<String>()
    private var indexList = ArrayList<String>()

    private lateinit var panelAdapter: CustomTablePanelAdapter
    lateinit var selectedDate: PickerDateBaseModel
    var groupId: String? = null
    var storeIds: String? = null
    private var titleName:String? = null

    private var customerNum:Long? = null
    private var wanderTime:Int? = null

    private fun initData(){
        // The cast and the !! on INDEX_LIST throw if these extras are missing, and the
        // toLong/toInt calls below throw on text that is not a number.
        selectedDate = intent.getSerializableExtra(SELECT_DATE) as PickerDateBaseModel
        groupId = intent.getStringExtra(GROUP_ID)
        storeIds = intent.getStringExtra(STORE_IDS)
        titleName = intent.getStringExtra(TITLE_NAME)

        indexList = intent.getStringArrayListExtra(INDEX_LIST)!!
        customerNum = intent.getStringExtra(CUSTOMER_NUM)?.toLong()
        wanderTime = intent.getStringExtra(WANDER_TIME)?.toInt()

        // Date and place are always the first two columns; the optional columns follow in this
        // fixed order, which refreshTableView and addHeadData repeat when adding cells.
        titleList.addAll(listOf(getString(R.string.str_date),getString(R.string.str_places)))
        if (indexList.contains("customerPersonNum")) {
            titleList.add(getString(R.string.str_customer_unit))
        }
        if (indexList.contains("outdoorCount")) {
            titleList.add(getString(R.string.str_traffic_pass_unit))
        }
        if (indexList.contains("indoorConversionsRate")) {
            titleList.add(getString(R.string.indoor_rate))
        }
        if (indexList.contains("avgWanderTime")) {
            titleList.add(getString(R.string.str_avg_wander_time))
        }
    }

    private fun initView(){
        findViewById<TopActionBar>(R.id.top_action_bar).setTitle(titleName?:"")
        findViewById<NoContentLoadView>(R.id.no_content_view).initNocentView()
        findViewById<TextView>(R.id.date_tv).text = selectedDate.getDatePeriodDescribe()

        panelAdapter = CustomTablePanelAdapter(titleList, dataList, 2)
        findViewById<ScrollablePanel>(R.id.panel_wt).setPanelAdapter(panelAdapter)
        findViewById<SmartRefreshLayout>(R.id.smart_refresh_lay).setEnabled(false)
    }

    fun refreshTableView(page: Int, contentList: List<Map<String, Any>>){

        // Page 1 replaces the table; any other page appends to it.
        if (page == 1) {
            dataList.clear()
        }

        val numberFormat = FormatUtils.getNumberFormatter(2)

        var storeName: String? = null
        var passNums = 0
        var rateAmounts = 0.0
        // storeName keeps the first non-null store name for the summary rows. Numeric fields are
        // read only as Double; any other type shows "--".
        contentList.forEach {
            if (storeName == null)
                storeName = it["storeName"]?.toString()
            dataList.add(it["time"]?.toString() ?: "--")
            dataList.add(it["storeName"]?.toString() ?: "--")
            if (indexList.contains("customerPersonNum")) {
                dataList.add((it["customerPersonNum"] as? Double)?.toInt()?.toString() ?: "--")
            }
            if (indexList.contains("outdoorCount")) {
                dataList.add((it["totalPassTimes"] as? Double)?.toInt()?.toString() ?: "--")
                // A missing pass count adds 0 to the sum but still shows "--" in its cell.
                passNums += (it["totalPassTimes"] as? Double)?.toInt() ?: 0
            }
            if (indexList.contains("indoorConversionsRate")) {
                val indoorRate = it["indoorConversionRate"] as? Double
                if (indoorRate == null) {
                    dataList.add("--")
                }else {
                    // The rate is a fraction scaled to a percent, e.g. 0.256 becomes 25.6 before
                    // formatting.
                    dataList.add("${numberFormat.format(indoorRate * 100)}%")
                    rateAmounts += indoorRate
                }
            }
            if (indexList.contains("avgWanderTime")) {
                dataList.add(it["avgWanderTime"]?.let { DateUtils.formatTime((it as Double).toInt()) } ?: "--")
            }
        }
        // Rows with no rate still count here, so rates 0.2 and missing over 2 rows average to 10%.
        val total = contentList.size

        if (total > 0) {
        val headData = ArrayList<String>()
        //总人数
        addHeadData(headData,
            getString(R.string.str_total_),
            storeName,
            customerNum,
            passNums,
            "--",
            if (wanderTime == null || customerNum == null) null else (wanderTime!!.toLong() * customerNum!!).toInt()
        )
        //平均值
        addHeadData(headData,
            getString(R.string.str_average),
            storeName,
            customerNum?.let { kotFloatRound(it.toDouble() / total,0) }?.toLong(),
            kotFloatRound(passNums.toDouble() / total, 0).toInt(),
            numberFormat.format(rateAmounts / total * 100).toString() + "%",
            wanderTime
        )

        // Inserting at index 0 puts the two summary rows above the data rows.
        dataList.addAll(0, headData)
        }

        // The empty-state view is hidden whenever any cell exists, including summary cells from an
        // earlier call.
        if(dataList.isNotEmpty()) {
            findViewById<NoContentLoadView>(R.id.no_content_view).setVisibility(View.GONE)
        }else{
            findViewById<NoContentLoadView>(R.id.no_content_view).setVisibility(View.VISIBLE)
        }
        findViewById<ScrollablePanel>(R.id.panel_wt).notifyDataSetChanged()
    }

    /**
     * Appends one summary row, using the same column conditions and order as initData so the cells
     * match the headers.
     */
    private fun addHeadData(data: ArrayList<String>,
                    type: String,
                    storeName:String?,
                    customNum:Long?,
                    outDoor: Int,
                    inRate: String,
                    wanderTime: Int?
    ){
        data.add(type)
        data.add(storeName?:"--")
        //客流
        if (indexList.contains("customerPersonNum")) {
            data.add(customNum?.toString()?:"--")
        }

        //出入客流
        if (indexList.contains("outdoorCount")) {
            data.add(outDoor.toString())
        }

        //入店率
        if (indexList.contains("indoorConversionsRate")) {
            data.add(inRate)
        }

        //平均逗留时长
        if (indexList.contains("avgWanderTime")) {
            data.add(wanderTime?.let { DateUtils.formatTime(it) } ?: "--")
        }
    }

    /**
     * Shows a wait dialog, runs the request on the IO dispatcher, and closes the dialog back on
     * the main thread before handling the result. A successful response with null data leaves the
     * table unchanged.
     */
    private fun loadData(){

        lifecycleScope.launch {
            showWaitDialog()
            val resp = withContext(Dispatchers.IO){
                CusFlowApi.getAccFlowNewInStoreIndexDetails(
                    selectedDate.startDateLong,
                    selectedDate.endDateLong,
                    selectedDate.timeType,
                    groupId,
                    storeIds,
                    "BM00019S002,BM00019S025,BM00019S102"
                )
            }
            cancleDialog()

            if (resp != null && resp.isSucceed()) {
                resp.data?.let {list ->
                    refreshTableView(page, list as List<Map<String, Any>>)
                }

            } else {
                // An error text that is empty or the literal string "null" falls back to the
                // generic failure message.
                val errorMsg = resp?.errorDescription
                //当接口返回error信息时显示接口error信息
                koToast("${if (errorMsg == "null" || TextUtils.isEmpty(errorMsg)) getString(R.string.toast_get_data_faild) else errorMsg}")
            }
        }
    }
}
