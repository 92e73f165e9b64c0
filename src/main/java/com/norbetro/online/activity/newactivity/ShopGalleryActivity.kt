/*
 * Shows patrol report images as a paged, pull-to-refresh list that the user narrows by store, date
 * range, patrol type, inspector and search keyword. Filter choices live in this activity's fields;
 * each change goes through onFilterChanged, which redraws the labels and resets the list so the
 * next refresh starts at page 0. The refresh listener calls fetchStorePicData, which builds a
 * GalleryRequest from those fields, runs the blocking call on the IO dispatcher and merges the
 * page into mShopGallerys, which the adapter reads. Store and inspector pickers are other
 * activities, reached over EventBus with a sticky request and a result event tagged with TAG.
 */
package com.norbetro.online.activity.newactivity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView

import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback
import androidx.activity.result.contract.ActivityResultContracts
import androidx.lifecycle.lifecycleScope

import com.handmark.pulltorefresh.library.PullToRefreshBase
import com.norbetro.online.R
import com.norbetro.online.activity.PhotoViewActivity
import com.norbetro.online.activity.VideoGalleryFilterActivityV2
import com.norbetro.online.activity.selector.StoreSelectorActivity
import com.norbetro.online.activity.selector.UserSelectorActivity
import com.norbetro.online.base.BaseFragmentActivity
import com.norbetro.online.constant.AuthModules
import com.norbetro.online.constant.AuthModulesUtil
import com.norbetro.online.constant.PatrolTaskSubType
import com.norbetro.online.data.DataManager
import com.norbetro.online.event.FilterSuccessEvent
import com.norbetro.online.event.SelectorRequestEvent
import com.norbetro.online.event.StoreSelectorResultEvent
import com.norbetro.online.event.UserSelectorResultEvent
import com.norbetro.online.model.activityparam.SelectorRequestParam
import com.norbetro.online.model.pickerview.PickerDateBaseModel
import com.norbetro.online.retrofit.RetrofitManager
import com.norbetro.online.retrofit.model.CommonResp
import com.norbetro.online.retrofit.model.GalleryPicModel
import com.norbetro.online.retrofit.model.GalleryRequest
import com.norbetro.online.retrofit.model.PageListContainer
import com.norbetro.online.upgrade.NoContentManager
import com.norbetro.online.util.PickerViewHelper
import com.norbetro.online.util.getDaysOfSelection
import com.norbetro.online.util.getKeyByValue
import com.norbetro.online.util.longToFormedstr
import com.norbetro.online.util.koToast
import com.norbetro.online.util.commonImgLoad
import com.norbetro.online.view.filter.BasicFilter
import com.norbetro.online.view.filter.DateFilter
import com.norbetro.online.view.filter.PatrolTypeFilter
import com.norbetro.online.view.filter.StoreFilter
import com.norbetro.online.view.filter.TimeFitler
import com.norbetro.online.view.filter.UserFilter
import com.norbetro.online.widget.EditTextWithClearBtn

import kotlinx.android.synthetic.main.activity_shopgallery.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread

class ShopGalleryActivity : BaseFragmentActivity(), PickerViewHelper.OnDatePickListener {
    /**
     * Created in initView and used after every fetch to switch between the list and an empty or
     * error view, based on contentType, the response code and the item count.
     */
    var mContentView: NoContentManager? = null
    var mShopGalleryAdapter: ShopGalleryAdapter? = null
    /**
     * Passed to NoContentManager after each fetch: set to 1 once a fetch leaves items in the list,
     * 2 when a search is started or cleared, and 3 when a fetch fails without an error
     * description.
     */
    var contentType: Int = 1
    /**
     * Backing data for ShopGalleryAdapter; page 0 replaces its contents and later pages are
     * appended, so it holds every page loaded since the last reset.
     */
    var mShopGallerys: ArrayList<GalleryPicModel> = ArrayList<GalleryPicModel>()

    /**
     * Zero-based index of the last page requested; pull-down sets it to 0, pull-up adds one before
     * fetching, and an empty or failed later page steps it back.
     */
    var pageNum = 0

