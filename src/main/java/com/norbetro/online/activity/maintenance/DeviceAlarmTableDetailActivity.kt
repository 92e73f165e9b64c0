/*
 * Shows a paged table of device alarm details for a date range, optionally narrowed by store ids
 * and alarm type taken from intent extras. Setup reads the extras, builds the table adapter and
 * refresh listeners, then starts an automatic refresh that calls loadData. loadData moves the page
 * counter, fetches on the IO dispatcher through getDeviceAlarmDetails, and passes the rows to
 * refreshTableView. refreshTableView flattens each model into seven cells in dataList, kept in
 * step with modelList. Tapping an alarm-content cell that has an image opens that image once its
 * size is known.
 */
package com.norbetro.online.activity.maintenance

import android.os.Bundle
import android.text.SpannableStringBuilder
import androidx.lifecycle.lifecycleScope
import com.norbetro.online.R
import com.norbetro.online.activity.newactivity.SharePhotoViewActivity
import com.norbetro.online.adapter.CustomTablePanelAdapter
import com.norbetro.online.base.BaseAppCompatActivity
import com.norbetro.online.model.pickerview.PickerDateBaseModel
import com.norbetro.online.retrofit.RetrofitManager
import com.norbetro.online.retrofit.model.CommonResp
import com.norbetro.online.retrofit.model.DeviceAlarmDetailsModel
import com.norbetro.online.retrofit.model.PageListContainer
import com.norbetro.online.util.ClickHelper
import com.norbetro.online.util.buildColorfulStrSpan
import com.norbetro.online.util.koToast
import com.norbetro.online.util.loadAdapterImage
import com.norbetro.online.util.longToFormedstr
import kotlinx.android.synthetic.main.activity_accflowtabledetails.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

//设备报警分析-表格详情
class DeviceAlarmTableDetailActivity: BaseAppCompatActivity(){

    private lateinit var titleList : List<String>
    private lateinit var selectedDate: PickerDateBaseModel
    val storeIds = ArrayList<String>()
    /**
     * Flat cell list, seven cells per model in titleList order, so table row n (row 0 is the
     * header) belongs to modelList[n - 1].
     */
    private val dataList = ArrayList<CharSequence>()
    val modelList = ArrayList<DeviceAlarmDetailsModel>()
    /**
     * Zero-based page index: reset to 0 on refresh, raised on load more, and lowered again when a
     * load more fails.
     */
    var page = 0
    private lateinit var panelAdapter: CustomTablePanelAdapter
    private var alarmType:String? = null

    override fun setUpViewAndData(savedInstanceState: Bundle?) {
        setContentView(R.layout.activity_accflowtabledetails)

        // initData must run first because initView reads selectedDate and titleList.
        initData()
        initView()
        // Fires the refresh listener, so the first request is loadData() with page 0.
        smart_refresh_lay.autoRefresh()
    }

    private fun initData() {
        // The cast throws if the SELECT_DATE extra is missing or is not a PickerDateBaseModel.
        selectedDate = intent.getSerializableExtra(SELECT_DATE) as PickerDateBaseModel
        intent.getStringArrayListExtra(STORE_IDS)?.run{
            storeIds.addAll(this)
        }
        alarmType = intent.getStringExtra(ALARM_TYPE)

        titleList = listOf(getString(R.string.passenger_time), getString(R.string.str_type),getString(R.string.str_alarm_content),
                getString(R.string.task_txt_shop),getString(R.string.device_name_title_xml), getString(R.string.str_device_model), getString(R.string.str_serial_num))
    }

    private fun initView() {
        top_action_bar.setTitle(getString(R.string.str_device_alarm_analyze) + getString(R.string.details_xml))

        no_content_view.initNocentView()

        date_tv.text = selectedDate.getDatePeriodDescribe()

        // The adapter gets the same list objects, so later changes to dataList show up after
        // notifyDataSetChanged.
        panelAdapter = CustomTablePanelAdapter(titleList, dataList,1)
        panel_wt.setPanelAdapter(panelAdapter)

        smart_refresh_lay.setOnRefreshListener {
            loadData()
        }
        smart_refresh_lay.setOnLoadMoreListener {
            loadData(true)
        }
        panelAdapter.listener = object : CustomTablePanelAdapter.OnTableItemClickListener {

            override fun onTableItemClick(row: Int, column: Int) {
                // Column 2 is the alarm content cell, the third entry in titleList.
                if (column == 2){
                    if (!ClickHelper.isFastClick(600)){
                        return
                    }
                    // Subtract the header row, e.g. tapping row 3 reads modelList[2].
                    val aliModel = modelList[row - 1]
                    aliModel.alarmImage?.run {
                        if (isNotEmpty() && this[0] != null){
                            showWaitDialog()
                            // The viewer opens only if the measured width and height are both
                            // positive.
                            this@DeviceAlarmTableDetailActivity.loadAdapterImage(this[0]!!) { width: Int, height: Int ->
                                cancleDialog()
                                if (width > 0 && height > 0){
                                    // 查看原图
                                    SharePhotoViewActivity.gotoPhotoView(this@DeviceAlarmTableDetailActivity, this[0]!!, width, height)
                                }
                            }
                        }
                    }

                }
            }
        }
    }

