package com.norbetro.online.activity.hotspot

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView

import androidx.activity.result.contract.ActivityResultContracts
import androidx.lifecycle.ViewModelProvider

import com.norbetro.online.R
import com.norbetro.online.activity.SelectTimeActivity
import com.norbetro.online.activity.selector.StoreSelectorActivity
import com.norbetro.online.base.BaseFragmentActivity
import com.norbetro.online.data.NativeTreeRequestParam
import com.norbetro.online.data.StoreAreaDataManager
import com.norbetro.online.event.SelectorRequestEvent
import com.norbetro.online.event.StoreSelectorResultEvent
import com.norbetro.online.model.activityparam.SelectorRequestParam
import com.norbetro.online.model.common.CommonListNode
import com.norbetro.online.model.heatmap.CusFlowAttentionRequestModel
import com.norbetro.online.model.heatmap.HeatMapParamModel
import com.norbetro.online.model.pickerview.PickerDateBaseModel
import com.norbetro.online.retrofit.model.StoreModel
import com.norbetro.online.retrofit.model.hotspot.AttentionLevelBean
import com.norbetro.online.util.PickerViewHelper
import com.norbetro.online.util.koToast
import com.norbetro.online.util.longToString
import com.norbetro.online.viewmodel.HeatMapUrlVm

import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 热力图要用的页面
 *
 */
abstract class HotSpotBase : BaseFragmentActivity() {

    /**
     * Cancelled in onDestroy, which stops every coroutine started in mainScope. As a
     * SupervisorJob, one failing child coroutine does not cancel the others.
     */
    protected var mainJob: CompletableJob = SupervisorJob()
    protected var mainScope = CoroutineScope(Dispatchers.Main + mainJob)
    /**
     * Set first thing in initDefaultData. getDateShow and selectData read it, so touching it
     * before setUpViewAndData has run throws UninitializedPropertyAccessException.
     */
    protected lateinit var currentDate: PickerDateBaseModel
    protected var currentStore: StoreModel? = null

    private lateinit var heatMapVm: HeatMapUrlVm
    private lateinit var leftFilter: TextView
    private lateinit var rightFilter: TextView

    /**
     * Order matters. observeData needs heatMapVm. loadFilterView inflates into getFilterGroup()
     * only after the subclass's loadMainView has run. initDefaultData goes last because its
     * coroutine ends in onDataReady, which writes to the filter TextViews.
     */
    override fun setUpViewAndData(savedInstanceState: Bundle?) {
        EventBus.getDefault().register(this)
        heatMapVm = ViewModelProvider(this).get(HeatMapUrlVm::class.java)
        observeData()
        loadMainView()
        loadFilterView()
        initDefaultData()
    }


    private fun observeData() {
        heatMapVm.heatMapUrlData.observe(this, ::onHeatMapUrlGet)
        heatMapVm.attentionLevelData.observe(this, ::onAttentionLevelDataGet)
    }

    /**
     * Builds the date filter label. If both ends format to the same yyyy-MM-dd day, such as a
     * single-day pick like the yesterday default, only one date shows. Otherwise the label is
     * "start~end".
     */
    private fun getDateShow(): String {
        val start = getDateStr(currentDate.startDateLong)
        val end = getDateStr(currentDate.endDateLong)
        return StringBuilder().apply {
            append(start)
            if (start != end) {
                append("~")
                append(end)
            }
        }.toString()
    }

    protected fun getDateStr(dateLong: Long): String {
        return longToString(dateLong, "yyyy-MM-dd")
    }

    protected fun getHeatMap(param: HeatMapParamModel) {
        heatMapVm.getHeatMapUrl(param)
    }

    protected fun getAttention(param: CusFlowAttentionRequestModel) {
        heatMapVm.getAttention(param)
    }

    /**
     * The store tree is prepared and the default store is looked up on Dispatchers.IO while a wait
     * dialog shows. The coroutine then resumes on Main to dismiss it and report. The store lookup
     * is keyed by the same request's paramKey, so it uses the cabinet list from getCabList().
     */
    private fun initDefaultData() {
        currentDate = PickerDateBaseModel.getYesterday()
        mainScope.launch {
            showWaitDialog()
            withContext(Dispatchers.IO) {
                val treeRequest = NativeTreeRequestParam(false, false, getCabList())
                StoreAreaDataManager.prepareData(treeRequest)
                cancleDialog()
                currentStore = StoreAreaDataManager.getDefaultStore(treeRequest.paramKey)
            }
            cancleDialog()
            // A null store means no store matched the request's rules. onDataReady still runs, and
            // the store filter then shows "--".
            if (null == currentStore) {
                koToast(getString(R.string.str_no_store_with_the_rules))
            }
            onDataReady()
        }
    }

