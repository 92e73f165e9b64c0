/*
 * Shows a paged list of finished customer-tracking records, fetched in the background through
 * RetrofitManager and shown in a pull-to-refresh list under a total-count header. Pulling down
 * reloads page 0 and pulling up asks for the next page; the list is replaced for page 0 and
 * appended to otherwise. The filter icon posts its last selection as a sticky EventBus event and
 * opens the filter screen for a result. That result sets the query fields, while
 * FilterSuccessEvent returns the selection state to echo back next time. Tapping a row opens
 * CloudVideoScannerActivity for that record's track task and store.
 */
package com.norbetro.online.activity.newactivity

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView

import com.alibaba.fastjson.JSON
import com.handmark.pulltorefresh.library.PullToRefreshBase
import com.norbetro.online.R
import com.norbetro.online.activity.CloudVideoScannerActivity
import com.norbetro.online.base.BaseFragmentActivity
import com.norbetro.online.event.FilterStartEvent
import com.norbetro.online.event.FilterSuccessEvent
import com.norbetro.online.retrofit.RetrofitManager
import com.norbetro.online.retrofit.model.CommonResp
import com.norbetro.online.retrofit.model.CustomerTrackModel
import com.norbetro.online.retrofit.model.PageListContainer
import com.norbetro.online.upgrade.NoContentManager
import com.norbetro.online.util.commonImgLoad
import com.norbetro.online.util.getKeyByValue
import com.norbetro.online.util.koToast
import com.norbetro.online.util.longToFormedDMHstr
import com.norbetro.online.util.longToFormedHstr
import com.norbetro.online.view.TotalInfoView

import kotlinx.android.synthetic.main.activity_vedioshop.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread

class CustomerTrackingActivity : BaseFragmentActivity() {

    companion object {
        //进入页面标志位
        //从录像回放进入
        const val FROM_VIDEO_GALLEY = 0
        //从桌面进入
        const val FROM_DESKTOP = 1
    }

    /**
     * Read from the PAGE_TYPE extra in initData; when it equals FROM_VIDEO_GALLEY, the scanner
     * screen is told to hide its handle button.
     */
    private var pageType: Int = 0
    // 筛选范围
    var startTime: Long? = null
    var endTime: Long? = null
    var groupId: String? = null
    var faceType: String? = null
    //列表显示页面状况 Default 1 ,no content 3
    var contentType = 1
    //无内容,加载失败,请求错误页面管理器
    var mContentView: NoContentManager? = null
    //上方总条数
    private var mTotalInfoView: TotalInfoView? = null
    //页码
    var pageNum = 0
    //顾客数据
    var mCustomerTrackModels: ArrayList<CustomerTrackModel> = arrayListOf()
    //adapter
    var mCustomerTrackingAdapter: CustomerTrackingAdapter? = null

    //筛选菜单传输过来的数据
    var storeIds = arrayOf("")
    /**
     * Holds the filter screen's selection state, taken from FilterSuccessEvent and sent back in
     * FilterStartEvent so that screen can restore what was chosen last.
     */
    private var areaSelectPath: List<Int> = arrayListOf()
    private var areaName = ""
    private var faceTypeIndex = -1

    override fun setUpViewAndData(savedInstanceState: Bundle?) {
        setContentView(R.layout.activity_vedioshop)
        // Registration must happen before the filter screen can post FilterSuccessEvent; onStop
        // unregisters only when the activity is finishing or being recreated.
        EventBus.getDefault().register(this)
        initData()
        initView()
        setListener()
        // pageNum is still 0 here, so the first load fills the list from the start.
        getCustomerTrackingLists(pageNum)
    }

    private fun initData() {
        pageType = intent.getIntExtra("PAGE_TYPE", FROM_VIDEO_GALLEY)
    }

