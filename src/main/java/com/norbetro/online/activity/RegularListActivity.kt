/*
 * Shows a paged list of customers who arrived at stores, filtered by date range, selected stores,
 * customer type and an advanced filter. initData refreshes the store tree off the main thread,
 * preselects its stores and a default date, and only then builds the views, listeners and first
 * load. Filter screens are opened by posting sticky events, and their results come back through
 * EventBus subscribers that replace the filter fields and trigger a refresh. Every request is
 * built by makeQueryDataNew and runs in order on one background executor. Results are applied on
 * the UI thread to mToStoreDatas, which ToStoreAdapter renders.
 */
package com.norbetro.online.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.RelativeLayout
import android.widget.TextView
import co.lujun.androidtagview.TagContainerLayout
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener
import com.norbetro.online.R
import com.norbetro.online.activity.selector.StoreSelectorActivity
import com.norbetro.online.base.BaseActivity
import com.norbetro.online.data.DataManager
import com.norbetro.online.data.NativeTreeRequestParam
import com.norbetro.online.data.StoreAreaDataManager
import com.norbetro.online.event.FilterStartEvent
import com.norbetro.online.event.FilterSuccessEvent
import com.norbetro.online.event.RefreshCustomerListEvent
import com.norbetro.online.event.SelectorRequestEvent
import com.norbetro.online.event.StoreSelectorResultEvent
import com.norbetro.online.model.activityparam.SelectorRequestParam
import com.norbetro.online.model.pickerview.PickerDateBaseModel
import com.norbetro.online.model.pickerview.PickerDateDayModel
import com.norbetro.online.retrofit.RetrofitManager
import com.norbetro.online.retrofit.model.CommonResp
import com.norbetro.online.retrofit.model.member.MemberStaticModel
import com.norbetro.online.retrofit.model.member.RegularModel
import com.norbetro.online.retrofit.model.member.TagsModel
import com.norbetro.online.util.DateToolModel
import com.norbetro.online.util.PickerViewHelper
import com.norbetro.online.util.commonImgLoad
import com.norbetro.online.util.longToFormedMHstr
import com.norbetro.online.util.setGone
import com.norbetro.online.util.authority.AuthorityHelper
import com.norbetro.online.widget.NoContentLoadView
import com.norbetro.online.widget.popup.PopupSelectorBuilder
import java.io.Serializable
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.uiThread

class RegularListActivity : BaseActivity(), PickerViewHelper.OnDatePickListener {
    /**
     * Backing list for ToStoreAdapter and for the row click handler; it is cleared and appended
     * only inside uiThread blocks.
     */
    var mToStoreDatas = ArrayList<RegularModel>()

    /**
     * Reset by refreshData and incremented after each full page, but requests are paged by
     * currentScrollId rather than by this counter.
     */
    var pageNum = 0
    var pageSize = 20

    var to_Store_num: String? = null
    var storenum: Int? = null
    var lastArrivedTime: String? = null

    var shopId: String? = null

    /**
     * The initial value matches the types the rb_regular radio button selects, so the first load
     * asks for REGULAR and NEW customers.
     */
    var customerTypes = arrayListOf("REGULAR", "NEW")
    var CONTENT_TYPE = 1

    /**
     * With a single thread, the list, total-count and member-count requests run one at a time in
     * the order they were submitted; it is shut down in onDestroy.
     */
    private var netWorkThread: ExecutorService = Executors.newSingleThreadExecutor()

    /**
     * Store ids sent as storeIds. Filled with the stores from the tree in initData and replaced by
     * onStoreSelectorResultEvent.
     */
    private var selectedStoreList: ArrayList<String> = ArrayList()  //选择的门店列表
    private var vipTagId: ArrayList<String> = ArrayList()
    private var vipTypeIndex: ArrayList<Int> = ArrayList()  //选择的会员标签路径，用于标签恢复
    private var ageTypes: ArrayList<String> = ArrayList()
    /**
     * Kept only so it can be handed back to the advanced filter screen; makeQueryDataNew does not
     * read it.
     */
    private var arrivalDateIndex = 0
    private var vipName: String? = null
    private var vipType: String? = null
    private var arrivalCountId: String? = ""
    private var genderTypeId: String? = ""

    //协程相关变量
    private var mainJob = SupervisorJob()
    /**
     * Main-thread scope for initData; cancelling mainJob in onDestroy stops that setup if it is
     * still waiting on the IO work.
     */
    private var mainScope = CoroutineScope(Dispatchers.Main + mainJob)