    /**
     * The two inflated TextViews are looked up by id from the activity's whole view tree. The left
     * one opens the date picker and the right one opens the store selector.
     */
    private fun loadFilterView() {
        LayoutInflater.from(this).inflate(R.layout.hotspot_filter_view, getFilterGroup())
        leftFilter = findViewById(com.kunteng.eye.R.id.filter_txt_1)
        rightFilter = findViewById(com.kunteng.eye.R.id.filter_txt_2)
        leftFilter.setOnClickListener {
            selectData()
        }
        rightFilter.setOnClickListener {
            selectStore()
        }
    }

    /**
     * Shows the current date range on the left and the store name on the right, or "--" when there
     * is no current store.
     */
    internal fun refreshFilterView() {
        leftFilter.text = getDateShow()
        rightFilter.text = currentStore?.name ?: "--"
    }

    /**
     * 门店选择时过滤用的权限模块
     */
    open fun getFilterAuthModules(): List<String> {
        return emptyList()
    }

    /**
     * 门店数据筛选用的柜体列表
     */
    open fun getCabList(): ArrayList<Int> {
        return arrayListOf()
    }


    /**
     * Holds the uid of the last store request this screen posted. It stays empty until selectStore
     * is first called.
     */
    private var storeRequestUid = ""

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onStoreChooseEvent(event: StoreSelectorResultEvent) {
        // Result events carrying any other uid are ignored, so selector results meant for other
        // screens do not change this one's store.
        if (storeRequestUid == event.param.resultUid) {
            // Only the selected root node's name and id are copied into a fresh StoreModel. Other
            // StoreModel fields keep their defaults.
            currentStore = StoreModel().also {
                it.name = event.param.rootNode.nodeName
                it.id = event.param.rootNode.nodeId
            }
            onStoreChoose(event.param.rootNode)
            refreshFilterView()
        }
    }

    /**
     * The job is cancelled before super.onDestroy, so pending coroutines do not resume and touch
     * views or show toasts afterwards.
     */
    override fun onDestroy() {
        mainJob.cancel()
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    // registered at construction, launchers may not be registered once the activity is started
    private val selectDateLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
            // A cancelled or non-OK result leaves currentDate unchanged and triggers no reload.
            if (it.resultCode != Activity.RESULT_OK)
                return@registerForActivityResult
            PickerViewHelper.onCustomResult(it.data, object : PickerViewHelper.OnDatePickListener {
                override fun onDatePicked(date: PickerDateBaseModel) {
                    currentDate = date
                    refreshFilterView()
                    onDateChange()
                }

                override fun onCustomPicked(customIntent: Intent, requestCode: Int) {

                }

            })
        }

    /**
     * The picker gets the current range with 2 * 60 * 1000 = 120000 ms taken off the end. It is
     * also limited to 30 selectable days.
     */
    private fun selectData() {
        val intent =
            Intent(this, SelectTimeActivity::class.java).apply {
                putExtra("startTime", currentDate.startDateLong)
                putExtra("endTime", currentDate.endDateLong - 2 * 60 * 1000)
                putExtra("maxSelectCount", 30L)
                putExtra(SelectTimeActivity.TIME_TYPE, 65282)
            }
        selectDateLauncher.launch(intent)
    }

    /**
     * The request is posted sticky, so StoreSelectorActivity can still receive it after it starts
     * and registers. The result comes back through onStoreChooseEvent rather than an activity
     * result.
     */
    private fun selectStore() {
        EventBus.getDefault().postSticky(packStoreRequestEvent())
        val intent = Intent(this, StoreSelectorActivity::class.java)
        startActivity(intent)
    }

    /**
     * The request uid is recorded before the event is posted, so the matching result is
     * recognised. The filter asks for a single choice and passes the subclass's cabinet list and
     * auth modules.
     */
    private fun packStoreRequestEvent(): SelectorRequestEvent {
        val request = SelectorRequestParam(emptyList())
        storeRequestUid = request.requestUid
        val filterParam = StoreSelectorActivity.StoreSlectorFilterParam().apply {
            singleChoose = true
            showInStoreArea = false
            filterNoStore = true
            filterNoDeviceGroup = true
            cabList = getCabList()
            authModules = getFilterAuthModules()
        }
        request.filterParam = filterParam
        return SelectorRequestEvent(request)
    }


    /**
     * Hooks for subclasses. loadMainView must make the container returned by getFilterGroup
     * available, and onDateChange runs after currentDate and the filter label are updated.
     */
    abstract fun loadMainView()
    abstract fun onDateChange()
    abstract fun getFilterGroup(): ViewGroup
    open fun onHeatMapUrlGet(urlStr: String?) {

    }

    open fun onAttentionLevelDataGet(dataList: List<AttentionLevelBean>) {

    }

    /**
     * The default only refreshes the filter labels. An override that skips super leaves them blank
     * until the user first picks a date or a store.
     */
    open fun onDataReady() {
        refreshFilterView()
    }

    /**
     * Called after currentStore is replaced and before the filter labels are refreshed.
     */
    abstract fun onStoreChoose(node: CommonListNode)
}
