/*
 * Shows a paged, pull-to-refresh list of cashier inspection images that can be narrowed by a
 * keyword search and by store, date, hour and user filters. setUpViewAndData registers the screen
 * on EventBus, builds the views and listeners, then loads page 0. Every reload goes through
 * fetchStorePicData with the current pageNum and localFilter, and each response is merged into
 * mShopGallerys, the list that CashierPicAdapter reads. Filter choices go out as a sticky request
 * and come back through onFilterResp, which replaces filterList and localFilter and reloads from
 * page 0. The EventBus registration is undone in onStop when the screen is finishing, or else in
 * onDestroy.
 */
package com.norbetro.online.activity.newactivity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.handmark.pulltorefresh.library.PullToRefreshBase
import com.norbetro.online.R
import com.norbetro.online.activity.PhotoViewActivity
import com.norbetro.online.activity.VideoGalleryFilterActivityV2
import com.norbetro.online.base.BaseFragmentActivity
import com.norbetro.online.constant.AuthModules
import com.norbetro.online.constant.AuthModulesUtil
import com.norbetro.online.event.FilterSuccessEvent
import com.norbetro.online.retrofit.RetrofitManager
import com.norbetro.online.retrofit.model.CommonResp
import com.norbetro.online.retrofit.model.GalleryPicModel
import com.norbetro.online.retrofit.model.GalleryRequest
import com.norbetro.online.retrofit.model.PageListContainer
import com.norbetro.online.upgrade.NoContentManager
import com.norbetro.online.util.getKeyByValue
import com.norbetro.online.util.koToast
import com.norbetro.online.util.commonImgLoad
import com.norbetro.online.util.longToFormedstr
import com.norbetro.online.view.filter.BasicFilter
import com.norbetro.online.view.filter.DateFilter
import com.norbetro.online.view.filter.StoreFilter
import com.norbetro.online.view.filter.TimeFitler
import com.norbetro.online.view.filter.UserFilter
import kotlinx.android.synthetic.main.activity_cashier_pic.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.uiThread

class CashierPicActivity : BaseFragmentActivity() {

    var mContentView: NoContentManager? = null
    /**
     * Zero-based page index, sent as the page argument of each request; pull-down and searches
     * reset it to 0 and pull-up increments it.
     */
    var pageNum = 0//列表分页
    /**
     * State code handed to NoContentManager.setContentView: 1 once rows exist, 2 after a keyword
     * edit, 3 after a failure with no server message.
     */
    var contentType = 1//无数据时页面状态
    var mCashierPicAdapter: CashierPicAdapter? = null
    /**
     * Rows backing the adapter; page 0 results replace it and later pages are appended.
     */
    var mShopGallerys = ArrayList<GalleryPicModel>()
    var startTime: Long? = null
    var endTime: Long? = null
    var executor: String? = null
    var keywords: String? = null
    /**
     * Written by onFilterSuccessEvent; nothing else in this class reads it.
     */
    private var personSelect: String? = ""
    private var personSelectID: String? = ""

    /**
     * Position matters: fetchStorePicData casts filters[0] to StoreFilter, [1] to DateFilter, [2]
     * to TimeFitler and the last one to UserFilter.
     */
    private var filterList: ArrayList<BasicFilter> = arrayListOf(
            StoreFilter(),
            DateFilter(),
            TimeFitler(),
            UserFilter())
    /**
     * Starts with the response's default filters; while those are empty, requests carry only the
     * keyword.
     */
    private var localFilter = VideoGalleryFilterActivityV2.VideoGalleryFilterResponse()