    internal fun refreshTableView(contentList: List<DeviceAlarmDetailsModel>) {
        // Page 0 is a refresh, so both lists are cleared together to keep cells and models
        // aligned.
        if (page == 0){
            modelList.clear()
            dataList.clear()
        }

        modelList.addAll(contentList)
        for (liveModel in contentList) {
            liveModel.createdTime?.run {
                // The formatted time has its dashes replaced by dots.
                dataList.add(this.longToFormedstr().replace("-", ".")) //时间
            } ?: run  {
                dataList.add("--") //时间
            }
            dataList.add(liveModel.alarmType?:"--") //类型
            // A non-empty image list with a non-null first entry colors the content #2e89fa, the
            // same test the click handler uses before opening the image.
            liveModel.alarmImage?.run {  // 报警内容
                if (isNotEmpty() && this[0]!=null){
                    val styleBuilder = SpannableStringBuilder()
                    styleBuilder.append(buildColorfulStrSpan(liveModel.alarmContent ?: "--","#2e89fa"))
                    dataList.add(styleBuilder)
                }else{
                    dataList.add(liveModel.alarmContent ?: "--")
                }
            } ?: run {
                dataList.add(liveModel.alarmContent ?: "--")
            }
            // Looks up the store name in nameMap by storeId, using an empty key when storeId is
            // null; gives "--" if the map or the entry is missing.
            val storeName = liveModel.nameMap?.run {
                this[(liveModel.storeId?:"")]?:run{ "--" }
            }?:run { "--" }
            dataList.add(storeName) //门店
            dataList.add((liveModel.deviceName ?: "--")) //设备名称
            dataList.add((liveModel.deviceModel ?: "--")) //设备型号
            dataList.add((liveModel.deviceSn ?: "--")) //设备编号
        }



        panel_wt.notifyDataSetChanged()
    }


    private fun loadData(isLoadMore: Boolean = false) {
        lifecycleScope.launch {
            // The page changes before the request; a failed load more steps it back, so a retry
            // asks for the same page.
            if (isLoadMore){
                page++
            }else{
                page = 0
            }
            showWaitDialog()
            val resp = withContext(Dispatchers.IO){
                // storeIds and alarmType are added only when present, so the server gets no empty
                // filters.
                val param = hashMapOf<String, Any>("startTime" to selectedDate.startDateLong, "endTime" to selectedDate.endDateLong)
                if (storeIds.isNotEmpty()){
                    param["storeIds"] = storeIds
                }
                alarmType?.run {
                    param["alarmType"] = this
                }
                // Page size is fixed at 20.
                getDeviceAlarmDetails(param,page,20)
            }
            cancleDialog()

            // A successful reply with null content leaves the table unchanged but still finishes
            // the refresh or load more and marks no more data.
            if (resp != null && resp.isSucceed()){
                resp.data?.content?.run{
                   refreshTableView(this)
                }
                val dataList =  resp.data?.content
                if (page == 0){
                    smart_refresh_lay.finishRefresh()
                    // An empty first page sets the no-more-data state, which stops further load
                    // more.
                    if (dataList == null || dataList.isEmpty()){
                        smart_refresh_lay.finishRefreshWithNoMoreData()
                    }
                }else{
                    smart_refresh_lay.finishLoadMore()
                    if (dataList == null || dataList.isEmpty()){
                        smart_refresh_lay.finishLoadMoreWithNoMoreData()
                    }
                }


            }else{
                if (page == 0){
                    smart_refresh_lay.finishRefresh()
                }else{
                    smart_refresh_lay.finishLoadMore()
                    page--
                }

                // Falls back to the generic failure text when errorDescription is null, empty or
                // the literal string "null".
                koToast(this@DeviceAlarmTableDetailActivity, if ("null" == (resp?.errorDescription)|| (resp?.errorDescription).isNullOrEmpty()) getString(R.string.toast_get_data_faild) else resp?.errorDescription.toString())
            }

        }
    }

    // 设备报警分析 - 详情
    internal fun getDeviceAlarmDetails(
        param: Map<String, Any>,
        page:Int,
        size:Int
    ): CommonResp<PageListContainer<DeviceAlarmDetailsModel>>? {

        // The call runs synchronously, so this must not run on the main thread; loadData calls it
        // inside Dispatchers.IO.
        val call = RetrofitManager.retrofitService.getDeviceAlarmsDetails(
            RetrofitManager.switchModelToBody(param),page, size)

        // Any exception, including a network failure, ends in the null return, which loadData
        // handles as a failed request.
        try {
            val response = call.execute()
            return RetrofitManager.transFormer(response)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return null
    }

    companion object{

        /**
         * Intent extra keys that callers use to pass arguments to this screen.
         */
        const val SELECT_DATE = "SELECT_DATE"
        const val STORE_IDS = "STORE_IDS"
        const val ALARM_TYPE = "ALARM_TYPE"
        const val GROUP_ID = "GROUP_ID"
        const val TITLE_NAME = "TITLE_NAME"

    }

}