    private lateinit var dateOptions: List<String>
    private lateinit var dateTypes: List<Int>
    /**
     * Leaf node ids from the store selector; empty means no store filter is sent and the label
     * reads all stores.
     */
    private val selectedStoreIds = ArrayList<String>()
    private val selectedUserIds = ArrayList<String>()
    private var personSelect: String? = ""
    private var personSelectID: String? = ""
    /**
     * Last filter response received over EventBus, handed to fetchStorePicData by both refresh
     * directions.
     */
    private var localFilter = VideoGalleryFilterActivityV2.VideoGalleryFilterResponse()

    private lateinit var patrolOptions: List<String>
    private lateinit var patrolTypes: List<String>
    /**
     * Index into patrolOptions and patrolTypes, which are kept in the same order; 0 is the all
     * option.
     */
    private var patrolTypeIndex = 0

    /**
     * Current date range; its start and end times go into every request, and its dateMode picks
     * the checked date option in refreshFilterView.
     */
    private lateinit var selectedPickDate: PickerDateBaseModel

    /**
     * Receives the result of the custom date screen launched from onCustomPicked; a cancelled
     * result leaves the current range unchanged.
     */
    private val customDateLauncher = registerForActivityResult(
            ActivityResultContracts.StartActivityForResult(),
            object : ActivityResultCallback<ActivityResult> {
                override fun onActivityResult(result: ActivityResult) {
                    if (result.resultCode == Activity.RESULT_OK) {
                        var dateSelected =
                                PickerViewHelper.makeDate((result.data))
                        // Mode 6 is the third entry of dateTypes, so refreshFilterView checks the
                        // custom option and labels it with the day count instead of a preset name.
                        dateSelected.dateMode = 6
                        onDatePicked(dateSelected)
                    }
                }
            })



    /**
     * The order matters: initData fills the lateinit option lists that initView reads, initView
     * creates mContentView that setListener checks, and setListener attaches the refresh listener
     * before loadData starts the first refresh.
     */
    override fun setUpViewAndData(savedInstanceState: Bundle?) {
        setContentView(R.layout.activity_shopgallery)
        // Registered here and unregistered in onStop only when finishing, so selector results
        // still arrive while this activity is stopped behind the selector screens.
        EventBus.getDefault().register(this)
        initData()
        initView()
        setListener()
        loadData()
    }

    /**
     * Replaces the filter list and remembered filter with the response, then fetches page 0 again.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onFilterResp(resp: VideoGalleryFilterActivityV2.VideoGalleryFilterResponse) {
        filterList.clear()
        filterList.addAll(resp.filters)
        localFilter = resp

        pageNum = 0
        fetchStorePicData(pageNum, resp)
    }

    /**
     * Filter views in this order: patrol type, store, date, time and user; onFilterResp replaces
     * the whole list.
     */
    private var filterList: ArrayList<BasicFilter> = arrayListOf(
        PatrolTypeFilter(),
        StoreFilter(),
        DateFilter(),
        TimeFitler(),
        UserFilter())

    private fun initData() {

        // 日期选择项
        dateOptions = listOf(
            getString(R.string.last_seven_day),
            getString(R.string.last_30_days),
            getString(R.string.custom_xml)
        )

        // 日期选择项对应的日期类型
        dateTypes = listOf(0, 1, 6)

        // 巡检类型选项
        patrolOptions =
            listOf(
                getString(R.string.txt_all),
                getString(R.string.str_live_tour),
                getString(R.string.str_on_site_inspection),
                getString(R.string.str_video_inspection),
                getString(R.string.str_store_self_inspection)
            )

        // 巡检类型选项对应的值
        patrolTypes =
            listOf(
                PatrolTaskSubType.PATROL_ALL.name,
                PatrolTaskSubType.PATROL_REALTIME.name,
                PatrolTaskSubType.PATROL_LIVE.name,
                PatrolTaskSubType.PATROL_VIDEO.name,
                PatrolTaskSubType.SELF_CHECK.name
            )
        // Starts on the all patrol types option, matching defaultChecked = 0 of the patrol popup.
        patrolTypeIndex = 0

        // The initial range is built from type 1, the same as dateTypes[1] and the date popup's
        // defaultChecked index 1.
        selectedPickDate = PickerViewHelper.makePickDate(1, this)
    }


