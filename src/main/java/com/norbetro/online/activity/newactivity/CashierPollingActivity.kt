/*
 * Shows a paged list of cashier polling records that can be filtered by date, store, status and
 * search text. All filter state lives in filterModel; popups, the date picker, the store selector
 * and the filter activity edit it, and each change calls refreshFilterView and then
 * refreshContent. getPosList runs each page request on one background thread, so loads finish in
 * the order they were queued. It hands the rows to the UI thread, which owns
 * mCashierPollModelList. The sticky EventBus events carry filter state to and from the other
 * screens.
 */
package com.norbetro.online.activity.newactivity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener
import com.norbetro.online.R
import com.norbetro.online.activity.selector.StoreSelectorActivity
import com.norbetro.online.adapter.CashierPollQuickAdapter
import com.norbetro.online.base.BaseFragmentActivity
import com.norbetro.online.constant.AuthModules
import com.norbetro.online.constant.AuthModulesUtil
import com.norbetro.online.event.CashierPollingFilterRequestEvent
import com.norbetro.online.event.CashierPollingFilterRespEvent
import com.norbetro.online.event.SelectorRequestEvent
import com.norbetro.online.event.StoreSelectorResultEvent
import com.norbetro.online.model.activityparam.SelectorRequestParam
import com.norbetro.online.model.pickerview.PickerDateBaseModel
import com.norbetro.online.model.pickerview.PickerDateWeekModel
import com.norbetro.online.model.purchase.PurchaseFilterParam
import com.norbetro.online.retrofit.RetrofitManager
import com.norbetro.online.retrofit.RetrofitService
import com.norbetro.online.retrofit.model.CashierPollModel
import com.norbetro.online.retrofit.model.CommonResp
import com.norbetro.online.retrofit.model.PageListContainer
import com.norbetro.online.util.PickerViewHelper
import com.norbetro.online.util.deepClone
import com.norbetro.online.util.koToast
import com.norbetro.online.util.setGone
import com.norbetro.online.widget.EditTextWithClearBtn
import com.norbetro.online.widget.NoContentLoadView
import com.norbetro.online.widget.popup.PopupSelectorBuilder

import java.io.Serializable
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.internals.AnkoInternals
import org.jetbrains.anko.uiThread

class CashierPollingActivity: BaseFragmentActivity(), PickerViewHelper.OnDatePickListener {

    /**
     * Created in initView, so initView must run before initListener, or the item click listener is
     * never attached because of the safe call.
     */
    private var recAdapter: CashierPollQuickAdapter? = null
    /**
     * The adapter holds this same instance, so it is cleared and refilled in place and never
     * reassigned. It is only changed inside uiThread blocks.
     */
    private var mCashierPollModelList: ArrayList<CashierPollModel> = arrayListOf()
    /**
     * Set by initData, onFilterResp or the setters used by the listeners. getPosList also reads it
     * on the executor thread to build query parameters.
     */
    private lateinit var filterModel: PurchaseFilterParam
    /**
     * The page index starts at 0 and is changed only inside the executor task. A failed load-more
     * rolls it back by one.
     */
    var pageNum: Int = 0 // 本地分页计数
    private var pageSize: Int = 10 // 每页大小
    /**
     * One thread runs the requests strictly in turn. For example, typing three characters queues
     * three full refreshes, and they complete in that order.
     */
    private val singleThreadPool: ExecutorService = Executors.newSingleThreadExecutor()

    var startTime: Long? = null
    var endTime: Long? = null
    var storeIds: String? = null
    var keywords: String? = null
    var pollstatus: Boolean? = null
    var cashierstatus: Boolean? = null
    var remarkstatus: Boolean? = null

    /**
     * setContentView must come before register, because a pending sticky filter event is delivered
     * during register and onFilterResp then writes to views.
     */
    override fun setUpViewAndData(savedInstanceState: Bundle?) {
        setContentView(R.layout.activity_cashierpolling)
        EventBus.getDefault().register(this)
        initData()
        initView()
        initListener()
    }

