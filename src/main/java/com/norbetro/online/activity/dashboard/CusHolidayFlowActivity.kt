/*
 * Shows, for one selected area group or store, a list that compares each holiday's average indoor
 * count this year with last year over a chosen date range. setUpViewAndData registers for
 * EventBus, sets up date options and views, then loadDefaultData loads the area tree and picks the
 * first area before the first refreshData. Date changes come back through onDatePicked. Store
 * changes go out as a sticky SelectorRequestEvent to StoreSelectorActivity and return as a
 * StoreSelectorResultEvent filtered by TAG. refreshData runs one of two blocking Retrofit calls,
 * chosen by capability, and refreshHolidayView merges the two yearly lists into holidayFlowList,
 * which RecAdapter uses as its backing list.
 */
package com.norbetro.online.activity.dashboard

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.norbetro.online.R
import com.norbetro.online.activity.selector.StoreSelectorActivity
import com.norbetro.online.base.BaseAppCompatActivity
import com.norbetro.online.constant.AuthModules
import com.norbetro.online.constant.CommonSelectorNodeType
import com.norbetro.online.data.NativeTreeRequestParam
import com.norbetro.online.data.StoreAreaDataManager
import com.norbetro.online.event.SelectorRequestEvent
import com.norbetro.online.event.StoreSelectorResultEvent
import com.norbetro.online.model.activityparam.SelectorRequestParam
import com.norbetro.online.model.pickerview.PickerDateBaseModel
import com.norbetro.online.model.pickerview.PickerDateYearModel
import com.norbetro.online.retrofit.RetrofitManager
import com.norbetro.online.retrofit.model.CommonResp
import com.norbetro.online.retrofit.model.cusflow.HolidayFlowCompareItem
import com.norbetro.online.retrofit.model.cusflow.HolidayFlowCompareModel
import com.norbetro.online.retrofit.model.cusflow.HolidayFlowItem
import com.norbetro.online.util.FormatUtils
import com.norbetro.online.util.PickerViewHelper
import com.norbetro.online.util.koToast
import com.norbetro.online.widget.NoContentLoadView
import com.norbetro.online.widget.lerrycalendar.CalendarTool
import com.norbetro.online.widget.popup.PopupSelectorBuilder
import java.util.Calendar
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 节假日客流今年与去年的对比
 */
class CusHolidayFlowActivity : BaseAppCompatActivity(), PickerViewHelper.OnDatePickListener {

    companion object {
        /**
         * Sent as requestClassName in the selector request and checked in onStoreOrAreaChosen, so
         * results meant for other screens are ignored.
         */
        const val TAG = "CusHolidayFlowActivity"

    }

    /**
     * Its start and end millis are the request range; initData sets it, so initData must run
     * before initView reads it, and each date pick replaces the whole object.
     */
    private lateinit var currentDate: PickerDateBaseModel
    /**
     * Each selector pick sets either this or selectedStoreId and clears the other, so at most one
     * is sent as the filter; both stay null until a default or a pick is applied.
     */
    var selectedGroupId: String? = null
    var selectedStoreId: String? = null
    var selectedName: String? = null
    /**
     * Parallel to dateTypeIndexes: the popup position chosen in dateOptions picks the picker type
     * at the same index.
     */
    private lateinit var dateOptions: List<String>
    private lateinit var dateTypeIndexes : List<Int>
    /**
     * Passed to RecAdapter as its data, then cleared and refilled in place with
     * notifyDataSetChanged; assigning a new list here would leave the adapter showing the old one.
     */
    private val holidayFlowList  = ArrayList<HolidayFlowCompareItem>()
    private lateinit var adapter: RecAdapter

    /**
     * Defaults to 8 and is replaced from the intent in initData; it selects the page name, the
     * auth module, the selector filter and which request refreshData sends.
     */
    private var capability: Int = 8