    /**
     * Sets up the four filter slots: 0 stores and 3 inspector open selector screens on click,
     * while 1 date and 2 patrol type open popup lists.
     */
    private fun initView() {
        filter_icon.visibility = View.GONE
        mContentView = NoContentManager(this)
        mShopGalleryAdapter = ShopGalleryAdapter()
        to_shop_gallery.setAdapter(mShopGalleryAdapter)

        val fvFilter = fv_shop_gallery

        fvFilter.setFilterText(getString(R.string.str_all_stores),0)

        // Position 2 (custom) is listed in manualPositions; each picked position is mapped through
        // dateTypes, e.g. position 1 gives type 1 and position 2 gives type 6.
        fvFilter.addPopupWindow(
            data = dateOptions,
            filterPosition = 1,
            manualPositions = listOf(2),
            defaultChecked = 1,
        ) { pos ->
            val dateType = dateTypes[pos]
            // The helper reports back through this activity as the OnDatePickListener, either with
            // a finished range in onDatePicked or with an Intent to launch in onCustomPicked.
            PickerViewHelper.pickDate(dateType, this, this)
        }

        // Only stores the chosen index; fetchStorePicData turns it into a patrol type name when
        // the refresh runs.
        fvFilter.addPopupWindow(
            data = patrolOptions,
            filterPosition = 2,
            defaultChecked = 0,
        ) { pos ->
            patrolTypeIndex = pos
            onFilterChanged()
        }

        // 人员
        fvFilter.setFilterText(getString(R.string.str_inspector),3)

        fvFilter.setOnFilterClickListener { _, index ->
            when (index) {
                0 -> {
                    // Sends the current selection so the selector opens with it checked, and TAG
                    // so only this screen acts on the result event.
                    val param = SelectorRequestParam(selectedStoreIds, requestClassName = TAG)
                    val filterParam = StoreSelectorActivity.StoreSlectorFilterParam().apply {
                        filterNoStore = true
                        authModules = listOf(
                            AuthModules.INSPECTION_MANAGEMENT.name,
                            AuthModules.PROCESS_INSPECTION_COMMON.name
                        )
                    }
                    param.filterParam = filterParam
                    // Posted sticky so the selector can read it after it starts and registers; the
                    // result returns as a StoreSelectorResultEvent handled in onStoreChosen.
                    EventBus.getDefault().postSticky(SelectorRequestEvent(param))
                    startActivity(Intent(this, StoreSelectorActivity::class.java))
                }

                3 -> {
                    // Same pattern as the store slot, with the result handled in onUserChosen.
                    val intent = Intent(this, UserSelectorActivity::class.java)
                    EventBus.getDefault().postSticky(SelectorRequestEvent(SelectorRequestParam(selectedUserIds,
                        UserSelectorActivity.UserSlectorFilterParam(), requestClassName = TAG)))
                    startActivity(intent)
                }
            }
        }

    }

