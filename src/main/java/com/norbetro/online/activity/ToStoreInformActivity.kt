/*
 * Shows a paged list of customer store arrivals, filtered by date, store, customer-type tab and
 * extra filter criteria, together with a total count line. initData loads the store tree in a
 * coroutine, selects every store and sets a default date, then builds the views and listeners and
 * fires the first requests. Filter changes arrive through the date picker callback or EventBus
 * results; each one updates the shared filter fields and triggers a refresh. Every request is
 * built by makeQueryDataNew from those fields and runs on one worker thread. The adapter reads
 * mToStoreDatas directly, so only the UI-thread callbacks change that list.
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
import android.widget.TextView

import co.lujun.androidtagview.TagContainerLayout

import com.google.android.material.tabs.TabLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener
import com.uber.autodispose.AutoDispose
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider
import com.norbetro.online.R
import com.norbetro.online.activity.selector.StoreSelectorActivity
import com.norbetro.online.base.BaseFragmentActivity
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
import com.norbetro.online.retrofit.model.member.TagsModel
import com.norbetro.online.retrofit.model.member.ToStoreModel
import com.norbetro.online.retrofit.model.member.YDSpecialTypeModel
import com.norbetro.online.rx.CommonObserver
import com.norbetro.online.rx.ObservableThreadSwitch
import com.norbetro.online.util.DateToolModel
import com.norbetro.online.util.PickerViewHelper
import com.norbetro.online.util.SPHelper
import com.norbetro.online.util.authority.AuthorityHelper
import com.norbetro.online.util.commonImgLoad
import com.norbetro.online.util.longToFormedMHstr
import com.norbetro.online.util.setGone
import com.norbetro.online.widget.popup.PopupSelectorBuilder

import java.io.Serializable
import java.util.concurrent.Executors

import kotlinx.android.synthetic.main.activity_tostoreinform.*
import kotlinx.coroutines.CompletableJob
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

class ToStoreInformActivity : BaseFragmentActivity(), PickerViewHelper.OnDatePickListener {

    /**
     * Tag of the selected tab; makeQueryDataNew sends typeIds and tagIds only while it is "ALL" or
     * "MEMBER".
     */
    var tabMode = "ALL"
    var CONTENT_TYPE = 1

    /**
     * Assigned in initData before any view reads it, and replaced as a whole by onDatePicked.
     */
    private lateinit var currentDate: PickerDateBaseModel
    /**
     * Store ids sent as storeIds; this list instance is shared with the filter event and refilled
     * in place by onStoreSelectorResultEvent.
     */
    private var selectedStoreList = arrayListOf<String>()
    private var vipTypeIndex = arrayListOf<Int>()
    private var ageTypes = arrayListOf<String>()
    private var vipName: String? = null
    private var vipType: String? = null
    private var vipTagId = arrayListOf<String>()
    /**
     * Arrival-count filter, sent only when the date mode is not 6.
     */
    private var arrivalCountId: String? = ""
    private var arrivalDateIndex = 0
    private var genderTypeId: String? = ""

    private var mMyAdapter: ToStoreAdapter? = null;
    /**
     * Raised after each full page but never sent; paging uses currentScrollId.
     */
    var pageNum: Int = 0
    var pageSize: Int = 20
    /**
     * Cursor from the last page's metadata; null asks for the first page.
     */
    private var currentScrollId: String? = null
    /**
     * Backing list of ToStoreAdapter; changed only on the UI thread, followed by
     * notifyDataSetChanged.
     */
    var mToStoreDatas: ArrayList<ToStoreModel> = arrayListOf()
    var storenum: Int? = null

    var shopId: String? = null
    var to_Store_num: String? = null

    override fun setUpViewAndData(savedInstanceState: Bundle?) {
        setContentView(R.layout.activity_tostoreinform);
        // Registered before initData so filter and selector results posted while loading are still
        // received.
        EventBus.getDefault().register(this)
        initData()

    }

    /**
     * A single thread runs every background request in submission order. This guarantees that a
     * refresh resets the scroll id before the next page request reads it.
     */
    private var netWorkThread = Executors.newSingleThreadExecutor()

    var lastArrivedTime: String? = null


    /**
     * Controls which capabilities are asked for when the store tree is loaded.
     */
    var authorityMode = AuthorityHelper.AUTHORITY_MODE.NORMAL
    /**
     * Sent as customerType; null on the "ALL" tab, so the key is left out.
     */
    var customerType: String? = null
    private fun initData() {
        // New app versions load the store tree with ACCURATE-mode capabilities.
        if (DataManager.instance.isAppNewVersion()) {
            authorityMode = AuthorityHelper.AUTHORITY_MODE.ACCURATE
        }
        // Runs on the main dispatcher; only the tree refresh moves to IO, so the steps after it
        // touch views on the main thread.
        mainScope.launch {
            val requestParam = NativeTreeRequestParam(
                    showEmptyDeviceStore = false,
                    capabilities = AuthorityHelper.getFlowCabsByAuthorityMode(authorityMode)
            )

            withContext(Dispatchers.IO) {
                StoreAreaDataManager.refreshData(requestParam)
            }
            // The default selection is every store returned for this parameter key, so the first
            // query covers all stores; a null id is added as "".
            StoreAreaDataManager.getStoreList(requestParam.paramKey).forEach {
                selectedStoreList.add(it.id ?: "")
            }

            val lastSevenDayModel = DateToolModel.getDay(0)
            // A date already set is kept. Otherwise the range comes from DateToolModel.getDay(0),
            // with its end moved back by 5.
            if (!this@ToStoreInformActivity::currentDate.isInitialized) {
                currentDate = PickerDateDayModel()
                currentDate.startDateLong = lastSevenDayModel.startDateLong
                currentDate.endDateLong = lastSevenDayModel.endDateLong - 5
            }
            // currentDate must be set before initView, because refreshFilterView reads it.
            getVipTotalData()
            initView()
            // Tabs are added before the listener. TabLayout selects the first tab as it is added,
            // so this selection does not start a second refresh.
            initListener()
            getToStoreListsData(true)
            getBlcakType()
        }
    }


    override fun onStop() {
        super.onStop()
        // Unregisters as soon as the activity is finishing, so no events are handled while it is
        // closing.
        if (isFinishing) {
            EventBus.getDefault().unregister(this)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // The check stops a second unregister when onStop already ran it.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
        // Cancels the coroutine started in initData if it is still waiting for the store tree.
        mainJob.cancel()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onRefresh(event: RefreshCustomerListEvent) {
        refreshData()
    }

    private fun initView() {
        refreshFilterView()
        no_content_load_view.initNocentView()
        mMyAdapter = ToStoreAdapter()
        to_store_list.adapter = mMyAdapter
        tab_lay.addTab(tab_lay.newTab().setTag("ALL").setText(R.string.txt_all))
        tab_lay.addTab(tab_lay.newTab().setTag("MEMBER").setText(R.string.txt_vip))
        tab_lay.addTab(tab_lay.newTab().setTag("REGULAR").setText(R.string.txt_returned))
        tab_lay.addTab(tab_lay.newTab().setTag("NEW").setText(R.string.txt_news))
        tab_lay.addTab(tab_lay.newTab().setTag("EXCLUDE").setText(R.string.str_filtered))
    }


    /**
     * Shows the date label and how many stores are selected, and sets the total-count line's
     * visibility through setGone, based on whether the date mode is other than 6.
     */
    private fun refreshFilterView() {
        filter_txt_1.text = currentDate.dateShow
        if (selectedStoreList.isEmpty()) {
            filter_txt_2.text = getString(R.string.pls_choose_query_store)
        } else {
            filter_txt_2.text = String.format(getString(R.string.have_choosen_stores), selectedStoreList.size)
        }
        tv_store_count.setGone(currentDate.dateMode != 6)
    }

    /**
     * Saves the exclude type id under "YDBLACKTYPEID", where the adapter reads it to pick the row
     * icon. A null id is saved as "". Errors are ignored, so any value saved earlier stays.
     */
    private fun getBlcakType() {
        RetrofitManager.getRetrofitService().getCustomerSpecialType()
                .compose(ObservableThreadSwitch<YDSpecialTypeModel>())
                .`as`(AutoDispose.autoDisposable<YDSpecialTypeModel>(AndroidLifecycleScopeProvider.from(this)))
                .subscribe(object : CommonObserver<YDSpecialTypeModel>() {
                    override fun onHandleSuccess(data: YDSpecialTypeModel) {
                        SPHelper.putStringValue("YDBLACKTYPEID", data.excludeTypeId ?: "")
                    }

                    override fun onError(error: Throwable) {
                    }
                })
    }

    private fun initListener() {
        filter_lay_2.setOnClickListener {
            // The current selection is passed as the starting selection, and stores without
            // devices are filtered out.
            val selectorRequestParam = SelectorRequestParam(selectedStoreList)
            val filterParam = StoreSelectorActivity.StoreSlectorFilterParam()
            selectorRequestParam.filterParam = filterParam
            filterParam.filterNoStore = true
            if (DataManager.instance.isAppNewVersion()) {
                filterParam.cabList = AuthorityHelper.getFlowCabsByAuthorityMode(AuthorityHelper.AUTHORITY_MODE.ACCURATE)
            }
            // Posted as sticky before the selector starts, so the new activity can read it when it
            // registers.
            EventBus.getDefault().postSticky(SelectorRequestEvent(selectorRequestParam))
            this@ToStoreInformActivity.startActivity<StoreSelectorActivity>()
        }
        filter_lay_1.setOnClickListener {
            // Popup positions map to date modes: position 0 to mode 2, 1 to 3, 2 to 4 and 3 to 6.
            // The picker then reports back through onDatePicked or onCustomPicked.
            val descModels = arrayListOf(2, 3, 4, 6)
            PopupSelectorBuilder().buildWithStr(this@ToStoreInformActivity, PickerViewHelper.getDescribeListMini(this@ToStoreInformActivity), object : PopupSelectorBuilder.ItemSelectListener {
                override fun onItemSelected(position: Int) {
                    PickerViewHelper.showPickerView(descModels[position], this@ToStoreInformActivity, this@ToStoreInformActivity)
                }
            }).showAsDropDown(filter_lay_1, 0, 0)
        }

        filter_icon.setOnClickListener {
            val filterEvent = FilterStartEvent()
            // The store list and tag list are handed over as the same instances. The member path is
            // copied into a new list and the age types are copied in with addAll.
            filterEvent.storeSelectList = selectedStoreList
            filterEvent.vipTagTypes = vipTagId
            filterEvent.memberSelectPath = ArrayList(vipTypeIndex)
            filterEvent.arrivalAgeTypes.addAll(ageTypes)
            filterEvent.memberName = vipName ?: ""
            filterEvent.vipTypeId = vipType ?: ""
            filterEvent.arrivalCountId = arrivalCountId ?: ""
            // arrivalDateIndex is passed but not updated by onFilterResult, so it stays at its
            // starting value of 0.
            filterEvent.arrivalDateIndex = arrivalDateIndex
            filterEvent.genderId = genderTypeId ?: ""
            //日期模式为6时，不显示到店次数
            if (currentDate.dateMode == 6) {
                filterEvent.showArrivalCount = false
            }
            // Sticky, so StoreArrivalFilterActivity receives it after it starts; its answer comes
            // back as FilterSuccessEvent.
            EventBus.getDefault().postSticky(filterEvent)
            this@ToStoreInformActivity.startActivity<StoreArrivalFilterActivity>()
        }
        tab_lay.addOnTabSelectedListener(object : TabLayout.BaseOnTabSelectedListener<TabLayout.Tab> {
            override fun onTabReselected(tab: TabLayout.Tab?) {

            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {

            }

            override fun onTabSelected(tab: TabLayout.Tab?) {
                tab?.let {
                    // A tag that is not a String gives "". Then customerType, typeIds and tagIds
                    // are all left out of the query.
                    tabMode = try {
                        it.tag as String;
                    } catch (e: java.lang.Exception) {
                        e.printStackTrace()
                        ""
                    }

                    customerType = tabMode
                    // "ALL" is sent as no customerType at all.
                    if (customerType == "ALL") customerType = null

                    refreshData();
                }
            }

        })


        // The position indexes mToStoreDatas directly, because getCount returns its size.
        to_store_list.setOnItemClickListener { _, _, position, _ ->
            try {
                if (mToStoreDatas!!.size > 0) {
                    val mData = mToStoreDatas!![position]
                    // Rows with a memberId open the member detail. All others open the
                    // returning-customer screen, which is told whether the exclude tab is active.
                    if (!TextUtils.isEmpty(mData.memberId)) {
                        val intent = Intent(this@ToStoreInformActivity, MemberCommonDetailActivity::class.java)
                        intent.putExtra(MemberCommonDetailActivity.KEY_CUSTOMER_ID, mData.memberId)
                        startActivity(intent)

                    } else {
                        val intent = Intent(this@ToStoreInformActivity, ReturnCustomerInfoActivity::class.java)

                        intent.putExtra("CUSTOMER_ID", mData.customerId)
                        intent.putExtra("Filter_TYPE", mData.filterType)
                        intent.putExtra("IS_FILTER", customerType == "EXCLUDE")
                        startActivity(intent)
                    }
                }
            } catch (e: java.lang.Exception) {
                e.printStackTrace()
            }
        }

        // Pull-down resets and reloads. Load-more asks for the next page using the stored scroll
        // cursor.
        smart_refresh.setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            override fun onLoadMore(refreshLayout: RefreshLayout) {
                loadMore()
            }

            override fun onRefresh(refreshLayout: RefreshLayout) {
                refreshData()
            }
        })
    }

    private fun loadMore() {
        this@ToStoreInformActivity.getToStoreListsData()
    }

    private fun refreshData() {
        pageNum = 0
        // Turns load-more back on after a short page had marked the end of the data.
        smart_refresh.setNoMoreData(false)
        this.getToStoreListsData(true);
    }

    /**
     * Queues the list page and then the totals on the single worker thread, so they run in that
     * order. The totals are fetched again on every load-more as well.
     */
    private fun getToStoreListsData(isRefresh: Boolean = false) {
        getCustomersArrival(isRefresh);
        doAsync(null, netWorkThread) {
            val call = RetrofitManager.getMultiVerService().getCustomersTotal(makeQueryDataNew())
            var resp = hashMapOf<String, String>()
            try {
                var response = call.execute();
                // A failed call or null body leaves resp empty, and both figures then show "--".
                resp.putAll(if (response?.body() == null) hashMapOf() else response.body()!!)
            } catch (e: Exception) {
                e.printStackTrace()
            }
            uiThread {
                // For example, a body of personNum "12" and arriveCount "30" fills the format with
                // 12 and 30.
                tv_store_count.text = StringBuffer().append(String.format(getString(R.string.str_total_and_arrival), resp.get("personNum") ?: "--", resp.get("arriveCount") ?: "--")).toString()

            }
        }

    }

    private fun getCustomersArrival(isRefresh: Boolean = false) {
        if (isRefresh) {
            // The blocking dialog appears only on refresh; load-more uses the layout's own footer.
            showWaitDialog(false)
        }
        // On refresh, the scroll cursor is reset on the worker and the list is emptied on the UI
        // thread, so the request starts from the first page. pageNum is not sent; paging relies only on currentScrollId.
        doAsync(null, netWorkThread) {
            if (isRefresh) {
                currentScrollId = null
            }
            val call = RetrofitManager.getMultiVerService().getCustomerArrivalListV2(currentScrollId, pageSize, makeQueryDataNew())
            val resp = arrayListOf<ToStoreModel>()
            try {
                val container = call.execute().body()
                // The next load-more continues from this cursor. A failed call leaves the old
                // cursor in place.
                currentScrollId = container?.metadata?.scrollId
                resp.addAll(container?.content ?: emptyList<ToStoreModel>())
            } catch (e: java.lang.Exception) {
                e.printStackTrace()
            }

            uiThread {

                // Runs for failed calls too, so the dialog and the refresh or load-more indicator
                // always end.
                cancleDialog()
                // A page shorter than pageSize ends paging. With pageSize 20, a page of 13 rows,
                // or an empty page after a failure, disables load-more.
                if (resp.size < pageSize) {
                    smart_refresh.setNoMoreData(true)
                } else {
                    pageNum += 1
                }
                // Appends the page, after emptying the list on a refresh.
                if (isRefresh) {
                    mToStoreDatas.clear()
                }
                mToStoreDatas!!.addAll(resp)
                smart_refresh.finishRefresh()
                smart_refresh.finishLoadMore()
                mMyAdapter?.notifyDataSetChanged()

                // Shows the list when it has rows and the empty view when it has none. Each is
                // changed only if it is not already in that state.
                if (mToStoreDatas!!.size > 0) {
                    if (to_store_list.visibility == View.GONE) {
                        to_store_list.visibility = View.VISIBLE
                    }

                    if (no_content_load_view.visibility == View.VISIBLE) {
                        no_content_load_view.visibility = View.GONE
                    }
                } else {
                    if (to_store_list.visibility == View.VISIBLE) {
                        to_store_list.visibility = View.GONE
                    }

                    if (no_content_load_view.visibility == View.GONE) {
                        no_content_load_view.visibility = View.VISIBLE
                    }
                }
            }
        }


    }

    /**
     * Returns the value stored under the given key, or "" when no entry matches.
     */
    fun getKeyByValue(map: Map<String, String>, key: String): String {
        var result: String = ""
        map.forEach {
            if (key == it.key) {
                result = it.value
            }
        }
        return result
    }

    inner class ToStoreAdapter : BaseAdapter() {

        /**
         * Row labels for the NEW and REGULAR customer types; any other type gets an empty label.
         */
        val nameMap: HashMap<String, String> = hashMapOf(
                "NEW" to getString(R.string.txt_news),
                "REGULAR" to getString(R.string.txt_returned)
        )

        override fun getCount(): Int {
            return mToStoreDatas!!.size
        }

        /**
         * Click handling does not use this; it reads mToStoreDatas by position.
         */
        override fun getItem(position: Int): Any {
            return position
        }

        override fun getItemId(position: Int): Long {
            return 0
        }

        /**
         * Rows are reused: the ViewHolder is created once per inflated view, stored in its tag and
         * fetched again on reuse.
         */
        override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
            val holder: ViewHolder
            var convertView = convertView
            if (convertView == null) {
                // Inflated without a parent, so the root layout parameters from the XML are not
                // applied.
                convertView = LayoutInflater.from(this@ToStoreInformActivity).inflate(R.layout.item_to_store, null)
                holder = ViewHolder()
                holder.iv_head = convertView?.findViewById(R.id.iv_head)
                holder.iv_member = convertView?.findViewById(R.id.iv_member)
                holder.tv_name = convertView?.findViewById(R.id.tv_name)
                holder.tv_vip = convertView?.findViewById(R.id.tv_vip)
                holder.tv_age = convertView?.findViewById(R.id.tv_age)
                holder.iv_sex = convertView?.findViewById(R.id.iv_sex)
                holder.ll_user = convertView?.findViewById(R.id.ll_user)

                holder.ll_round = convertView?.findViewById(R.id.ll_round)
                holder.tv_round = convertView?.findViewById(R.id.tv_round)

                holder.tv_time = convertView?.findViewById(R.id.tv_time)
                holder.tv_tag = convertView?.findViewById(R.id.tv_Tag)
                holder.tv_address = convertView?.findViewById(R.id.tv_address)
                holder.tv_num = convertView?.findViewById(R.id.tv_num)
                convertView?.setTag(holder)
            } else {
                holder = convertView.getTag() as ViewHolder
            }

            try {
                val model = mToStoreDatas!![position]
                //设置到访时间
                if (model.count != null) {
                    holder.tv_num?.text = "${model.count}${getString(R.string.to_store_next)}"
                } else {
                    holder.tv_num?.text = ""
                }
                if (model.lastArrivedTime != null) {
                    holder.tv_time?.text = model.lastArrivedTime!!.longToFormedMHstr()
                }
                val builder = StringBuilder()
                // For example, on the exclude tab a REGULAR row with filterType "X" shows the
                // returned label followed by "（X）".
                builder.append(nameMap[model.customerType ?: ""] ?: "")
                if (customerType == "EXCLUDE" && !TextUtils.isEmpty(model.filterType)) {
                    builder.append("（").append(model.filterType ?: "").append("）")
                }
                holder.tv_round?.text = builder.toString()

                // Rows without a memberId get the black icon when their exclude type matches the
                // id saved by getBlcakType, and the returning icon otherwise.
                val isMember = !TextUtils.isEmpty(model.memberId)
                if (!isMember) {
                    if (model.uuidExcludeTypeId==SPHelper.getStringValue("YDBLACKTYPEID")){
                        holder.iv_member?.setImageResource(R.mipmap.people_black);
                    }else {
                        holder.iv_member?.setImageResource(R.mipmap.member_re_icon);
                    }
                } else {
                    holder.iv_member?.setImageResource(R.mipmap.member_vip_icon);
                }

                // Member rows and other rows pass opposite flags to setGone: the user details and
                // tags on one side, the type label on the other.
                holder.ll_user.setGone(isMember)
                holder.tv_tag.setGone(isMember)
                holder.ll_round.setGone(!isMember)

                if (isMember) {
                    refreshMemberInfoView(holder, model)
                }
                if (model.faceImgUrl != null) {
                    commonImgLoad(holder.iv_head, model.faceImgUrl, true)
                } else {
                    commonImgLoad(holder.iv_head, R.mipmap.defalut_p_icon, true)
                }
                if (model.nameMap != null) {
                    // Shows the store name that nameMap holds under the row's last arrived store
                    // id.
                    holder.tv_address?.text = getKeyByValue(model.nameMap!!, model.lastArrivedStoreId!!)
                } else {
                    holder.tv_address?.text = ""
                }

                // Opens the photo viewer at index 0. It gets a one-item list with the face image,
                // or an empty list when there is none.
                holder.iv_head?.setOnClickListener {
                    val lists = arrayListOf<String>()
                    if (model.faceImgUrl != null) {
                        lists.add(model.faceImgUrl!!)
                    }
                    val intent = Intent(this@ToStoreInformActivity, PhotoViewActivity::class.java)
                    intent.putExtra("index", 0)
                    intent.putExtra("pics", lists as Serializable?)
                    startActivity(intent)
                }


            } catch (e: java.lang.Exception) {
                e.printStackTrace()
            }
            return convertView!!
        }

        inner class ViewHolder {
            var iv_head: ImageView? = null    //图片
            var tv_name: TextView? = null
            var tv_address: TextView? = null
            var tv_time: TextView? = null
            var tv_tag: TagContainerLayout? = null
            var tv_age: TextView? = null

            var iv_sex: ImageView? = null

            var iv_member: ImageView? = null    //图片
            var tv_vip: TextView? = null
            var tv_num: TextView? = null
            var ll_user: LinearLayout? = null
            var ll_round: LinearLayout? = null
            var tv_round: TextView? = null
        }


        /**
         * Fills the member-only fields: code, type name, a name and age line, the sex icon and
         * tags.
         */
        private fun refreshMemberInfoView(holder: ViewHolder, mData: ToStoreModel) {

            if (mData!!.customerMemberDetails?.memberCode != null) {
                holder.tv_name?.text = mData!!.customerMemberDetails?.memberCode
            }
            if (mData!!.customerMemberDetails?.memberType?.name != null) {
                holder.tv_vip?.text = mData!!.customerMemberDetails?.memberType?.name
            } else {
                holder.tv_vip?.text = ""
            }
            val infoBuilder = StringBuffer()

            if (mData!!.customerMemberDetails?.name != null) {
                infoBuilder.append(mData.customerMemberDetails?.name)
            }
            if (mData!!.age != null) {
                // The three-space gap is added only when a name comes first. With name "A" and age
                // 30, the line is "A" plus the gap and the formatted age.
                if (infoBuilder.isNotEmpty()) {
                    infoBuilder.append("   ")
                }
                infoBuilder.append(String.format(getString(R.string.str_num_of_age), mData!!.age?:""))
            }

            holder.tv_age?.text = infoBuilder.toString()

            // Case-insensitive match. Any other value, or null, hides the icon.
            if (mData!!.customerMemberDetails?.sex.equals("MALE", true)) {
                holder.iv_sex?.visibility = View.VISIBLE
                holder.iv_sex?.setImageResource(R.mipmap.man_icon)
            } else if (mData!!.customerMemberDetails?.sex.equals("FEMALE", true)) {
                holder.iv_sex?.visibility = View.VISIBLE
                holder.iv_sex?.setImageResource(R.mipmap.woman_icon)
            } else {
                holder.iv_sex?.visibility = View.GONE
            }

            val tagList: ArrayList<String> = arrayListOf()
            val tags: List<TagsModel>? = mData?.customerMemberDetails?.tags
            if (tags != null && tags!!.size > 0) {
                val size = tags.size
                // At most the first six tag names are shown; for 9 tags, indices 0 to 5 are used.
                for (i in 0..size - 1) {
                    if (i < 6) {
                        tagList.add(tags.get(i).name!!)
                    }
                }
            }
            holder.tv_tag?.setTags(tagList)

        }

    }


    /**
     * Queued on the same worker thread as the list requests. storenum is set only when the
     * response reports success.
     */
    private fun getVipTotalData() {
        doAsync(null, netWorkThread) {
            var isSuccess = false
            var response: CommonResp<MemberStaticModel>? = null
            val call = RetrofitManager.getRetrofitService().getMemberTotalCount()
            try {
                response = RetrofitManager.transFormer(call.execute())
                isSuccess = response.isSucceed()
            } catch (e: java.lang.Exception) {
                e.printStackTrace()
            }
            uiThread {
                if (isSuccess) {
                    try {
                        storenum = response?.data?.store
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }
        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onFilterResult(event: FilterSuccessEvent) {
        // The tag and age lists are replaced by the event's lists, while the member path is copied
        // into the existing list.
        vipTagId = event.vipTagTypes
        vipTypeIndex.clear()
        vipTypeIndex.addAll(event.memberSelectPath)
        ageTypes = event.arrivalAgeTypes
        vipName = event.memberName
        vipType = event.vipTypeId
        arrivalCountId = event.arrivalCountId
        genderTypeId = event.genderId

        // autoRefresh runs the refresh listener, which calls refreshData and reloads from the
        // first page.
        smart_refresh.autoRefresh()
    }

    /**
     * Builds the query from the shared filter fields. It runs on the worker thread when each
     * request is made, so it uses the values at that moment.
     */
    private fun makeQueryDataNew(): HashMap<String, Any> {
        val queryMap = hashMapOf<String, Any>()

        if (!ageTypes.isEmpty()) {
            queryMap["ageType"] = ageTypes
        }

        queryMap.put("startTime", currentDate.startDateLong)
        queryMap.put("endTime", currentDate.endDateLong)
        if (!TextUtils.isEmpty(arrivalCountId) && currentDate.dateMode != 6) {
            queryMap.put("arriveCount", arrivalCountId!!)
        }
        if (!TextUtils.isEmpty(customerType)) {
            queryMap.put("customerType", customerType!!)
        }
        if (!TextUtils.isEmpty(genderTypeId)) {
            queryMap.put("sexType", genderTypeId!!)
        }

        if (selectedStoreList.isNotEmpty()) {
            // Ids are joined with commas, so ["a","b","c"] becomes "a,b,c".
            val idStrBuilder = StringBuffer()
            for (i in 0 until selectedStoreList.size) {
                idStrBuilder.append(selectedStoreList.get(i))
                if (i < selectedStoreList.size - 1) {
                    idStrBuilder.append(",")
                }
            }
            queryMap.put("storeIds", idStrBuilder.toString())
        }
        val timeTypeMap = hashMapOf<Int, String>(
                2 to "DAY",//日
                3 to "WEEK",//周
                4 to "MONTH"//月
        )
        // Only modes 2, 3 and 4 send a timeType. In mode 6, timeType and arriveCount are both left
        // out.
        val  timeTypeStr=timeTypeMap[currentDate.dateMode]
        if (!TextUtils.isEmpty(timeTypeStr)) {
            queryMap.put("timeType", timeTypeStr?:"")
        }
        if (!TextUtils.isEmpty(vipType) && (tabMode == "ALL" || tabMode == "MEMBER")) {
            queryMap.put("typeIds", vipType!!)
        }

        if (vipTagId.isNotEmpty() && (tabMode == "ALL" || tabMode == "MEMBER")) {
            val tagStrBuilder = StringBuffer()
            for (i in 0 until vipTagId.size) {
                tagStrBuilder.append(vipTagId.get(i))
                if (i < vipTagId.size - 1) {
                    tagStrBuilder.append(",")
                }
            }
            queryMap.put("tagIds", tagStrBuilder.toString())
        }
        return queryMap

    }

    /**
     * Replaces the whole date model, then updates the labels and reloads.
     */
    override fun onDatePicked(date: PickerDateBaseModel) {
        currentDate = date
        refreshFilterView()
        this@ToStoreInformActivity.smart_refresh.autoRefresh()
    }

    override fun onCustomPicked(customIntent: Intent, requestCode: Int) {
        // 自定义7天
        customIntent.putExtra("maxSelectCount", 7L)
        // The custom range screen reports back through onActivityResult with the request code
        // given by the picker.
        this@ToStoreInformActivity.startActivityForResult(customIntent, requestCode)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                // Only a successful result for request code 201 is passed to PickerViewHelper,
                // with this activity as the listener.
                201 -> {
                    PickerViewHelper.onCustomResult(data, this@ToStoreInformActivity)
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onStoreSelectorResultEvent(event: StoreSelectorResultEvent) {
        val selectorResultParam = event.param.copy()
        selectedStoreList.clear()
        selectedStoreList.addAll(selectorResultParam.rootNode.selectedLeaveNodeIdList)
        refreshFilterView()
        this@ToStoreInformActivity.smart_refresh.autoRefresh()
    }

    /**
     * Property initializers run when the activity is constructed, so mainScope exists before
     * setUpViewAndData even though it is declared last. The SupervisorJob is cancelled in
     * onDestroy.
     */
    var mainJob: CompletableJob = SupervisorJob()
    var mainScope: CoroutineScope = CoroutineScope(Dispatchers.Main + mainJob)

    companion object {
        val RESULT_CODE = 100
        val RESULT_RESH = 101
    }

}