    /**
     * Set in initData or onDatePicked; refreshFilterView and makeQueryDataNew read it, so neither
     * may run before initData assigns it.
     */
    private lateinit var currentDate: PickerDateBaseModel
    private var authorityMode = AuthorityHelper.AUTHORITY_MODE.NORMAL //权限管理
    //数据适配器
    private var mMyAdapter: ToStoreAdapter? = null

    companion object {
        val RESULT_CODE = 100
        val RESULT_RESH = 101
    }

    /**
     * Registers for events before the async setup in initData finishes, so subscribers can be
     * reached before the views and listeners exist.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_regular_list_v2)
        EventBus.getDefault().register(this)

        initData()
    }

    override fun onDestroy() {
        mainJob.cancel()
        netWorkThread.shutdown()
        // onStop may already have unregistered a finishing activity, so the isRegistered check
        // avoids a second unregister.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
        super.onDestroy()

    }

    /**
     * On newer app versions the store tree is requested with the ACCURATE authority capabilities
     * instead of NORMAL.
     */
    private fun initData() {
        if (DataManager.getInstance().isAppNewVersion) {
            authorityMode = AuthorityHelper.AUTHORITY_MODE.ACCURATE
        }

        mainScope.launch {
            //刷新门店树数据
            val treeRequestParams = NativeTreeRequestParam()
            treeRequestParams.capabilities = AuthorityHelper.getFlowCabsByAuthorityMode(authorityMode)
            // The store tree refresh and avatar state refresh block, so they run on the IO
            // dispatcher; the coroutine resumes on Main afterwards.
            withContext(Dispatchers.IO) {
                StoreAreaDataManager.refreshData(treeRequestParams)
                //刷新人像权限
                DataManager.getInstance().refreshAvatarState()
            }
            //设置默认选择门店
            StoreAreaDataManager.getStoreList(treeRequestParams.paramKey).forEach {
                // A store with a null id is added as an empty string rather than skipped.
                selectedStoreList.add(it.id ?: "")
            }

            // A date already chosen through onDatePicked is kept; otherwise the range of
            // DateToolModel.getDay(0) is used, with its end value lowered by 5.
            if (!::currentDate.isInitialized) {
                var dateModelTmp = DateToolModel.getDay(0)
                currentDate = PickerDateDayModel().apply {
                    startDateLong = dateModelTmp.startDateLong
                    endDateLong = dateModelTmp.endDateLong - 5
                }
            }

            // initView must come after currentDate is set because refreshFilterView reads it; the
            // first list load comes last, once the adapter exists.
            getVipTotalData()
            initView()
            initListener()
            getToStoreListsData(true)
        }
    }

    override fun onStop() {
        super.onStop()
        // A finishing activity stops receiving events as soon as it is stopped, instead of waiting
        // for onDestroy.
        if (isFinishing) {
            EventBus.getDefault().unregister(this)
        }
    }