    private fun setListener() {

        // BOTH enables pull-down to reload from page 0 and pull-up to load the next page.
        to_shop_gallery.mode = PullToRefreshBase.Mode.BOTH
        to_shop_gallery.setOnRefreshListener(object: PullToRefreshBase.OnRefreshListener2<ListView> {
            override fun onPullDownToRefresh(refreshView: PullToRefreshBase<ListView>) {
                // A reload resets to page 0, which makes fetchStorePicData clear the old items
                // before adding the new page.
                pageNum = 0
                fetchStorePicData(pageNum, localFilter)
            }

            override fun onPullUpToRefresh(refreshView: PullToRefreshBase<ListView>) {
                // Increments before fetching, so if pageNum is 2 the request is for page 3; an
                // empty or failed page 3 steps it back to 2.
                pageNum++
                fetchStorePicData(pageNum, localFilter)
            }

        })

        edit_txt.setHint(R.string.str_edit_hint_1)
        edit_txt.setOnSearchActionListener(object : EditTextWithClearBtn.EditStatusChangeListener {
            override fun onActionSearch(key: String) {
                // Searching and clearing both store the keyword and go through loadData, which
                // resets to the top and starts a refresh.
                keywords = key
                pageNum = 0
                contentType = 2
                loadData()
            }

            override fun onContentClear() {
                keywords = ""
                pageNum = 0
                contentType = 2
                loadData()
            }
        })

        to_shop_gallery.setOnItemClickListener(object : AdapterView.OnItemClickListener {
            override fun onItemClick(
                adapterView: AdapterView<*>?,
                itemView: View?,
                position: Int,
                id: Long
            ) {
                // Click positions count one row ahead of the data index, so position 1 is
                // mShopGallerys[0]; stores without either inspection module are refused with a
                // toast.
                if (!AuthModulesUtil.hasAuthModulesUnion(
                        mShopGallerys[position - 1].storeId,
                        AuthModules.INSPECTION_MANAGEMENT.name,
                        AuthModules.PROCESS_INSPECTION_COMMON.name
                    )
                ) {
                    this@ShopGalleryActivity.koToast(
                        getString(R.string.str_no_service_store)
                    )
                    return
                }

                try {
                    val picList: ArrayList<String> = java.util.ArrayList()
                    // A missing image path throws here and is caught below, so the photo viewer
                    // does not open.
                    picList.add(mShopGallerys[position - 1].imagePath!!)
                    PhotoViewActivity.gotoPhotoView(this@ShopGalleryActivity, 0, picList)
                } catch (e: java.lang.Exception) {
                    e.printStackTrace()
                }
            }
        })

        // mContentView is set in initView, which setUpViewAndData runs first, so the retry click
        // listener is attached; a retry reloads from page 0.
        if (mContentView != null) {
            mContentView!!.setOnclickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    pageNum = 0
                    loadData()
                }
            })
        }
    }

    /**
     * Fetches nothing directly: it resets the page, scrolls to the top, resets the pull mode and
     * sets the refreshing state, which leads the refresh listener to fetch.
     */
    private fun loadData() {
        pageNum = 0

        to_shop_gallery.refreshableView.setSelectionFromTop(0,0)
        to_shop_gallery.resetCurrentMode()
        // The Kotlin setter calls setRefreshing(false) on PullToRefreshBase, which starts a
        // refresh without scrolling the header into view.
        to_shop_gallery.isRefreshing = false
    }

    companion object {
        /**
         * Sent as requestClassName in selector requests and compared with it in selector results.
         */
        const val TAG = "ShopGalleryActivity"
        const val RESULT_CODE = 100
    }

    var startTime: Long? = null
    var endTime: Long? = null
    var keywords: String? = null
    var executor: String? = null

    /**
     * Rebuilds every filter label from the current state: one store shows its name, none shows all
     * stores and several show a count; the inspector slot follows the same one, none or several
     * rule.
     */
    private fun refreshFilterView() {
        if (selectedStoreIds.size == 1) {
            val store = DataManager.getInstance().findStoreAuto(selectedStoreIds[0])
            fv_shop_gallery.setFilterText(store?.name ?: "", 0)
        } else if (selectedStoreIds.isEmpty()) {
            fv_shop_gallery.setFilterText(getString(R.string.str_all_stores), 0)
        } else {
            fv_shop_gallery.setFilterText(String.format(getString(R.string.str_x_store_count),
                selectedStoreIds.size), 0)
        }


        // dateMode must be one of 0, 1 or 6, giving positions 0, 1 or 2; any other mode gives -1
        // here.
        var pos = this.dateTypes.indexOf(this.selectedPickDate.dateMode)

        fv_shop_gallery.setFilterChecked(1, pos)


        // For a custom range the label shows the day count from getDaysOfSelection rather than the
        // option name.
        if (pos == 2) {
            var start = this.selectedPickDate.startDateLong
            var days = getDaysOfSelection(start, this.selectedPickDate.endDateLong)
            fv_shop_gallery.setFilterText(String.format(getString(R.string.x_total_days), "" + days), 1)
        } else {
            fv_shop_gallery.setFilterText(this.dateOptions[pos],1)
        }
        fv_shop_gallery.setFilterText(this.patrolOptions[this.patrolTypeIndex], 2)


        if (selectedUserIds.size == 1) {
            val nick = DataManager.getInstance().findContactByUUid(selectedUserIds[0]).nickname
            fv_shop_gallery.setFilterText(nick ?: "", 3)
        } else if (selectedUserIds.isEmpty()) {
            fv_shop_gallery.setFilterText(getString(R.string.str_inspector), 3)
        } else {
            fv_shop_gallery.setFilterText("${selectedUserIds.size}" + getString(
                R.string.str_personnel_individual), 3)
        }
    }


    /**
     * Shared by all filter changes: relabels the filters, then does the same reset as loadData so
     * the refresh fetches page 0 with the new filters.
     */
    private fun onFilterChanged() {
        refreshFilterView()

        pageNum = 0
        to_shop_gallery.refreshableView.setSelectionFromTop(0,0)
        to_shop_gallery.resetCurrentMode()
        to_shop_gallery.isRefreshing = false
    }

    override fun onStop() {
        super.onStop()
        if (isFinishing) {
            EventBus.getDefault().unregister(this)
        }
    }

    fun refreshData() {
    }

    /**
     * Called for a preset range and by customDateLauncher with a custom one; either way the new
     * range replaces the old one before the reload.
     */
    override fun onDatePicked(date: PickerDateBaseModel) {
        selectedPickDate = date
        onFilterChanged()
    }


    /**
     * Seeds the custom picker with the current range, sending the end 120000 ms (two minutes)
     * earlier than the stored end time.
     */
    override fun onCustomPicked(customIntent: Intent, requestCode: Int) {
        customIntent.putExtra("startTime", selectedPickDate.startDateLong)
        customIntent.putExtra("endTime", selectedPickDate.endDateLong - 120000)
        customDateLauncher.launch(customIntent)
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onStoreChosen(event: StoreSelectorResultEvent) {
        if (event.param.requestClassName != TAG) return
        selectedStoreIds.clear()
        selectedStoreIds.addAll(event.param.rootNode.getSelectedLeaveNodeIdList())
        onFilterChanged()
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onUserChosen(event: UserSelectorResultEvent) {
        if (event.param.requestClassName != TAG) return
        selectedUserIds.clear()
        selectedUserIds.addAll(event.param.rootNode.getSelectedLeaveNodeIdList())
        onFilterChanged()
    }


    override fun onActivityResult(requestCode: kotlin.Int, resultCode: kotlin.Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        //筛选成功回来的数据绑定
        if (resultCode == Activity.RESULT_OK && requestCode == RESULT_CODE) {
            val model = data?.getSerializableExtra("FilterModel") as VideoGalleryFilterActivity.FilterModel
            startTime = model.startTime
            endTime = model.endTime
            executor = model.choosePersonId
            pageNum = 0
            fetchStorePicData(pageNum, localFilter)
        }
    }


    /**
     * Blocking call for one page of 10 items; it must run off the main thread, and it returns null
     * if the call throws.
     */
    fun fetchStorePicDataApi(page: Int, shopGalleryRequest: GalleryRequest): CommonResp<PageListContainer<GalleryPicModel>>? {
        var data: CommonResp<PageListContainer<GalleryPicModel>>? = null
        var call = RetrofitManager.getRetrofitService().fetchStorePicData(page, 10, RetrofitManager.switchModelToBody(shopGalleryRequest))
        try {
            data = RetrofitManager.transFormer(call.execute())
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return data
    }


    /**
     * Builds the request from the current filters, fetches in lifecycleScope so the work stops
     * with the activity, then updates the list, pageNum, contentType and the empty view on the
     * main thread.
     */
    private fun fetchStorePicData(page: Int, resp: VideoGalleryFilterActivityV2.VideoGalleryFilterResponse) {
        val shopGalleryRequest = GalleryRequest()
        shopGalleryRequest.reportImageType = "PATROL"

        shopGalleryRequest.startReportTime = selectedPickDate.startDateLong
        shopGalleryRequest.endReportTime = selectedPickDate.endDateLong

        shopGalleryRequest.keyword = keywords

        // Index 0 sends no patrol type, so all types are returned; otherwise the enum name at the
        // same index is sent.
        if (patrolTypeIndex == 0) {
            shopGalleryRequest.patrolType = null
        } else {
            shopGalleryRequest.patrolType = patrolTypes[patrolTypeIndex]
        }

        // Executor and store filters are set only when something is selected; empty selections
        // leave them unset.
        if (selectedUserIds.size > 0) {
            shopGalleryRequest.executors = selectedUserIds
        }

        if (selectedStoreIds.size > 0) {
            shopGalleryRequest.storeIds = selectedStoreIds
        }

        // withContext moves only the network call to IO; everything after it runs on the main
        // dispatcher, so it can touch views and the adapter's list.
        this.lifecycleScope.launch {
            var data = withContext(Dispatchers.IO) {
                fetchStorePicDataApi(page, shopGalleryRequest)
            }

            var code: Int
            if (data != null && data.isSucceed()) {
                // Clearing only after a successful response keeps the old items on screen when a
                // reload fails.
                if (page == 0) {
                    mShopGallerys.clear()
                }

                var list = data.data?.content as ArrayList<GalleryPicModel>
                if (list.size == 0) {
                    // The pageNum == page check skips the step back if a pull-down reset pageNum
                    // to 0 while this request was running; e.g. an empty page 3 sets pageNum from
                    // 3 to 2.
                    if (page > 0 && pageNum == page) pageNum--
                    this@ShopGalleryActivity.koToast(
                        resources.getString(R.string.no_more_data)
                    )
                }
                mShopGallerys.addAll(list)
                if (mShopGalleryAdapter != null) {
                    mShopGalleryAdapter?.notifyDataSetChanged()
                }
                code = data.respCode
                if (mShopGallerys.size > 0) {
                    contentType = 1
                }
            } else {
                // An error description other than an empty value or the text "null" is shown with
                // the server's response code; otherwise a generic failure toast is shown with code
                // 1000 and contentType 3.
                var toast = data?.errorDescription
                if ("null" != toast && !TextUtils.isEmpty(toast)) {
                    code = data?.respCode!!
                } else {
                    toast =
                        resources.getString(R.string.toast_get_data_faild)
                    contentType = 3
                    code = 1000
                }
                if (page > 0 && pageNum == page) pageNum--
                this@ShopGalleryActivity.koToast(toast.toString())
            }

            // Runs after both outcomes: updates the empty view and always ends the pull animation,
            // so the list can be pulled again.
            try {
                if (mContentView != null) {
                    mContentView?.setContentView(
                        contentType,
                        code,
                        mShopGallerys.size,
                        to_shop_gallery
                    )
                }
                if (to_shop_gallery != null) {
                    to_shop_gallery.onRefreshComplete()
                }
            } catch (e: java.lang.Exception) {
                e.printStackTrace()
            }
        }
    }

    private fun getStorePicData(page: Int) {
        doAsync {
            var isSucceed = false
            var data: CommonResp<PageListContainer<GalleryPicModel>>? = null
            val call = RetrofitManager.getRetrofitService().getStorePicData(keywords, executor,
                startTime, endTime, "PATROL", page, 10)
            try {
                data = RetrofitManager.transFormer(call.execute())
                if (data?.isSucceed()!!) {
                    isSucceed = true
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
            uiThread {
                var code: Int
                if (isSucceed) {
                    if (page == 0) {
                        mShopGallerys =
                            data?.data?.content as ArrayList<GalleryPicModel>
                    } else {
                        var list = data?.data?.content as ArrayList<GalleryPicModel>
                        if (list.size == 0) {
                            this@ShopGalleryActivity.koToast(
                                resources.getString(R.string.no_more_data)
                            )
                        }
                        mShopGallerys.addAll(list)
                    }
                    if (mShopGalleryAdapter != null) {
                        mShopGalleryAdapter?.notifyDataSetChanged()
                    }
                    code = data!!.respCode
                    if (mShopGallerys.size > 0) {
                        contentType = 1
                    }
                } else {
                    var toast = data?.errorDescription
                    if ("null" != toast && !TextUtils.isEmpty(toast)) {
                        code = data?.respCode!!
                    } else {
                        toast = resources.getString(R.string.toast_get_data_faild)
                        contentType = 3
                        code = 1000
                    }
                    this@ShopGalleryActivity.koToast(toast.toString())
                }
                try {
                    if (mContentView != null) {
                        mContentView?.setContentView(
                            contentType,
                            code,
                            mShopGallerys.size,
                            to_shop_gallery
                        )
                    }
                    if (to_shop_gallery != null) {
                        to_shop_gallery.onRefreshComplete()
                    }
                } catch (e: java.lang.Exception) {
                    e.printStackTrace()
                }
            }
        }
    }


    /**
     * Reads mShopGallerys directly, so notifyDataSetChanged must follow each change to that list.
     */
    inner class ShopGalleryAdapter : BaseAdapter() {
        override fun getCount(): Int {
            return mShopGallerys.size
        }

        /**
         * Returns no item and id 0; click handling reads mShopGallerys itself instead.
         */
        override fun getItem(position: Int): Any? {
            return null
        }

        override fun getItemId(position: Int): Long {
            return 0L
        }

        override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
            var result: View? = convertView
            var holder: ViewHolder

            // Inflates a row and caches its views in a ViewHolder only when no recycled view is
            // supplied; recycled rows reuse the holder stored in the tag.
            if (result == null) {
                result =
                    LayoutInflater.from(this@ShopGalleryActivity).inflate(R.layout.item_shopgallery, parent, false)
                holder = ViewHolder()
                holder.ivIamge =
                    result!!.findViewById(R.id.iv_iamge)
                holder.tvReport =
                    result.findViewById(R.id.tv_report)
                holder.tvPerson =
                    result.findViewById(com.kunteng.eye.R.id.tv_person)
                holder.tvTime =
                    result.findViewById(com.kunteng.eye.R.id.tv_time)
                holder.tvContent =
                    result.findViewById(com.kunteng.eye.R.id.tv_content)
                result.tag = holder
            } else {
                holder = result.tag as ViewHolder
            }

            // A failing row is logged and returned with whatever its views already show.
            try {
                val mShopGallery = mShopGallerys[position]
                if (mShopGallery.imagePath != null) {
                    this@ShopGalleryActivity.commonImgLoad(holder.ivIamge, mShopGallery.imagePath, false)
                }
                holder.tvReport?.text = mShopGallery.reportName

                // The person text is set only when both nameMap and executor exist, from
                // getKeyByValue on them; otherwise a recycled row keeps its previous text.
                if (mShopGallery.nameMap != null && mShopGallery.executor != null) {
                    holder.tvPerson?.text = getKeyByValue(mShopGallery.nameMap!!, mShopGallery.executor!!)
                }
                if (mShopGallery.reportTime != null) {
                    holder.tvTime?.text = longToFormedstr(mShopGallery.reportTime!!)
                }
                holder.tvContent?.text = mShopGallery.nodeName

            } catch (e: java.lang.Exception) {
                e.printStackTrace()
            }

            return result
        }

        inner class ViewHolder {

            var ivIamge: ImageView? = null
            var tvReport: TextView? = null
            var tvContent: TextView? = null
            var tvPerson: TextView? = null
            var tvTime: TextView? = null
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onFilterSuccessEvent(event: FilterSuccessEvent) {
        personSelect = event.person
        personSelectID = event.personID
    }
}
