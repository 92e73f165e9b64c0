/*
 * Shows a paged table of per-store device offline statistics, filtered by a date range, store ids,
 * device type and offline time type read from the launching intent. setUpViewAndData reads the
 * extras, builds the title and the scrollable table, then starts an automatic refresh. Refresh and
 * load-more both go through loadData, which runs the network request on the IO dispatcher and then
 * merges the result into dataList, the same list the table adapter reads. The page field is shared
 * state: loadData changes it before the request, and getDeviceOfflineLogStoreCount reads it when
 * building the call, so the two must stay in that order.
 */
package com.norbetro.online.activity.maintenance

import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import com.kelin.scrollablepanel.library.PanelAdapter
import com.kelin.scrollablepanel.library.ScrollablePanel
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import com.norbetro.online.R
import com.norbetro.online.base.BaseAppCompatActivity
import com.norbetro.online.model.pickerview.PickerDateBaseModel
import com.norbetro.online.retrofit.RetrofitManager
import com.norbetro.online.retrofit.model.CommonResp
import com.norbetro.online.retrofit.model.DeviceOffLogStoreModel
import com.norbetro.online.retrofit.model.PageListContainer
import com.norbetro.online.util.DateUtil
import com.norbetro.online.util.FormatUtils
import com.norbetro.online.util.koToast
import com.norbetro.online.util.setGone
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class DeviceStatListActivity:BaseAppCompatActivity() {

    /**
     * Intent extra keys a caller uses to pass the filters; the value under SELECT_DATE must be a
     * serializable PickerDateBaseModel, because initData casts it without a fallback.
     */
    companion object{
        const val SELECT_DATE = "SELECT_DATE"
        const val STORE_IDS = "STORE_IDS"
        const val DEVICE_TYPE = "DEVICE_TYPE"
        const val OFF_TIME_TYPE = "OFF_TIME_TYPE"
        const val DEVICE_TYPE_DATA = "DEVICE_TYPE_DATA"
        const val DEVICE_TYPE_RATE = "DEVICE_TYPE_RATE"
    }

    private lateinit var selectedDate: PickerDateBaseModel
    private lateinit var storeIds: List<String>
    private var deviceType = "IPC"
    private var offTimeType = "ALL"
    private var deviceTypeData: String? = null
    private var deviceTypeRate: String? = null
    private lateinit var panelAdapter: FormAdapter
    /**
     * Zero-based page index sent with each request; it is advanced before a load-more and stepped
     * back if that load-more fails.
     */
    var page = 0
    /**
     * The adapter holds this same list instance, so clearing or appending here and notifying the
     * panel updates the table without handing the adapter new data.
     */
    val dataList = ArrayList<DeviceOffLogStoreModel>()


    /**
     * initData must run first because initView and loadData read the lateinit fields it fills, and
     * autoRefresh comes last so the refresh listener set in initView is already in place.
     */
    override fun setUpViewAndData(savedInstanceState: Bundle?) {
        setContentView(R.layout.activity_accflowtabledetails)
        initData()
        initView()
        findViewById<SmartRefreshLayout>(R.id.smart_refresh_lay).autoRefresh()
    }


    private fun initData(){
        // A missing extra or one of another type makes this cast throw, so the screen cannot open
        // without a date model.
        selectedDate = intent.getSerializableExtra(SELECT_DATE) as PickerDateBaseModel
        storeIds = intent.getStringArrayListExtra(STORE_IDS) ?: arrayListOf()
        deviceType = intent.getStringExtra(DEVICE_TYPE) ?: "IPC"
        offTimeType = intent.getStringExtra(OFF_TIME_TYPE) ?: "ALL"
        deviceTypeData = intent.getStringExtra(DEVICE_TYPE_DATA)
        deviceTypeRate = intent.getStringExtra(DEVICE_TYPE_RATE)
    }

    private fun initView(){
        // The title joins the device-type label, the passed data text, the ratio label and the
        // passed rate text; any device type other than NVR or IPC gets the flow label.
        val titleStr = when (deviceType) {
            "NVR" -> {
                "${getString(R.string.str_nvr_device)} ${deviceTypeData} ${getString(R.string.str_ratio)} ${deviceTypeRate}"
            }
            "IPC" -> {
                "${getString(R.string.str_ipc_device)} ${deviceTypeData} ${getString(R.string.str_ratio)} ${deviceTypeRate}"
            }
            else -> {
                "${getString(R.string.str_flow_device)} ${deviceTypeData} ${getString(R.string.str_ratio)} ${deviceTypeRate}"
            }
        }
        findViewById<TextView>(R.id.date_tv).text = titleStr

        panelAdapter = FormAdapter(dataList)
        findViewById<ScrollablePanel>(R.id.panel_wt).let {
            it.setPanelAdapter(panelAdapter)
        }
        findViewById<SmartRefreshLayout>(R.id.smart_refresh_lay).apply {
            setOnRefreshListener(object : OnRefreshListener {
                override fun onRefresh(it: RefreshLayout) {
                    loadData()
                }
            })

            setOnLoadMoreListener(object : OnLoadMoreListener {
                override fun onLoadMore(it: RefreshLayout) {
                    loadData(true)
                }
            })
        }
    }

    /**
     * A refresh (isLoadMore false) restarts at page 0, while a load-more asks for the next page.
     */
    private fun loadData(isLoadMore: Boolean = false){
        lifecycleScope.launch {
            // page is set before the IO block because the request built in
            // getDeviceOfflineLogStoreCount reads it at that moment.
            if (isLoadMore){
                page++
            }else{
                page = 0
            }
            val resp = withContext(Dispatchers.IO) {
                val paramMap = hashMapOf<String,Any>()
                paramMap["startTime"] = selectedDate.startDateLong
                paramMap["endTime"] = selectedDate.endDateLong
                paramMap["deviceType"] = deviceType
                paramMap["offlineTimeType"] = offTimeType
                // The storeIds key is left out of the body entirely when the list is empty.
                if (storeIds.isNotEmpty()){
                    paramMap["storeIds"] = storeIds
                }
                getDeviceOfflineLogStoreCount(paramMap)
            }

            // On success, page 0 replaces the table rows and later pages append to them; a null
            // content list adds nothing, but the panel is still notified.
            if (null != resp && resp.isSucceed){
                resp.data?.let {
                    if (page == 0){
                        dataList.clear()
                    }
                    dataList.addAll(it.content ?: emptyList())
                    findViewById<ScrollablePanel>(R.id.panel_wt).notifyDataSetChanged()
                }
                // An empty or null result ends the indicator with the no-more-data state. For
                // example, if a load-more on page 3 returns an empty list,
                // finishLoadMoreWithNoMoreData is called, and a null data field is treated the
                // same way.
                if (page == 0){
                    findViewById<SmartRefreshLayout>(R.id.smart_refresh_lay).finishRefresh()
                    resp.data?.let {
                        if (it.content.isNullOrEmpty()){
                            findViewById<SmartRefreshLayout>(R.id.smart_refresh_lay).finishRefreshWithNoMoreData()
                        }
                    }?: findViewById<SmartRefreshLayout>(R.id.smart_refresh_lay).finishRefreshWithNoMoreData()
                }else{
                    findViewById<SmartRefreshLayout>(R.id.smart_refresh_lay).finishLoadMore()
                    resp.data?.let {
                        if (it.content.isNullOrEmpty()){
                            findViewById<SmartRefreshLayout>(R.id.smart_refresh_lay).finishLoadMoreWithNoMoreData()
                        }
                    }?: findViewById<SmartRefreshLayout>(R.id.smart_refresh_lay).finishLoadMoreWithNoMoreData()
                }
            }else{
                // On a failed or null response the matching indicator is stopped. For a load-more,
                // page is decremented to undo the earlier increment: a failure on page 2 sets it
                // back to 1, so the next load-more requests page 2 again.
                when (page) {
                    0 -> {
                        findViewById<SmartRefreshLayout>(R.id.smart_refresh_lay).finishRefresh()
                    }
                    else -> {
                        findViewById<SmartRefreshLayout>(R.id.smart_refresh_lay).finishLoadMore()
                        page--
                    }
                }
                val errorDescription = resp?.errorDescription
                // The server's error text is shown unless it is empty or the literal string
                // "null", in which case the generic load-failure string is used.
                koToast((if ("null" == errorDescription || TextUtils.isEmpty(errorDescription)) getString(R.string.toast_get_data_faild) else errorDescription).toString())
            }
        }
    }

    /**
     * Runs the request synchronously with execute, so it must be called off the main thread, as
     * loadData does with Dispatchers.IO. It sends the current page with a page size of 20. It
     * returns whatever transFormer produces, or null if any exception is thrown, and loadData
     * treats a null result as a failure.
     */
    fun getDeviceOfflineLogStoreCount(param: Map<String,Any?>): CommonResp<PageListContainer<DeviceOffLogStoreModel>>? {
        val call = RetrofitManager.retrofitService.getDeviceOfflineLogStoreCount(
            RetrofitManager.switchModelToBody(param),
            page,
            20
        )
        return try {
            val resp = call.execute()
            RetrofitManager.transFormer(resp)
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    /**
     * Adapter for the scrollable panel. Row 0 is the header, and each later row r shows data[r -
     * 1] across five columns: store, total devices, offline devices, offline times and offline
     * duration.
     */
    inner class FormAdapter(var data: List<DeviceOffLogStoreModel>) : PanelAdapter() {
        val formatter = FormatUtils.getNumberFormatter(1)

        override fun getColumnCount(): Int {
            return 5
        }

        override fun getRowCount(): Int {
            // The extra row is the header, so with no data the table still shows one header row.
            return data.size + 1
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder?, row: Int, column: Int) {
            val h = holder as BaseItemHolder
            if (row == 0) {
                setHeader(h, column)
            } else {
                // Subtracting one skips the header row: panel row 1 shows data[0].
                h.contentTextView?.text = getShowData(column, data[row - 1])
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup?, viewType: Int): RecyclerView.ViewHolder {
            val itemView = LayoutInflater.from(parent?.context).inflate(R.layout.item_from, parent, false)
            return BaseItemHolder(itemView)
        }

        private fun setHeader(holder: BaseItemHolder, column: Int) {
            holder.contentTextView?.text =
                when (column) {
                    0 -> {
                        getString(R.string.passenger_store)
                    }
                    1 -> {
                        // The total-devices header uses the same device-type labels as the title,
                        // with the flow label used for any type other than IPC or NVR.
                        val typeStr = when (deviceType) {
                            "IPC" -> {
                                getString(R.string.str_ipc_device)
                            }
                            "NVR" -> {
                                getString(R.string.str_nvr_device)
                            }
                            else -> {
                                getString(R.string.str_flow_device)
                            }
                        }
                        "${typeStr}${getString(R.string.str_total1_count)}"
                    }
                    // For IPC and NVR, the offline-count header puts the raw type code between the
                    // two labels; any other device type uses the flow string instead.
                    2 -> {
                        "${getString(R.string.offline)}${when (deviceType) {
                            "IPC" -> {
                                "IPC"
                            }
                            "NVR" -> {
                                "NVR"
                            }
                            else -> {
                                getString(R.string.str_flow)
                            }
                        }}${getString(R.string.str_device_count)}"
                    }
                    3 -> {
                        getString(R.string.str_device_offline_times)
                    }
                    else -> {
                        getString(R.string.str_device_offline_duration)
                    }
                }
        }

        inner class BaseItemHolder internal constructor(itemView: View) : RecyclerView.ViewHolder(itemView) {
            var numView: TextView;
            var contentTextView:TextView;
            var sortImgView:ImageView;
            /**
             * The item_from layout root must be a RelativeLayout, or this cast throws when the
             * holder is created.
             */
            var itemLay:RelativeLayout = itemView as RelativeLayout
            init {
                numView = itemView.findViewById(R.id.tv_num)
                contentTextView = itemView.findViewById(R.id.content_txt_tv)
                sortImgView = itemView.findViewById(R.id.sort_icon_iv)
                numView.setGone(false)
                sortImgView.setGone(false)
            }
        }

        /**
         * Maps each column to one field of the row and shows "--" when that field is null. The
         * store name is looked up in the row's own nameMap using its storeId, and any column from
         * 4 upward shows the duration formatted by DateUtil.getFullDateStr.
         */
        private fun getShowData(column: Int, item: DeviceOffLogStoreModel): String {
            return when (column) {
                0 -> {
                    item.nameMap?.get(item.storeId) ?: "--"
                }
                1 -> {
                    item.count?.toString() ?: "--"
                }
                2 -> {
                    item.offline?.toString() ?: "--"
                }
                3 -> {
                    item.offlineCount?.toString() ?: "--"
                }
                else -> {
                    item.offlineDuration?.let {
                        DateUtil.getFullDateStr(it)
                    } ?: "--"
                }
            }

        }

    }
}