    /**
     * Registering first lets store results be caught, initData must come before initView because
     * initView reads currentDate, and loadDefaultData runs last because it writes the filter label
     * and fills the adapter.
     */
    override fun setUpViewAndData(savedInstanceState: Bundle?) {
        EventBus.getDefault().register(this)
        this.setContentView(R.layout.activity_cusholidayflow)
        initData()
        initView()
        loadDefaultData()
    }

    override fun onDestroy() {
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    override fun getPageName(): String {
        // Only 8 and 32 have their own names; every other value, 261 included, falls to the last
        // name.
        return when (capability) {
            8 -> "CusHolidayFlowActivity_FLOW"
            32 -> "CusHolidayFlowActivity_ACCURATE"
            else -> "CusHolidayFlowActivity_ACC_FLOW_HEAT"
        }
    }

    private fun initData() {
        dateOptions =
            listOf(
                getString(R.string.str_natural_month),
                getString(R.string.str_natural_quarter),
                getString(R.string.str_natural_year)
            )
        // 与 dateOptions 一一对应的日期选择类型
        dateTypeIndexes = listOf(4, 7, 5)
        capability = intent.getIntExtra("capability", 8)
        currentDate = PickerDateYearModel()
        // The default range is the whole current calendar year, with both bounds computed by
        // CalendarTool.
        val years = Calendar.getInstance().get(Calendar.YEAR)
        currentDate.startDateLong = CalendarTool.getCurrYearFirst(years)
        currentDate.endDateLong = CalendarTool.getCurrYearLast(years)
        currentDate.year = years
    }

    private fun initView() {
        val filterTxt1: TextView = findViewById(R.id.filter_txt_1)
        filterTxt1.text = currentDate.getDateShow()
        // The popup is anchored under the tapped layout; the chosen position maps to a picker
        // type, and the result arrives in onDatePicked with this activity as the listener.
        findViewById<RelativeLayout>(R.id.filter_lay_1).setOnClickListener {v->
            PopupSelectorBuilder()
                .buildWithStr(this, dateOptions, object : PopupSelectorBuilder.ItemSelectListener {
                    override fun onItemSelected(position: Int) {
                        PickerViewHelper.pickDate(
                            dateTypeIndexes[position],
                            this@CusHolidayFlowActivity,
                            this@CusHolidayFlowActivity
                        )
                    }
                }).showAsDropDown(v,0,0)
        }

        // The request is posted sticky before startActivity, so the selector can still read it
        // after it starts.
        findViewById<RelativeLayout>(R.id.filter_lay_2).setOnClickListener {
            val intent1 = Intent(this, StoreSelectorActivity::class.java)
            intent1.putExtra("Capability", capability)
            EventBus.getDefault().postSticky(packStoreRequestEvent())
            startActivity(intent1)
        }

        findViewById<RecyclerView>(R.id.rv_holiday).layoutManager = LinearLayoutManager(this)
        adapter = RecAdapter()
        // The empty view appears whenever holidayFlowList is empty, for example when this year's
        // list in the response is null or empty.
        adapter.setEmptyView(NoContentLoadView(this).apply { initNocentView() })
        findViewById<RecyclerView>(R.id.rv_holiday).adapter = adapter


    }

    /**
     * Builds a single-choice request in which only groups and stores are selectable, narrowed to
     * the current capability and its auth module.
     */
    private fun packStoreRequestEvent(): SelectorRequestEvent {
        val param = SelectorRequestParam(emptyList())
        val dataFilterparam = StoreSelectorActivity.StoreSlectorFilterParam()
        dataFilterparam.singleChoose = true
        dataFilterparam.showInStoreArea = false
        dataFilterparam.filterNoStore = true
        dataFilterparam.filterNoDeviceGroup = true
        dataFilterparam.cabList = arrayListOf(capability)
        dataFilterparam.selectAbleSet =
            hashSetOf(CommonSelectorNodeType.NODE_GROUP, CommonSelectorNodeType.NODE_STORE)
        dataFilterparam.authModules = getAuthModules()

        param.requestCode = 0xFF0001
        param.filterParam = dataFilterparam
        // The reply carries this name back, and onStoreOrAreaChosen uses it to keep only its own
        // results.
        param.requestClassName = TAG
        val resultEvent = SelectorRequestEvent(param)
        return resultEvent
    }

    /**
     * Uses the same split as getPageName: 8, 32, and any other value.
     */
    private fun getAuthModules(): List<String> {
        return when (capability) {
            8 -> listOf(AuthModules.STANDARD_FLOW_ANALYSE_COMMON.name)
            32 -> listOf(AuthModules.INDIVIDUA_FLOW_ANALYSE_COMMON.name)
            else -> listOf(AuthModules.ACCURATE_PASS_FLOW_COMMON.name)
        }
    }

    /**
     * Runs on the main thread because it writes views; node types other than group or store change
     * nothing.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onStoreOrAreaChosen(param: StoreSelectorResultEvent) {
        if (param.param.requestClassName != TAG) return
        when (param.param.rootNode.nodeType) {
            CommonSelectorNodeType.NODE_GROUP -> {
                // A null nodeId becomes an empty string, so the group branch is still the one
                // sent; nodeName must be non-null or the label assignment throws.
                selectedGroupId = param.param.rootNode.nodeId ?: ""
                selectedStoreId = null
                selectedName= param.param.rootNode.nodeName
                findViewById<TextView>(R.id.filter_txt_2).text = selectedName!!
                refreshData()
            }
            CommonSelectorNodeType.NODE_STORE -> {
                selectedStoreId = param.param.rootNode.nodeId ?: ""
                selectedGroupId = null
                selectedName = param.param.rootNode.nodeName
                findViewById<TextView>(R.id.filter_txt_2).text = selectedName!!
                refreshData()

            }
            else -> {}
        }
    }

    override fun onCustomPicked(customIntent: Intent, requestCode: Int) {
    }

    private fun refreshFilterView() {
        findViewById<TextView>(R.id.filter_txt_1).text = currentDate.getDateShow()
        findViewById<TextView>(R.id.filter_txt_2).text = selectedName
    }

    /**
     * 刷新节假日今年与去年的对比
     *
     * @param model the model
     */
    internal fun refreshHolidayView(model: HolidayFlowCompareModel?) {
        // Clearing first means a null or empty response leaves the list empty and shows the empty
        // view.
        holidayFlowList.clear()
        // When this year's list is null or empty, last year's data is not shown at all.
        if (model?.holidayFlowYear.isNullOrEmpty()) {
        } else {
            // A LinkedHashMap keeps the rows in this year's order, keyed by holiday name with null
            // treated as an empty string; a repeated name keeps only its last entry.
            val mapHoliday = LinkedHashMap<String, HolidayFlowCompareItem>()
            model?.holidayFlowYear?.forEach {
                val key = it.holidayName ?: ""
                val holidayFlowCompareItem = HolidayFlowCompareItem()
                holidayFlowCompareItem.holidayFlowYear = it
                mapHoliday[key] = holidayFlowCompareItem
            }
            // Last-year entries whose name matches no this-year row are dropped, and for a
            // repeated name the later entry wins.
            model?.holidayFlowLastYear?.forEach {
                val key = it.holidayName ?: ""
                val holidayFlowCompareItem = mapHoliday[key]
                holidayFlowCompareItem?.apply {
                    this.holidayFlowLastYear = it
                }
            }
            holidayFlowList.addAll(mapHoliday.values)

            // Example: if this year has A and B and last year has only A, row B gets a placeholder
            // last-year item named B with a null count, so its bar and value still render.
            holidayFlowList.forEach {
                if (it.holidayFlowLastYear == null) {
                    it.holidayFlowLastYear =
                        HolidayFlowItem(holidayName = it.holidayFlowYear?.holidayName ?: "")
                }
                it.holidayFlowYear?.showName = it.holidayFlowYear?.holidayName ?: ""
                // Custom marketing days show the fixed same-period label, while other holidays get
                // the last-year label followed by the holiday name.
                if (it.holidayFlowYear?.customizeActivityDay == true) {// 自定义营销日
                    it.holidayFlowLastYear?.showName = getString(R.string.str_last_year_same_time)
                } else {
                    it.holidayFlowLastYear?.showName =
                        getString(R.string.str_last_year) + (it.holidayFlowLastYear?.holidayName
                            ?: "")
                }
            }

        }
        adapter.notifyDataSetChanged()
    }


    /**
     * The area tree is prepared on the IO dispatcher, and the list is then read by param.paramKey
     * on the main thread.
     */
    private fun loadDefaultData() {
        lifecycleScope.launch {
            showWaitDialog()
            val param = NativeTreeRequestParam(false, false, listOf(capability))
            withContext(Dispatchers.IO) {
                if (capability == 261) {//特殊处理
                    StoreAreaDataManager.prepareAccFlowHeatAreaData(param)
                } else {
                    StoreAreaDataManager.prepareData(param)
                }

            }
            val areaList = StoreAreaDataManager.getAreaList(param.paramKey)
            // The first area is used only when nothing has been chosen yet, so a store result that
            // arrived earlier is kept.
            if (selectedStoreId == null && selectedGroupId == null) {
                if (areaList.isNotEmpty()) {
                    selectedGroupId = areaList[0].id
                    selectedName = areaList[0].context?.name ?: ""
                    findViewById<TextView>(R.id.filter_txt_2).text = selectedName!!
                }
            } else {
                findViewById<TextView>(R.id.filter_txt_2).text = selectedName!!
            }
            // With no areas and no selection, no request is sent and only the wait dialog is
            // closed.
            if ((selectedGroupId == null) && selectedStoreId==null){
                cancleDialog()
            }else{
                refreshData()
            }

        }
    }

    /**
     * Each call starts its own coroutine and earlier calls are not cancelled, so whichever
     * response finishes last decides the list.
     */
    internal fun refreshData() {
        lifecycleScope.launch {
            showWaitDialog()
            val response = withContext(Dispatchers.IO) {
                if (capability == 261) {//特殊处理
                    getAccHolidayCompareFlow(currentDate.startDateLong, currentDate.endDateLong)
                } else {
                    getCusHolidayCompareFlow(currentDate.startDateLong, currentDate.endDateLong, capability)
                }

            }
            if (response?.isSucceed == true) {
                refreshHolidayView(response.data)
            } else {
                var msg = response?.errorDescription
                // A null response, an empty description or the literal text null all fall back to
                // the generic failure message.
                msg = if ("null" == msg || TextUtils.isEmpty(msg)) getString(R.string.toast_get_data_faild) else msg
                koToast(msg.toString())
            }
            cancleDialog()
        }
    }

    /**
     * 节假日对比流量
     */
    internal fun getCusHolidayCompareFlow(
        startTime: Long,
        endTime: Long,
        capability: Int
    ): CommonResp<HolidayFlowCompareModel>? {
        // This is a blocking execute, so it must run off the main thread, as refreshData does on
        // Dispatchers.IO. storeIds is a one-item list or null, and areaType is added only for a
        // group. Exceptions are printed and turned into null, which refreshData reports as a
        // failure.
        val param = hashMapOf<String, Any?>()
        param["startTime"] = startTime
        param["endTime"] = endTime
        param["capabilities"] = capability.toString()
        param["groupId"] = selectedGroupId
        param["storeIds"] = selectedStoreId?.let { listOf(it) }
        if (selectedGroupId != null) {
            param["areaType"] = "ORDINAR"
        }
        val call =
            RetrofitManager.retrofitService.getCusHolidayCompareFlow(RetrofitManager.switchModelToBody(param))
        try {
            val response = call.execute()
            return RetrofitManager.transFormer(response)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return null
    }

    /**
     * 获取精准通流门店节假日对比接口
     */
    internal fun getAccHolidayCompareFlow(
        startTime: Long,
        endTime: Long
    ): CommonResp<HolidayFlowCompareModel>? {
        // Matches getCusHolidayCompareFlow except that it omits capabilities and always sends a
        // fixed businessType list.
        val param = hashMapOf<String, Any?>()
        param["startTime"] = startTime
        param["endTime"] = endTime
        param["groupId"] = selectedGroupId
        param["storeIds"] = selectedStoreId?.let { listOf(it) }
        param["businessType"] = listOf("BM00019S002")
        if (selectedGroupId != null) {
            param["areaType"] = "ORDINAR"
        }
        val call =
            RetrofitManager.retrofitService.getAccHolidayCompareFlow(RetrofitManager.switchModelToBody(param))
        try {
            val response = call.execute()
            return RetrofitManager.transFormer(response)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return null
    }

    /**
     * An inner class, so convert can read the activity's currentDate, selection and capability
     * when building the detail intent.
     */
    inner class RecAdapter :
        BaseQuickAdapter<HolidayFlowCompareItem, BaseViewHolder>(
            R.layout.item_holidayflowcompare,
            holidayFlowList
        ) {
        override fun convert(helper: BaseViewHolder?, item: HolidayFlowCompareItem?) {
            val holiday = item?.holidayFlowYear?.avgIndoorCount?:0L
            val lastYear = item?.holidayFlowLastYear?.avgIndoorCount?:0L
            // Both bars are scaled against the larger count. For 300 and 200, allCount is 300, so
            // the first bar fills its container and the second gets two thirds. When both counts
            // are 0, allCount is 1 and both widths are 0.
            val allCount = maxOf(holiday, lastYear).let { if (it== 0L) 1L else it }
            helper?.getView<TextView>(com.kunteng.eye.R.id.tv_name)?.let {
                it.text = item?.holidayFlowYear?.showName ?: "--"
            }
            helper?.getView<TextView>(R.id.tv_value)?.let {
                it.text = FormatUtils.formatStringSimpleV2(
                    item?.holidayFlowYear?.avgIndoorCount?.toString(),
                    0
                )
            }
            helper?.getView<View>(com.kunteng.eye.R.id.progress_lay)?.let {
                // post waits for layout so the container width is measured; the product is
                // computed as Long before being cut to Int.
                it.post {
                    helper?.getView<TextView>(R.id.tv_progress)?.width = (it.width*holiday/allCount).toInt()
                }
            }
            helper?.getView<TextView>(R.id.tv_last_name)?.let {
                it.text = item?.holidayFlowLastYear?.showName ?: "--"
            }
            helper?.getView<TextView>(R.id.tv_last_value)?.let {
                it.text = FormatUtils.formatStringSimpleV2(
                    item?.holidayFlowLastYear?.avgIndoorCount?.toString(),
                    0
                )
            }
            helper?.getView<View>(R.id.last_progress_lay)?.let {
                it.post {
                    helper?.getView<TextView>(R.id.tv_last_progress)?.width = (it.width*lastYear/allCount).toInt()
                }
            }

            // Opens the detail screen with the current date, group or store id, capability and
            // this row's item as extras.
            helper?.itemView?.setOnClickListener {
                val intent = Intent(this@CusHolidayFlowActivity, CusHolidayFlowDetailActivity::class.java)
                intent.putExtra("KEY_DATE", currentDate)
                intent.putExtra("KEY_GROUP_ID", selectedGroupId)
                intent.putExtra("KEY_STORE_ID", selectedStoreId)
                intent.putExtra("capabilities", capability)
                intent.putExtra("holidayFlowItem", item)
                startActivity(intent)
            }
        }
    }

    /**
     * Replaces the range, refreshes both filter labels, and refetches with the current group or
     * store.
     */
    override fun onDatePicked(date: PickerDateBaseModel) {
        currentDate = date
        refreshFilterView()
        refreshData()
    }
}