    private fun initView() {
        mTotalInfoView = TotalInfoView(this)
        mContentView = NoContentManager(this)
        if (TaskListView != null) {
            TaskListView.refreshableView.addHeaderView(mTotalInfoView)
        }
        tv_title.setTitle(resources.getString(R.string.str_customer_tracking))
        mCustomerTrackingAdapter = CustomerTrackingAdapter()
        TaskListView.setAdapter(mCustomerTrackingAdapter)
    }

    private fun setListener() {
        //上下拉刷新
        TaskListView.mode = PullToRefreshBase.Mode.BOTH
        TaskListView.setOnRefreshListener(
                object : PullToRefreshBase.OnRefreshListener2<ListView> {
                    override fun onPullDownToRefresh(refreshView: PullToRefreshBase<ListView>) {
                        pageNum = 0
                        getCustomerTrackingLists(pageNum)
                    }

                    override fun onPullUpToRefresh(refreshView: PullToRefreshBase<ListView>) {
                        // Asks for pageNum + 1 without changing pageNum; the callback stores the
                        // new page only if the request succeeds.
                        getCustomerTrackingLists(pageNum + 1)
                    }
                })
        TaskListView.setOnItemClickListener { _, _, position, _ ->
            try {
                // Subtracting 2 maps the clicked list position to a model index, so data rows are
                // taken to start at position 2. A tap on an earlier row gives a negative index,
                // which throws and is caught below.
                if (mCustomerTrackModels.size > 0) {
                    val intent = Intent(this@CustomerTrackingActivity, CloudVideoScannerActivity::class.java)
                    intent.putExtra("SCANNER_TYPE", 0)
                    intent.putExtra("TRACK_TASK_ID",
                            mCustomerTrackModels[position - 2].trackTaskId)

                    // No extra is added for FROM_DESKTOP, so the scanner screen uses its own
                    // default for the handle button.
                    if (pageType == FROM_VIDEO_GALLEY)
                        intent.putExtra("SHOW_HANLDE_BUTTON", false)

                    intent.putExtra("KEY_STORE_ID",
                            mCustomerTrackModels[position - 2].storeId)
                    intent.putExtra("VIDEO_PATROL_TYPE", 1)
                    startActivity(intent)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }
        // The event is posted sticky so the filter activity can still read it after it starts.
        // Request code 100 is the one onActivityResult checks for.
        filter_icon.setOnClickListener {
            val filterSticky = FilterStartEvent()
            filterSticky.areaSelectPath = areaSelectPath
            filterSticky.areaName = areaName
            filterSticky.startTime = startTime
            filterSticky.endTime = endTime
            filterSticky.faceTypeIndex = faceTypeIndex
            EventBus.getDefault().postSticky(filterSticky)
            val intent = Intent(this@CustomerTrackingActivity, VideoGalleryFilterActivity::class.java)
            intent.putExtra("KEY_CHOOSE_TYPE", 3)
            startActivityForResult(intent, 100)
        }
        //重新加载统计视图
        mContentView?.setOnclickListener(View.OnClickListener {
            pageNum = 0
            getCustomerTrackingLists(pageNum)
        })
    }

    override fun onStop() {
        super.onStop()
        // Only unregister when finishing or being recreated: onStop also runs while the filter page
        // covers this one, and FilterSuccessEvent must still arrive then.
        if (isFinishing || isChangingConfigurations) {
            EventBus.getDefault().unregister(this)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Filter values replace the query fields, and the list reloads from page 0 so old results
        // are cleared.
        if (resultCode == RESULT_OK && requestCode == 100) {
            val filterModel =
                    data?.getSerializableExtra("FilterModel") as VideoGalleryFilterActivity.FilterModel
            startTime = filterModel.startTime
            endTime = filterModel.endTime
            groupId = filterModel.groupID
            faceType = filterModel.faceType
            pageNum = 0
            getCustomerTrackingLists(0)
        }
    }

    /**
     * @param page  页数
     */
    private fun getCustomerTrackingLists(page: Int) {

        // call.execute() blocks, so it runs inside doAsync, and all view and list updates run in
        // uiThread. The request asks for "FINISH" records, 10 per page.
        doAsync {
            val call = RetrofitManager.retrofitService
                    .getCustomerTrackingLists(storeIds, groupId, startTime, endTime, faceType,
                            "FINISH", page, 10)
            var commonResp: CommonResp<PageListContainer<CustomerTrackModel>>? = null
            var result = false
            var resCode = 0

            // Any exception, network or parsing, leaves result false and commonResp null, which
            // sends the callback to the error branch.
            try {
                val response = call.execute()
                commonResp = RetrofitManager.transFormer(response)
                result = commonResp.isSucceed
            } catch (e: Exception) {
                e.printStackTrace()
            }

            uiThread {
                if (result) {
                    // pageNum advances even when the page is empty. For example, with pageNum 3, a
                    // pull-up for page 4 that returns nothing shows the no-more-data toast and
                    // sets pageNum to 4, so the next pull-up asks for page 5.
                    pageNum = page
                    if (page == 0) {
                        mCustomerTrackModels.clear()
                        mCustomerTrackModels.addAll(commonResp?.data?.content as ArrayList<CustomerTrackModel>)
                        Log.e("打印数据xx：", JSON.toJSONString(mCustomerTrackModels))
                    } else {
                        var dataList: ArrayList<CustomerTrackModel> = arrayListOf()
                        dataList.clear()
                        dataList = commonResp?.data?.content as ArrayList<CustomerTrackModel>
                        if (dataList.size == 0) {
                            koToast(resources.getString(R.string.no_more_data))
                        }
                        mCustomerTrackModels.addAll(dataList)
                        Log.e("打印数据x2：", JSON.toJSONString(mCustomerTrackModels))
                    }
                    resCode = commonResp.respCode
                    // The header shows the server's totalElements, not the number of loaded rows,
                    // and falls back to "0" when the metadata is missing.
                    mTotalInfoView?.setData(String.format(getString(R.string.str_items_num),
                            commonResp.data?.metadata?.totalElements?.toString() ?: "0"), "")
                    if (mCustomerTrackModels.size > 0) {
                        contentType = 1
                    }
                    mCustomerTrackingAdapter?.notifyDataSetChanged()
                } else {
                    // A non-empty error description other than the literal "null" passes the
                    // server's respCode on. Otherwise contentType becomes 3 and resCode becomes
                    // 1000, and the empty or error view is chosen from these.
                    if ("null" != commonResp?.errorDescription && !TextUtils.isEmpty(
                                    commonResp?.errorDescription)) {

                        resCode = commonResp?.respCode!!
                    } else {
                        contentType = 3
                        resCode = 1000
                    }
                }
                // Runs on both success and failure, so the refresh indicator is always stopped and
                // the empty or error view matches the current list size.
                try {
                    mContentView?.setContentView(contentType, resCode,
                            mCustomerTrackModels.size, TaskListView)
                    if (TaskListView != null) {
                        TaskListView.onRefreshComplete()
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }

    }

    /**
     * Runs on the main thread. It records only the filter screen's display state; the query values
     * themselves come through onActivityResult.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onFilterSuccessEvent(event: FilterSuccessEvent) {
        areaSelectPath = event.areaSelectPath
        areaName = event.areaName
        faceTypeIndex = event.faceTypeIndex
    }

    /**
     * Reads mCustomerTrackModels directly, so a change to that list shows only after
     * notifyDataSetChanged. Positions here index the data list without the header offset used by
     * the click listener.
     */
    inner class CustomerTrackingAdapter : BaseAdapter() {
        override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
            val holder: ViewHolder
            var view = convertView
            // A new row is inflated only when there is no recycled view, and its child views are
            // cached in a ViewHolder stored in the view's tag.
            if (view == null) {
                view = LayoutInflater.from(this@CustomerTrackingActivity)
                        .inflate(R.layout.item_customertrack, parent, false)
                holder = ViewHolder()
                holder.ivHead = view.findViewById(com.kunteng.eye.R.id.iv_head)
                holder.ivType = view.findViewById(R.id.iv_type)
                holder.tvName = view.findViewById(com.kunteng.eye.R.id.tv_name)
                holder.tvTime = view.findViewById(com.kunteng.eye.R.id.tv_time)
                holder.tvAddress = view.findViewById(com.kunteng.eye.R.id.tv_address)
                holder.tvNum = view.findViewById(R.id.tv_num)
                view.tag = holder
            } else {
                holder = view.tag as ViewHolder
            }
            try {
                val model = mCustomerTrackModels[position]
                if (model.faceUrl != null) {
                    commonImgLoad(holder.ivHead, model.faceUrl, true)
                } else
                    holder.ivHead?.setImageResource(R.mipmap.defalut_p_icon)
                // NEW and REGULAR share one icon and differ only in text. MEMBER looks up the name
                // with getKeyByValue on nameMap using customerId. EXCLUDE hides the icon but keeps
                // the row's space. Any other value leaves the icon and name as they were on the
                // recycled row.
                when (model.customerType) {
                    "NEW" -> {
                        holder.ivType?.visibility = View.VISIBLE
                        holder.ivType?.setImageResource(R.mipmap.member_re_icon)
                        holder.tvName?.text = resources.getString(R.string.txt_news)
                    }
                    "REGULAR" -> {
                        holder.ivType?.visibility = View.VISIBLE
                        holder.ivType?.setImageResource(R.mipmap.member_re_icon)
                        holder.tvName?.text = resources.getString(R.string.txt_returned)
                    }
                    "MEMBER" -> {
                        holder.ivType?.visibility = View.VISIBLE
                        holder.ivType?.setImageResource(R.mipmap.member_vip_icon)
                        if (model.nameMap != null && model.customerId != null)
                            holder.tvName?.text =
                                    getKeyByValue(model.nameMap!!, model.customerId!!)
                    }
                    "EXCLUDE" -> {
                        holder.ivType?.visibility = View.INVISIBLE
                        holder.tvName?.text = resources.getString(R.string.txt_returned)
                    }
                }
                if (model.startTime != null && model.endTime != null) {
                    // The time range is shown only when both ends are present; otherwise it is
                    // cleared.
                    holder.tvTime?.text = ("${longToFormedDMHstr(model.startTime!!)} - " +
                            longToFormedHstr(model.endTime!!))
                } else
                    holder.tvTime?.text = ""
                // The address is the key in nameMap whose value is the record's storeId, and it is
                // cleared when either one is missing.
                if (model.nameMap != null && model.storeId != null)
                    holder.tvAddress?.text = getKeyByValue(model.nameMap!!, model.storeId!!)
                else
                    holder.tvAddress?.text = ""
                // Shows the count followed by a localized unit string, for example 5 followed by
                // that unit.
                holder.tvNum?.text =
                        ("${model.count}${resources.getString(R.string.txt_individual)}")
            } catch (e: Exception) {
                e.printStackTrace()
            }

            return view!!
        }

        /**
         * Returns the position itself rather than the model, and getItemId returns 0 for every
         * row.
         */
        override fun getItem(position: Int): Any {
            return position
        }

        override fun getItemId(position: Int): Long {
            return 0
        }

        override fun getCount(): Int {
            return mCustomerTrackModels.size
        }

        /**
         * Holds the row's child views after the first findViewById calls, so recycled rows reuse
         * them instead of looking them up again.
         */
        inner class ViewHolder {
            var ivHead: ImageView? = null
            var ivType: ImageView? = null
            var tvName: TextView? = null
            var tvTime: TextView? = null
            var tvAddress: TextView? = null
            var tvNum: TextView? = null
        }
    }
}