    /**
     * Replaces the whole filter with the one the filter activity returned, then redraws the labels
     * and reloads from page 0.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    fun onFilterResp(event: CashierPollingFilterRespEvent) {
        filterModel = event.filterParam
        refreshFilterView()
        refreshContent()
    }

    /**
     * Removing the sticky event stops it from being delivered again on a later registration. With
     * no event, a default PurchaseFilterParam is used.
     */
    private fun initData(){
        val event = EventBus.getDefault()
            .removeStickyEvent(CashierPollingFilterRespEvent::class.java)
        filterModel = event?.filterParam?: PurchaseFilterParam()
    }

    private fun initView(){
        // The third filter slot, for status, is made visible for this screen.
        showThirdFilter()
        recAdapter = CashierPollQuickAdapter(mCashierPollModelList)
        findViewById<RecyclerView>(R.id.content_rv).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.content_rv).adapter = recAdapter
        findViewById<NoContentLoadView>(R.id.no_content_view).initNocentView()
        // The date label starts with a fixed string rather than one read from
        // filterModel.pickedDate.
        findViewById<TextView>(R.id.filter_txt_1).text = getString(R.string.last_seven_day)
        findViewById<TextView>(R.id.filter_txt_2).text = String.format(getString(R.string.have_choosen_stores_short), filterModel.storeIds.size.toString() + "")
        findViewById<TextView>(R.id.filter_txt_3).text = filterModel.getStatusDescribe(this)
    }

    // 刷新 filter 文字
    fun refreshFilterView(){
        // If no date has been picked, pickedDate is null and the label is set to null text.
        findViewById<TextView>(R.id.filter_txt_1).text = filterModel.pickedDate?.dateShow
        findViewById<TextView>(R.id.filter_txt_2).text =
            String.format(getString(R.string.have_choosen_stores_short), filterModel.storeIds.size.toString() + "")
        findViewById<TextView>(R.id.filter_txt_3).text =
            filterModel.getStatusDescribe(this)
    }

    private fun showThirdFilter(){
        findViewById<View>(R.id.filter_lay_divider_3).visibility = View.VISIBLE
        findViewById<RelativeLayout>(R.id.filter_lay_3).visibility = View.VISIBLE
    }

    /**
     * Runs after creation and on every return to the foreground, so the list is reloaded each
     * time, including after the filter or store screens close.
     */
    override fun onResume() {
        super.onResume()
        refreshContent()
    }

    override fun onDestroy() {
        // shutdown stops new tasks from being accepted, but a request already queued or running
        // still finishes.
        EventBus.getDefault().unregister(this)
        singleThreadPool.shutdown()
        super.onDestroy()
    }

    // 刷新表格内容
    fun refreshContent(){
        // Re-enables load-more if an earlier short page had switched it off.
        findViewById<SmartRefreshLayout>(R.id.smart_refresh_lay).resetNoMoreData()
        getPosList()
    }

    // 加载更多
    private fun loadMore() {
        getPosList(false)
    }

    private fun initListener(){
        findViewById<SmartRefreshLayout>(R.id.smart_refresh_lay).setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            override fun onLoadMore(refreshLayout: RefreshLayout) {
                loadMore()
            }

            override fun onRefresh(refreshLayout: RefreshLayout) {
                refreshContent()
            }
        })
        //筛选
        findViewById<TextView>(R.id.filter_icon).setOnClickListener {
            // The filter screen gets a deep copy, so its edits leave filterModel unchanged until a
            // CashierPollingFilterRespEvent comes back.
            EventBus.getDefault().postSticky(CashierPollingFilterRequestEvent(filterModel.deepClone()))
            AnkoInternals.internalStartActivity(
                this@CashierPollingActivity,
                CashierPollingFilterActivity::class.java,
                arrayOf()
            )
        }

        recAdapter?.setOnItemClickListener { adapter: BaseQuickAdapter<*, *>, view1: View, position: Int ->
            if (!AuthModulesUtil.hasAuthModulesUnion(mCashierPollModelList[position].storeId, AuthModules.POS_BILL_MANAGER_COMMON.name)) {
                koToast(getString(R.string.str_no_service_store))
                return@setOnItemClickListener
            }
            try {
                val model = mCashierPollModelList[position]
                val intent = Intent(this, CashierReportSubmitActivity::class.java)
                // The whole row model is passed under the key "CashierPollModel".
                intent.putExtra("CashierPollModel", model as Serializable)
                startActivity(intent)
            }catch (ex: Exception){
                ex.printStackTrace()
            }

        }

        findViewById<EditTextWithClearBtn>(R.id.edit_txt).setTextChangedListener(object : TextWatcher {
            override fun onTextChanged(arg0: CharSequence, arg1: Int, arg2: Int, arg3: Int) {
            }

            override fun beforeTextChanged(arg0: CharSequence, arg1: Int, arg2: Int, arg3: Int) {
            }

            override fun afterTextChanged(et: Editable) {
                // Every keystroke starts a new page-0 request, and these queue on the single
                // thread.
                filterModel.searchWords = et.toString()
                refreshContent()
            }

        })


        findViewById<RelativeLayout>(R.id.filter_lay_1).setOnClickListener {
            val list = ArrayList<String>()
            list.addAll(PickerViewHelper.getDescribeList(this))
            try {
                // Drops the second-to-last date option. If the list has fewer than two entries,
                // the exception is caught and the list stays as it is.
                list.removeAt(list.size - 2)
            }catch (ex: Exception){
                ex.printStackTrace()
            }
            // Maps popup rows back to picker modes after that removal. With seven options, rows
            // 0–4 keep their index and row 5 opens mode 6, which skips the removed mode 5.
            val listPosition = listOf(0, 1, 2, 3, 4, 6)
            PopupSelectorBuilder()
                .buildWithStr(this, list, object : PopupSelectorBuilder.ItemSelectListener {
                    override fun onItemSelected(position: Int) {
                        PickerViewHelper.showPickerView(
                            listPosition[position],
                            this@CashierPollingActivity,
                            this@CashierPollingActivity
                        )
                    }
                })
                .showAsDropDown(findViewById<RelativeLayout>(R.id.filter_lay_1), 0,0)
        }
        // 门店选择
        findViewById<RelativeLayout>(R.id.filter_lay_2).setOnClickListener {
            // The sticky request carries the current store ids as the preselection. The chosen
            // stores come back through onStoreChoosed.
            EventBus.getDefault().postSticky(packStoreRequestEvent())
            startActivity(Intent(this, StoreSelectorActivity::class.java))
        }

        // 状态筛选
        findViewById<RelativeLayout>(R.id.filter_lay_3).setOnClickListener {
            val list = filterModel.getStatusDescribeList(this)
            PopupSelectorBuilder()
                .buildWithStr(this, list, object : PopupSelectorBuilder.ItemSelectListener {
                    override fun onItemSelected(position: Int) {
                        filterModel.setStatusByPosition(position)
                        refreshFilterView()
                        refreshContent()
                    }
                })
                .showAsDropDown(findViewById<RelativeLayout>(R.id.filter_lay_3), 0,0)
        }
    }

    /**
     * Builds the selector request with the current store ids and asks for stores filtered by
     * device group, store and the POS bill permission.
     */
    private fun packStoreRequestEvent(): SelectorRequestEvent {
        val selectorRequestParam =
            SelectorRequestParam(filterModel.storeIds)
        val storeFilterParam: StoreSelectorActivity.StoreSlectorFilterParam =
            StoreSelectorActivity.StoreSlectorFilterParam()
        storeFilterParam.filterNoDeviceGroup = true
        storeFilterParam.filterNoStore = true
        storeFilterParam.mUseNewInterface = true
        storeFilterParam.authModules =
            listOf(AuthModules.POS_BILL_MANAGER_COMMON.name)
        selectorRequestParam.requestCode = 0x00FF0001
        selectorRequestParam.filterParam = storeFilterParam
        return SelectorRequestEvent(selectorRequestParam)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onStoreChoosed(event: StoreSelectorResultEvent) {
        // Edits the set in place rather than replacing it, so it is cleared first to avoid keeping
        // old ids.
        filterModel.storeIds.clear()
        filterModel.storeIds.addAll(event.param.rootNode.selectedLeaveNodeIdList)
        refreshFilterView()
        refreshContent()
    }

    override fun onDatePicked(date: PickerDateBaseModel) {
        // A dateMode of 3 gets the single-week formatter for its display text before it is stored.
        if (date.dateMode == 3){
            date.setDateShowCbk(PickerDateWeekModel.getDateForMatterOfSingleWeek())
        }
        filterModel.pickedDate = date // 将筛选出来的日期类型设置给筛选model
        refreshFilterView()
        refreshContent()
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only an OK result with request code 201 is handed back to PickerViewHelper; any other
        // result is ignored here.
        if (resultCode == Activity.RESULT_OK && requestCode == 201){
            PickerViewHelper.onCustomResult(data, this)
        }
    }

    override fun onCustomPicked(customIntent: Intent, requestCode: Int) {
        // Launches the custom picker screen that the helper built, with the request code the
        // helper supplied.
        startActivityForResult(customIntent, requestCode)
    }

    //获取POS列表
    private fun getPosList(refresh: Boolean = true) {
        doAsync(null, singleThreadPool) {
            // The page number is changed on the executor thread. Because the executor is serial, a
            // page number is only updated once the previous request has finished.
            if (refresh) {
                pageNum = 0
            } else {
                pageNum++
            }
            val retrofitService: RetrofitService = RetrofitManager.retrofitService
            val map = hashMapOf<String, Any>().apply {
                // A new map is filled from the current filter when the task runs, not when it is
                // queued.
                putAll(filterModel.packQueryParam2())
            }
            val posListNew = retrofitService.getPosListNew(map, pageNum, pageSize)
            var isSucceed = false
            var resp: CommonResp<PageListContainer<CashierPollModel>>? = null
            try {
                // The call is made synchronously, which is acceptable here because it runs on the
                // executor thread. Any exception leaves isSucceed false.
                resp = RetrofitManager.transFormer(posListNew.execute())
                isSucceed = resp.isSucceed
            } catch (e: Exception) {
                e.printStackTrace()
            }
            // A failed load-more undoes its increment. For example, at page 2 a load-more moves to
            // 3, fails, and goes back to 2, so the next attempt asks for page 3 again.
            if (!isSucceed && !refresh) {
                pageNum--
            }
            // Rows are copied into a local list so that the shared list is only touched on the UI
            // thread.
            val tmpList = arrayListOf<CashierPollModel>()
            if (isSucceed) {
                val list = resp?.data?.content.orEmpty()
                tmpList.addAll(list)
            }
            uiThread {
                if (refresh) {
                    // On refresh the old rows are cleared even if the request failed.
                    mCashierPollModelList.clear()
                }
                if (isSucceed) {
                    mCashierPollModelList.addAll(tmpList)
                }
                // Both spinners are stopped whichever gesture started the load.
                findViewById<SmartRefreshLayout>(R.id.smart_refresh_lay).finishLoadMore()
                findViewById<SmartRefreshLayout>(R.id.smart_refresh_lay).finishRefresh()
                if (isSucceed) {
                    // A page shorter than pageSize marks the end of the data. For example, 7 rows
                    // against 10 turns off load-more, while exactly 10 rows leaves it on, and the
                    // next load may return nothing.
                    if (tmpList.size < pageSize) {
                        findViewById<SmartRefreshLayout>(R.id.smart_refresh_lay).setNoMoreData(true)
                    }
                    recAdapter?.notifyDataSetChanged()
                }
                findViewById<NoContentLoadView>(R.id.no_content_view).setGone(mCashierPollModelList.isEmpty())
                findViewById<RecyclerView>(R.id.content_rv).setGone(mCashierPollModelList.isNotEmpty())
            }
        }
    }

}