    /**
     * Posted from elsewhere to reload the list from its first page with the current filters.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onRefresh(event: RefreshCustomerListEvent) {
        refreshData()
    }

    private fun initView() {
        // Header texts depend on currentDate and selectedStoreList, so this is called again
        // whenever either one changes.
        refreshFilterView()

        //设置没有内容的加载视图
        findViewById<NoContentLoadView>(R.id.no_content_load_view).initNocentView()

        mMyAdapter = ToStoreAdapter()
        findViewById<ListView>(R.id.to_store_list).adapter = mMyAdapter
        // Visibility of the add button follows the showRealPhoto flag from DataManager.
        setGone(findViewById<ImageView>(R.id.add_iv), DataManager.getInstance().showRealPhoto)
    }

    private fun refreshFilterView() {
        //刷新头部时间筛选
        findViewById<TextView>(R.id.filter_txt_1).text = currentDate.dateShow
        //刷新头部门店筛选
        if (selectedStoreList.isEmpty()) {
            // With no store selected a prompt is shown; otherwise the count is formatted, e.g. 3
            // selected ids give the str_x_store_count text filled with "3".
            findViewById<TextView>(R.id.filter_txt_2).text = getString(R.string.pls_choose_query_store)
        } else {
            findViewById<TextView>(R.id.filter_txt_2).text = String.format(getString(R.string.str_x_store_count), selectedStoreList.size.toString())
        }

        //刷新门店数
        setGone(findViewById<TextView>(R.id.tv_store_count), currentDate.dateMode != 6)
    }

    /**
     * Called once, after initData's setup; the handlers below open filter screens or reload data.
     */
    private fun initListener() {
        findViewById<ImageView>(R.id.add_iv).setOnClickListener {
            startActivity<CreateArchiveActivity>()
        }

        findViewById<RelativeLayout>(R.id.filter_lay_2).setOnClickListener {
            //筛选门店条件
            val selectorRequestParam = SelectorRequestParam(selectedStoreList)
            var filterParam = StoreSelectorActivity.StoreSlectorFilterParam()

            //是否需要筛选流量摄像头门店
            selectorRequestParam.filterParam = filterParam
            filterParam.showNoDeviceStore = false
            // Newer versions filter selectable stores by the ACCURATE capability list, older ones
            // by a single capability string; stores without devices are hidden either way.
            if (DataManager.getInstance().isAppNewVersion) {
                filterParam.cabList = AuthorityHelper.getFlowCabsByAuthorityMode(AuthorityHelper.AUTHORITY_MODE.ACCURATE)
            } else {
                filterParam.storeCapability = "CAB_FACE_AND_FLOW"
            }

            // The request is posted as sticky before the activity starts, so the selector can read
            // it once it registers.
            EventBus.getDefault().postSticky(SelectorRequestEvent(selectorRequestParam))
            startActivity<StoreSelectorActivity>()
        }

        findViewById<RelativeLayout>(R.id.filter_lay_1).setOnClickListener {
            //时间筛选条件
            val itemList = PickerViewHelper.getDescribeListMini(this)
            // Maps popup positions to picker modes: position 0 opens mode 2, 1 mode 3, 2 mode 4
            // and 3 mode 6; the chosen date comes back through onDatePicked or onCustomPicked.
            val modeIntList = arrayListOf(2, 3, 4, 6)
            PopupSelectorBuilder().buildWithStr(this, itemList, object : PopupSelectorBuilder.ItemSelectListener {
                override fun onItemSelected(position: Int) {
                    PickerViewHelper.showPickerView(modeIntList[position], this@RegularListActivity, this@RegularListActivity)
                }
            }).showAsDropDown(findViewById<RelativeLayout>(R.id.filter_lay_1), 0, 0)
        }

        findViewById<TextView>(R.id.filter_icon).setOnClickListener {
            //高级筛选
            val filterEvent = FilterStartEvent()
            // Store and tag lists are passed as the same list objects, while the member selection
            // path is handed over as a copy.
            filterEvent.storeSelectList = selectedStoreList
            filterEvent.vipTagTypes = vipTagId
            filterEvent.memberSelectPath = ArrayList(vipTypeIndex)
            filterEvent.arrivalAgeTypes.addAll(ageTypes)
            filterEvent.memberName = vipName ?: ""
            filterEvent.vipTypeId = vipType ?: ""
            filterEvent.arrivalCountId = arrivalCountId ?: ""
            filterEvent.arrivalDateIndex = arrivalDateIndex
            filterEvent.genderId = genderTypeId ?: ""
            filterEvent.fromWhere = StoreArrivalFilterActivity.FROM_CAR

            // In date mode 6 the arrival count filter is hidden here, just as makeQueryDataNew
            // leaves arriveCount out of the query in that mode.
            if (currentDate.dateMode == 6) {
                filterEvent.showArrivalCount = false
            }

            // The filter screen reads this sticky event and answers with FilterSuccessEvent,
            // handled by onFilterResult.
            EventBus.getDefault().postSticky(filterEvent)
            startActivity<StoreArrivalFilterActivity>()
        }


        findViewById<RadioGroup>(R.id.rg_to_store)
            .setOnCheckedChangeListener { _, checkedId ->
                customerTypes = when (checkedId) {
                    R.id.rb_regular -> arrayListOf("REGULAR", "NEW")
                    R.id.rb_member -> arrayListOf("MEMBER")
                    R.id.rb_filter -> arrayListOf("EXCLUDE")
                    else -> customerTypes
                }
                refreshData()
            }

        findViewById<ListView>(R.id.to_store_list).setOnItemClickListener { _, _, position, _ ->
            try {
                var data = mToStoreDatas[position]
                // Members open their detail screen by customerId under "uuid"; other customers
                // pass the whole model under "bean", plus whether the EXCLUDE tab is active under
                // "IS_FILTER".
                if (!TextUtils.isEmpty(data.memberId)) {//如果是会员
                    var intent = Intent(this, MemberDetailActivity::class.java)
                    intent.putExtra("uuid", data.customerId)
                    startActivity(intent)
                } else {
                    var intent = Intent(this, RegularDetailActivity::class.java)
                    intent.putExtra("bean", data)
                    val rb = findViewById<RadioButton>(R.id.rb_filter)
                    intent.putExtra("IS_FILTER", rb.isChecked)
                    startActivity(intent)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        findViewById<SmartRefreshLayout>(R.id.smart_refresh).setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            override fun onLoadMore(refreshLayout: RefreshLayout) {
                loadMore()
            }

            override fun onRefresh(refreshLayout: RefreshLayout) {
                refreshData()
            }
        })
    }

    private fun loadMore() {
        getToStoreListsData(false)
    }

    /**
     * Clears the no-more-data state left by a short page so load-more works again after the
     * reload.
     */
    private fun refreshData() {
        pageNum = 0
        findViewById<SmartRefreshLayout>(R.id.smart_refresh).setNoMoreData(false)
        getToStoreListsData(true)
    }

    /**
     * Rolling-paging cursor from the last list response; read and written only inside the executor
     * tasks of getCustomersArrival.
     */
    private var currentScrollId: String? = null

    /**
     * 获取门店数和到店数
     */
    private fun getToStoreListsData(isRefresh: Boolean = false) {
        getCustomersArrival(isRefresh)

        //获取门店数和到店数
        doAsync(exceptionHandler = null, executorService = netWorkThread) {
            // Sends the same query as the list, so the totals match the active filters.
            val call = RetrofitManager.getMultiVerService().getVehicleCustomersTotal(makeQueryDataNew())
            val data: HashMap<String, String> = HashMap()
            try {
                call.execute()?.body()?.let {
                    data.putAll(it)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }

            // A failed call or a missing key shows "--", e.g. a body with only personNum fills the
            // first value and leaves "--" for the arrival count.
            uiThread {
                //刷新UI
                findViewById<TextView>(R.id.tv_store_count).text =
                    String.format(getString(R.string.str_total_and_arrival), data.get("personNum") ?: "--", data.get("arriveCount")
                        ?: "--")
            }
        }
    }

    /**
     * 获取到店客户列表
     */
    private fun getCustomersArrival(isRefresh: Boolean = false) {
        // Only a refresh shows the blocking dialog; load-more relies on the refresh layout's own
        // footer.
        if (isRefresh) {
            showWaitDialog(false)
        }
        doAsync(exceptionHandler = null, executorService = netWorkThread) {
            // The scroll id is reset on the network thread, before the request, so a refresh
            // queued behind a load-more starts from a null scroll id.
            if (isRefresh) {
                currentScrollId = null
            }
            val call = RetrofitManager.getMultiVerService().getRegularV2(currentScrollId, pageSize, makeQueryDataNew())

            val data = ArrayList<RegularModel>()
            try {
                // A failed call leaves data empty and the scroll id unchanged, which the UI block
                // then treats as the last page.
                val body = call.execute().body()
                currentScrollId = body?.metadata?.scrollId
                data.addAll(body?.content ?: emptyList())
            } catch (e: Exception) {
                e.printStackTrace()
            }

            uiThread {
                //刷新UI
                cancelDialog()
                // A page shorter than pageSize ends paging, e.g. 13 rows with pageSize 20 turn off
                // load-more, while exactly 20 leave it on.
                if (data.size < pageSize) {
                    findViewById<SmartRefreshLayout>(R.id.smart_refresh).setNoMoreData(true)
                } else {
                    pageNum++
                }

                // A refresh replaces the list; a load-more appends the new page after the rows
                // already shown.
                if (isRefresh) {
                    mToStoreDatas.clear()
                }
                mToStoreDatas.addAll(data)
                // Both finish calls are made so the layout stops whichever of its refresh or
                // load-more indicators was running.
                findViewById<SmartRefreshLayout>(R.id.smart_refresh).finishRefresh()
                findViewById<SmartRefreshLayout>(R.id.smart_refresh).finishLoadMore()
                mMyAdapter?.notifyDataSetChanged()

                // An empty result hides the list and shows the no-content view, and any rows
                // switch them back.
                if (mToStoreDatas.size > 0) {
                    if (findViewById<ListView>(R.id.to_store_list).visibility == View.GONE) {
                        findViewById<ListView>(R.id.to_store_list).visibility = View.VISIBLE
                    }
                    if (findViewById<NoContentLoadView>(R.id.no_content_load_view).visibility == View.VISIBLE) {
                        findViewById<NoContentLoadView>(R.id.no_content_load_view).visibility = View.GONE
                    }
                } else {
                    if (findViewById<ListView>(R.id.to_store_list).visibility == View.VISIBLE) {
                        findViewById<ListView>(R.id.to_store_list).visibility = View.GONE
                    }
                    if (findViewById<NoContentLoadView>(R.id.no_content_load_view).visibility == View.GONE) {
                        findViewById<NoContentLoadView>(R.id.no_content_load_view).visibility = View.VISIBLE
                    }
                }
            }
        }
    }

    /**
     * Returns the value whose entry key equals the second argument, scanning every entry, or "" if
     * no entry matches.
     */
    fun getKeyByValue(map: Map<String, String>, key: String): String {
        var result = ""
        for (entry in map.entries) {
            if (key == entry.key) {
                result = entry.value
            }
        }
        return result
    }

    /**
     * 构建查询通用map
     */
    internal fun makeQueryDataNew(): HashMap<String, Any> {
        val paramMap = HashMap<String, Any>()
        if (ageTypes.isNotEmpty()) {
            paramMap["ageType"] = ageTypes
        }

        // Both ends of the range are always sent, with isRollingPaging set so the server pages by
        // scroll id.
        paramMap["startTime"] = currentDate.startDateLong
        paramMap["endTime"] = currentDate.endDateLong
        paramMap["isRollingPaging"] = true

        if (!TextUtils.isEmpty(arrivalCountId)) {

            // An arrival count filter is ignored in date mode 6, even if it was set earlier in
            // another mode.
            if (currentDate.dateMode != 6) {
                paramMap["arriveCount"] = arrivalCountId!!
            }
        }

        if (customerTypes.isNotEmpty()) {
            paramMap["customerType"] = customerTypes
        }

        if (!TextUtils.isEmpty(genderTypeId)) {
            paramMap["sexType"] = genderTypeId!!
        }

        // Only modes 2, 3 and 4 map to a timeType; for any other mode, such as 6, the key is
        // omitted.
        val dateTypeMap = hashMapOf(2 to "DAY",
            3 to "WEEK",
            4 to "MONTH")
        var timeTmp: String? = dateTypeMap.get(currentDate.dateMode)
        if (!TextUtils.isEmpty(timeTmp)) {
            paramMap["timeType"] = timeTmp ?: ""
        }

        // Store ids are joined with commas and no trailing separator, e.g. ["a", "b", "c"] becomes
        // "a,b,c".
        if (selectedStoreList.isNotEmpty()) {
            val stringBuffer = StringBuffer()
            for (i in selectedStoreList.indices) {
                stringBuffer.append(selectedStoreList[i])
                if (i < selectedStoreList.size - 1) { //列表的到数第二个元素后为结束位置
                    stringBuffer.append(",")
                }
            }
            paramMap["storeIds"] = stringBuffer.toString()
        }

        // Member type and tag filters apply only while the MEMBER tab is checked; on the other
        // tabs they stay stored but are not sent.
        if (!TextUtils.isEmpty(vipType) && findViewById<RadioButton>(R.id.rb_member).isChecked) {
            paramMap["typeIds"] = vipType!!
        }

        if (vipTagId.isNotEmpty() && findViewById<RadioButton>(R.id.rb_member).isChecked) {
            val stringBuffer = StringBuffer()
            for (i in vipTagId.indices) {
                stringBuffer.append(vipTagId[i])
                if (i < vipTagId.size - 1) { //列表的到数第二个元素后为结束位置
                    stringBuffer.append(",")
                }
            }
            paramMap["tagIds"] = stringBuffer.toString()
        }

        return paramMap
    }


    /**
     * 获取会员相关数据，主要为获取门店数
     */
    private fun getVipTotalData() {
        doAsync(exceptionHandler = null, executorService = netWorkThread) {
            val call = RetrofitManager.getRetrofitService().memberTotalCount
            var isSucceed = false
            var commonResp: CommonResp<*>? = null
            try {
                commonResp = RetrofitManager.transFormer(call.execute())
                isSucceed = commonResp.isSucceed()
            } catch (e: Exception) {
                e.printStackTrace()
            }

            uiThread {
                //刷新UI
                if (isSucceed) {
                    try {
                        // The response data is cast to MemberStaticModel; the surrounding catch
                        // absorbs a cast failure if the data has a different type.
                        var staticModel = commonResp?.data as MemberStaticModel?
                        storenum = staticModel?.store
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }
        }
    }

    /**
     * 筛选结果获取，从界面传值，刷新界面
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onFilterResult(event: FilterSuccessEvent) {
        // vipTagId and ageTypes take the event's lists as they are, while vipTypeIndex keeps its
        // own list and copies the path into it.
        vipTagId = event.vipTagTypes
        vipTypeIndex.clear()
        vipTypeIndex.addAll(event.memberSelectPath)
        ageTypes = event.arrivalAgeTypes
        vipName = event.memberName
        vipType = event.vipTypeId
        arrivalCountId = event.arrivalCountId
        genderTypeId = event.genderId

        findViewById<SmartRefreshLayout>(R.id.smart_refresh).autoRefresh()
    }

    /**
     * 时间筛选事件
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (resultCode == Activity.RESULT_OK && requestCode == 201) {
            //返回自定义时间筛选结果
            PickerViewHelper.onCustomResult(data, this)
        }
    }

    /**
     * Receives the chosen range from the picker, updates the header and reloads through the
     * refresh layout.
     */
    override fun onDatePicked(date: PickerDateBaseModel) {
        //时间选择完成回调
        this.currentDate = date
        refreshFilterView()
        findViewById<SmartRefreshLayout>(R.id.smart_refresh).autoRefresh()
    }

    /**
     * Custom range screens are launched for a result with maxSelectCount of 7; the result returns
     * in onActivityResult.
     */
    override fun onCustomPicked(customIntent: Intent, requestCode: Int) {
        customIntent.putExtra("maxSelectCount", 7L)
        startActivityForResult(customIntent, requestCode)
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onStoreSelectorResultEvent(event: StoreSelectorResultEvent) {
        val resultParam = event.param.copy()
        selectedStoreList.clear()
        selectedStoreList.addAll(resultParam.rootNode.selectedLeaveNodeIdList)
        refreshFilterView()
        findViewById<SmartRefreshLayout>(R.id.smart_refresh).autoRefresh()
    }


    /**
     * Renders mToStoreDatas rows; getItem and getItemId carry no data, so callers index
     * mToStoreDatas directly by position.
     */
    inner class ToStoreAdapter : BaseAdapter() {

        override fun getItem(position: Int): Any {
            return position
        }

        override fun getItemId(position: Int): Long {
            return 0
        }

        override fun getCount(): Int {
            return mToStoreDatas.size
        }

        /**
         * Both NEW and REGULAR show the same label; any other customerType shows an empty round
         * text.
         */
        val nameMap: HashMap<String, String> = hashMapOf("NEW" to getString(R.string.txt_intention_guest),
            "REGULAR" to getString(R.string.txt_intention_guest))

        /**
         * Reuses the row view and its ViewHolder from the view tag when given one, otherwise
         * inflates item_to_store and caches its children.
         */
        override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View? {
            var convertView = convertView
            var holder: ViewHolder
            if (null == convertView) {
                convertView = LayoutInflater.from(this@RegularListActivity).inflate(R.layout.item_to_store, null)

                holder = ViewHolder()
                holder.iv_head = convertView.findViewById(R.id.iv_head) as ImageView
                holder.iv_member = convertView.findViewById(R.id.iv_member) as ImageView
                holder.tv_name = convertView.findViewById(R.id.tv_name) as TextView
                holder.tv_vip = convertView.findViewById(R.id.tv_vip) as TextView
                holder.tv_age = convertView.findViewById(R.id.tv_age) as TextView
                holder.iv_sex = convertView.findViewById(R.id.iv_sex) as ImageView
                holder.ll_user = convertView.findViewById(R.id.ll_user) as LinearLayout
                holder.ll_round = convertView.findViewById(R.id.ll_round) as LinearLayout
                holder.tv_round = convertView.findViewById(R.id.tv_round) as TextView
                holder.tv_time = convertView.findViewById(R.id.tv_time) as TextView
                holder.tv_tag = convertView.findViewById(R.id.tv_Tag) as TagContainerLayout
                holder.tv_address = convertView.findViewById(R.id.tv_address) as TextView
                holder.tv_num = convertView.findViewById(R.id.tv_num) as TextView

                convertView.tag = holder
            } else {
                holder = convertView.tag as ViewHolder
            }
            // Any failure while filling the row is caught and printed, so the row is still
            // returned with whatever was already set.
            try {
                var mData = mToStoreDatas[position]
                var count = mData.count
                holder.tv_num?.text = count.toString() + getString(R.string.to_store_next)
                if (mData.lastArrivedTime != null) {
                    holder.tv_time?.text = longToFormedMHstr(mData.lastArrivedTime!!)
                }
                holder.tv_round?.text = nameMap[mData.customerType ?: ""] ?: ""
                var memeber = true
                // A missing memberId marks a non-member, which gets the generic label and icon
                // instead of a name.
                if (TextUtils.isEmpty(mData.memberId)) {
                    memeber = false
                    holder.iv_member?.setImageResource(R.mipmap.member_re_icon)
                    holder.tv_name?.text = getString(R.string.txt_intention_guest)
                } else {
                    memeber = true
                    holder.tv_name?.text = mData.name
                    holder.iv_member?.setImageResource(R.mipmap.member_vip_icon)
                }
                // The user block and tag view follow the member flag, while the round block takes
                // the opposite value, so only one of them is toggled on.
                setGone(holder.ll_user, memeber)
                setGone(holder.tv_tag, memeber)
                setGone(holder.ll_round, !memeber)
                //刷新会员信息(会员信息视图)
                if (memeber)
                    refreshMemberInfoView(holder, mData)

                // Without a face URL the default placeholder is loaded into the head image.
                if (mData.faceImgUrl != null)
                    this@RegularListActivity.commonImgLoad(holder.iv_head, mData.faceImgUrl, true)
                else
                    this@RegularListActivity.commonImgLoad(holder.iv_head, R.mipmap.defalut_p_icon, true)
                if (mData.nameMap != null)
                    // The address is the nameMap value keyed by lastArrivedStoreId; a missing key
                    // gives empty text.
                    holder.tv_address?.text = getKeyByValue(mData.nameMap!!, mData.lastArrivedStoreId!!)
                else
                    holder.tv_address?.text = ""

                //头像点击
                holder.iv_head?.setOnClickListener {
                    // The viewer gets a one-element list when a face URL exists and an empty list
                    // otherwise, opening at index 0.
                    val pics = ArrayList<String>()
                    mData.faceImgUrl?.let {
                        pics.add(it)
                    }

                    val intent = Intent(this@RegularListActivity, PhotoViewActivity::class.java)
                    intent.putExtra("index", 0)
                    intent.putExtra("pics", pics as Serializable)
                    this@RegularListActivity.startActivity(intent)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return convertView
        }

        /**
         * Shows the member type name, or clears it, and the tag names of the customer's member
         * details.
         */
        private fun refreshMemberInfoView(holder: ViewHolder, mData: RegularModel) {
            //刷新会员类别视图
            if (mData.customerMemberDetails?.memberType?.name != null) {
                holder.tv_vip?.text = mData.customerMemberDetails?.memberType?.name
            } else {
                holder.tv_vip?.text = ""
            }


            //刷新标签列表
            var tagArrayList: ArrayList<String> = ArrayList()
            val tags: List<TagsModel>? = mData.customerMemberDetails?.tags
            if (tags != null) {
                if (tags.size > 0) {
                    // Only the first six tags are kept, e.g. a member with 9 tags shows tags 0 to
                    // 5; a null or empty list sets no tags.
                    for (i in tags!!.indices) {
                        if (i < 6) {
                            tagArrayList.add(tags[i].name!!)
                        }
                    }
                }
            }
            holder?.tv_tag?.setTags(tagArrayList)
        }

        /**
         * Caches row child views so a recycled row needs no new lookups; each field is assigned
         * once when the row is inflated.
         */
        inner class ViewHolder {
            var iv_head: ImageView? = null
            var iv_member: ImageView? = null
            var iv_sex: ImageView? = null
            var tv_name: TextView? = null
            var tv_vip: TextView? = null
            var tv_age: TextView? = null
            var tv_round: TextView? = null
            var tv_time: TextView? = null
            var tv_tag: TagContainerLayout? = null
            var tv_address: TextView? = null
            var tv_num: TextView? = null
            var ll_user: LinearLayout? = null
            var ll_round: LinearLayout? = null
        }
    }

}