    override fun setUpViewAndData(savedInstanceState: Bundle?) {
        setContentView(R.layout.activity_cashier_pic)
        EventBus.getDefault().register(this)
        initView()
        setListener()
        // The first load uses page 0 and localFilter's default filters.
        fetchStorePicData(pageNum,localFilter)
    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onFilterResp(resp:VideoGalleryFilterActivityV2.VideoGalleryFilterResponse){
        filterList.clear()
        filterList.addAll(resp.filters)
        localFilter=resp
        pageNum=0
        fetchStorePicData(0,resp)
    }

    private fun initView() {
        mContentView = NoContentManager(this)
        mCashierPicAdapter = CashierPicAdapter()
        to_shop_gallery.adapter = mCashierPicAdapter
    }

    private fun setListener() {
        // BOTH enables pull-down (reload page 0) and pull-up (load the next page).
        to_shop_gallery.mode = PullToRefreshBase.Mode.BOTH
        to_shop_gallery.setOnRefreshListener(object : PullToRefreshBase.OnRefreshListener2<ListView> {
            override fun onPullDownToRefresh(refreshView: PullToRefreshBase<ListView>) {
                pageNum = 0
                fetchStorePicData(pageNum,localFilter)
            }

            override fun onPullUpToRefresh(refreshView: PullToRefreshBase<ListView>) {
                // The page is incremented before the request; on failure fetchStorePicData steps
                // pageNum back so the next pull retries the same page.
                pageNum++
                fetchStorePicData(pageNum,localFilter)
            }
        })
        filter_icon.setOnClickListener({
            // Posted sticky so it stays available to subscribers that register after the post; it
            // carries the current filters as the starting state.
            EventBus.getDefault().postSticky(VideoGalleryFilterActivityV2.VideoGalleryFilterRequest(filterList))
            startActivity<VideoGalleryFilterActivityV2>();
        })
        edit_txt.setTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
            // Every edit reloads from page 0; responses for an older keyword are dropped in
            // fetchStorePicData's UI callback.
            override fun afterTextChanged(et: Editable) {
                keywords = et.toString()
                pageNum = 0
                contentType = 2
                fetchStorePicData(pageNum,localFilter)
            }
        })
        to_shop_gallery.setOnItemClickListener { parent, view, position, id ->
            //权限判断
            if (!AuthModulesUtil.hasAuthModulesUnion(mShopGallerys[position - 1].storeId, AuthModules.POS_BILL_MANAGER_COMMON.name)) {
                koToast(getString(R.string.str_no_service_store))
                return@setOnItemClickListener
            }
            val batchItemInfoList =mShopGallerys[position-1].imagePath
            // A row with no imagePath does nothing; otherwise the viewer gets a one-image list
            // starting at index 0.
            batchItemInfoList?.let {
                val list=ArrayList<String>()
                list.add(it)
                val cIntent = Intent(this, PhotoViewActivity::class.java)
                cIntent.putExtra("index", 0)
                cIntent.putExtra("pics", list)
                startActivity(cIntent)
            }

        }
        // Retry from the empty or error view reloads from page 0 with the current filters.
        mContentView?.setOnclickListener({
            //刷新按钮回调
            pageNum = 0
            fetchStorePicData(pageNum,localFilter)
        })
    }

    override fun onStop() {
        super.onStop()
        // Unregisters only when the screen is actually going away, so a screen merely stopped in
        // the background still gets filter events.
        if(isFinishing){
            EventBus.getDefault().unregister(this)
        }
    }

    override fun onDestroy() {
        // Checks registration first because onStop may already have unregistered this instance.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
        super.onDestroy()
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                // Stores the returned time range and person id in startTime, endTime and executor,
                // which getStorePicData reads; the reload here is built from localFilter instead.
                100 -> {
                    val filter = data?.getSerializableExtra("FilterModel") as VideoGalleryFilterActivity.FilterModel
                    startTime = filter.startTime
                    endTime = filter.endTime
                    executor = filter.choosePersonId
                    pageNum = 0
                    fetchStorePicData(pageNum,localFilter)
                }
            }
        }
    }

    /**
     * Builds a GalleryRequest from keywords and the given filters, loads one page of 10 rows off
     * the UI thread, then on the UI thread merges the rows into mShopGallerys, updates the
     * no-content view and ends the refresh indicator.
     */
    fun fetchStorePicData(page: Int,resp: VideoGalleryFilterActivityV2.VideoGalleryFilterResponse) {
        val data=GalleryRequest()
        data.reportImageType = "CASHIER_INSPECT"
        // No filters yet (the initial localFilter): only the keyword is sent.
        if (resp.filters.size == 0) {
            data.keyword = keywords
        } else{
            val dateFilter=resp.filters[1] as DateFilter
            // An endDateLong of 0 means no date range was chosen, so no time bounds are sent.
            if (dateFilter.endDateLong != 0L) {
                // The threshold is 86,399,000 ms, one day minus one second; a wider span sends the
                // date bounds as they are and ignores the hour filter.
                if (dateFilter.endDateLong - dateFilter.startDateLong > 1000 * 3600 * 24 - 1000) {
                    //大于一天 不考虑小时
                    data.startReportTime = dateFilter.startDateLong
                    data.endReportTime = dateFilter.endDateLong
                } else {
                    var timrFilter=resp.filters[2] as TimeFitler
                    val startTime = timrFilter.startTime
                    val endTime = timrFilter.endTime
                    // Equal start and end hours mean no hour window was chosen, so the single
                    // day's date bounds are used.
                    if (startTime == endTime) {
                        //开始时间等于结束时间
                        data.startReportTime = dateFilter.startDateLong
                        data.endReportTime = dateFilter.endDateLong
                    } else {
                        // Hours are offsets from the start day: startTime 9 and endTime 18 give
                        // startDateLong + 32,400,000 and startDateLong + 64,799,000, which is
                        // 17:59:59 on that day.
                        data.startReportTime = dateFilter.startDateLong + startTime * 3600 * 1000
                        data.endReportTime = dateFilter.startDateLong + (endTime * 3600 * 1000 - 1000)
                    }
                }
            }
            data.keyword = keywords
            val userFilter=resp.filters.last() as UserFilter
            val selectedUser=userFilter.userList
            val executorArr=ArrayList<String>()
            // Only selected users with a non-null nodeId are sent; when none are left the
            // executors field is not set.
            selectedUser.forEach { it.nodeId?.let { executorArr.add(it) } }
            if(executorArr.size>0)
                data.executors = executorArr
            val storeFilter=resp.filters[0] as StoreFilter
            val selectedStore = storeFilter.selectedStoreList
            val storeArr = ArrayList<String>()
            // Same rule for stores: with no usable ids storeIds is left unset.
            selectedStore.forEach { it.nodeId?.let { storeArr.add(it) } }
            if(storeArr.size>0)
                data.storeIds = storeArr
        }
        // Captured so the callback can tell whether the search text changed while this request was
        // running.
        val requestKeyword = keywords
        doAsync {
            val response = RetrofitManager.getRetrofitService().fetchStorePicData(page, 10, RetrofitManager.switchModelToBody(data))
            var isSucceed = false
            var status = 0
            var commonResp: CommonResp<PageListContainer<GalleryPicModel>>? = null
            try {
                val execute = response.execute()
                commonResp = RetrofitManager.transFormer(execute)
                // A thrown exception from the call or from transFormer leaves isSucceed false and
                // commonResp possibly null, which is handled as a failure below.
                isSucceed = commonResp.isSucceed
            } catch (e: Exception) {
                e.printStackTrace()
            }

            uiThread {
                // A newer keyword is already being loaded, so this result would show rows for the
                // old search.
                if (requestKeyword != keywords) return@uiThread
                if (isSucceed) {
                    if (page == 0)
                        // Page 0 replaces the list; later pages append to it.
                        mShopGallerys.clear()

                    val list = commonResp?.data?.content as ArrayList<GalleryPicModel>
                    // An empty page still counts as success; it just shows the no-more-data toast.
                    if (list.size == 0) {
                        koToast(resources.getString(R.string.no_more_data))
                    }
                    mShopGallerys.addAll(list)
                    mCashierPicAdapter?.notifyDataSetChanged()
                    status = commonResp?.respCode!!
                    if (mShopGallerys.size > 0) {
                        contentType = 1
                    }

                } else {
                    // Rolls back the increment made by pull-up so the failed page is requested
                    // again; the check on pageNum skips this when paging was reset in the
                    // meantime.
                    if (page > 0 && page == pageNum) pageNum--

                    var errorMessage = commonResp?.errorDescription
                    // A missing message or the literal text "null" falls back to the generic
                    // failure text with state 3 and status 1000; otherwise the server's respCode
                    // is shown.
                    if ("null" == errorMessage || TextUtils.isEmpty(errorMessage)) {
                        errorMessage = resources.getString(R.string.toast_get_data_faild)
                        contentType = 3
                        status = 1000
                    } else {
                        status = commonResp?.respCode!!
                    }
                    koToast(errorMessage.toString())
                }
                try {
                    // to_shop_gallery is passed as the list view NoContentManager works on
                    // alongside contentType, status and the row count.
                    mContentView?.setContentView(contentType, status, mShopGallerys.size, to_shop_gallery)
                    if (to_shop_gallery != null) {
                        to_shop_gallery.onRefreshComplete()
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }


    /**
     * Fetches a page of 10 with the keyword, executor, startTime and endTime fields as separate
     * arguments; on page 0 mShopGallerys is replaced by the returned list object, and the adapter
     * follows it because getCount reads the field on each call.
     */
    private fun getStorePicData(page: Int) {
        doAsync {
            val response = RetrofitManager.getRetrofitService().getStorePicData(keywords, executor, startTime, endTime, "CASHIER_INSPECT", page, 10)
            var isSucceed = false
            var status = 0
            var commonResp: CommonResp<PageListContainer<GalleryPicModel>?>? = null
            try {
                val execute = response.execute()
                commonResp = RetrofitManager.transFormer(execute)
                isSucceed = commonResp.isSucceed
            } catch (e: Exception) {
                e.printStackTrace()
            }

            uiThread {
                if (isSucceed) {
                    mShopGallerys = if (page == 0) commonResp?.data?.content as ArrayList<GalleryPicModel> else {
                        val list = commonResp?.data?.content as ArrayList<GalleryPicModel>
                        if (list.size == 0) {
                            koToast(resources.getString(R.string.no_more_data))
                        }
                        mShopGallerys.addAll(list)
                        mShopGallerys
                    }
                    mCashierPicAdapter?.notifyDataSetChanged()
                    status = commonResp?.respCode!!
                    if (mShopGallerys.size > 0) {
                        contentType = 1
                    }

                } else {
                    var errorMessage = commonResp?.errorDescription
                    if ("null" == errorMessage || TextUtils.isEmpty(errorMessage)) {
                        errorMessage = resources.getString(R.string.toast_get_data_faild)
                        contentType = 3
                        status = 1000
                    } else {
                        status = commonResp?.respCode!!
                    }
                    koToast(errorMessage.toString())
                }
                try {
                    mContentView?.setContentView(contentType, status, mShopGallerys.size, to_shop_gallery)
                    if (to_shop_gallery != null) {
                        to_shop_gallery.onRefreshComplete()
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onFilterSuccessEvent(event: FilterSuccessEvent) {
        personSelect = event.person
        personSelectID = event.personID
    }

    /**
     * Reads mShopGallerys directly, so notifyDataSetChanged must be called on the UI thread after
     * each change to that list.
     */
    inner class CashierPicAdapter : BaseAdapter() {
        override fun getCount() = mShopGallerys.size

        override fun getItem(position: Int): Any? {
            // Returns null and an id of 0 for every row; clicks are resolved through the position
            // into mShopGallerys.
            return null
        }

        override fun getItemId(position: Int): Long = 0

        override fun getView(position: Int, contentView: View?, parent: ViewGroup?): View {
            var convertView = contentView
            val holder: ViewHolder
            // Inflates and caches the child views only for a new row; recycled rows reuse the
            // ViewHolder stored in the tag.
            if (convertView == null) {
                convertView = LayoutInflater.from(this@CashierPicActivity).inflate(R.layout.item_cashierpic, parent, false)
                holder = ViewHolder()
                holder.ivIamge = convertView!!.findViewById(R.id.iv_iamge)
                holder.tvReport = convertView.findViewById(R.id.tv_report)
                holder.tvPerson = convertView.findViewById(R.id.tv_person)
                holder.tvTime = convertView.findViewById(R.id.tv_time)
                holder.tvContent = convertView.findViewById(R.id.tv_content)
                convertView.tag = holder
            } else {
                holder = convertView.tag as ViewHolder
            }
            try {
                val model = mShopGallerys[position]
                this@CashierPicActivity.commonImgLoad(holder.ivIamge, model.imagePath, false, R.drawable.default_capture_icon)
                holder.tvReport?.text = model.reportName
                // The person column shows the nameMap key whose value equals executor, and is
                // blank when either is missing.
                if (model.nameMap != null && model.executor != null) {
                    holder.tvPerson?.text = getKeyByValue(model.nameMap!!, model.executor!!)
                } else {
                    holder.tvPerson?.text = ""
                }
                // Every field is reset on each bind, so a recycled row never keeps text from its
                // previous item.
                if (model.reportTime != null) {
                    holder.tvTime?.text = longToFormedstr(model.reportTime!!)
                } else {
                    holder.tvTime?.text = ""
                }
                // posStatus true shows the normal state in the default text color; false shows the
                // abnormal state in the orange color.
                if (model.posStatus) {
                    holder.tvContent?.setTextColor(ContextCompat.getColor(this@CashierPicActivity,R.color.text_txt_color))
                    holder.tvContent?.text = resources.getString(R.string.normal_state)
                } else {
                    holder.tvContent?.setTextColor(ContextCompat.getColor(this@CashierPicActivity,R.color.txt_color_FFA525))
                    holder.tvContent?.text = resources.getString(R.string.abnormal_state)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }

            return convertView
        }

        //缓存类
        inner class ViewHolder {
            var ivIamge: ImageView? = null
            var tvReport: TextView? = null
            var tvPerson: TextView? = null
            var tvTime: TextView? = null
            var tvContent: TextView? = null
        }

    }
}
