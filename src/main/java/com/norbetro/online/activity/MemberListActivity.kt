/*
 * Shows a paged list of members for the stores the user may see, with a header summarising store
 * and member counts. On start, a coroutine loads the permitted store list off the main thread,
 * turns it into a comma-joined store id string, then builds the views and fires the first list and
 * count requests. Both requests share makeQueryData, so the time, store, member type and sex
 * filters returned by the filter screen apply to each. Paging state lives in pageNum and
 * mMembersDatas, which the adapter reads directly. A handler stored on the application object lets
 * other screens ask for a reload.
 */
package com.norbetro.online.activity

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView

import co.lujun.androidtagview.TagContainerLayout

import com.handmark.pulltorefresh.library.PullToRefreshBase
import com.norbetro.online.R
import com.norbetro.online.app.MyApp
import com.norbetro.online.base.BaseFragmentActivity
import com.norbetro.online.data.DataManager
import com.norbetro.online.data.NativeTreeRequestParam
import com.norbetro.online.data.StoreAreaDataManager
import com.norbetro.online.event.FilterStartEvent
import com.norbetro.online.event.FilterSuccessEvent
import com.norbetro.online.retrofit.RetrofitManager
import com.norbetro.online.retrofit.model.CommonResp
import com.norbetro.online.retrofit.model.PageListContainer
import com.norbetro.online.retrofit.model.member.CustomerMemberModel
import com.norbetro.online.retrofit.model.member.MemberQueryModel
import com.norbetro.online.retrofit.model.member.MemberStaticModel
import com.norbetro.online.upgrade.NoContentManager
import com.norbetro.online.util.getYearMonth
import com.norbetro.online.util.commonImgLoad
import com.norbetro.online.util.findStrByResId
import com.norbetro.online.util.koToast
import com.norbetro.online.util.kotDivideStr
import com.norbetro.online.util.authority.AuthorityHelper
import com.norbetro.online.util.authority.AuthorityHelper.AUTHORITY_MODE
import com.norbetro.online.view.ToStoreInfoView

import java.io.Serializable

import kotlinx.android.synthetic.main.activity_memberlist.*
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
import org.jetbrains.anko.uiThread

class MemberListActivity : BaseFragmentActivity() {
    /**
     * Epoch values from the filter screen; 0 means no time bound, and makeQueryData then leaves
     * the field out.
     */
    var startTime: Long = 0
    var endTime: Long = 0
    /**
     * Comma-joined store ids sent as storeIds, first built from every permitted store in initData,
     * then replaced by the filter result.
     */
    var shopId: String? = null
    private var vipSelectType: String? = null
    /**
     * Zero-based page index sent with a page size of 10; pull-up raises it before the request and
     * a failed request lowers it again.
     */
    var pageNum: Int = 0
    /**
     * Page 0 replaces this list and later pages append to it; the adapter reads it by index, so
     * notifyDataSetChanged must follow every change.
     */
    var mMembersDatas: ArrayList<CustomerMemberModel> = arrayListOf()
    /**
     * Passed to NoContentManager; set to 1 when a successful load leaves rows and to 3 when a
     * failure carries no server message, otherwise it keeps its last value.
     */
    var CONTENT_TYPE: Int = 1
    var mMemberAdapter: MemberAdapter? = null
    //存储门店选中数据
    private var storeSelectList = arrayListOf<String>()
    //存储性别选择index
    private var sexSelectIndex = -1
    //存储会员选中类型数据
    private var memberSelectPath: List<Int> = ArrayList()
    /**
     * Filter screen state kept only to refill that screen next time it opens; it is not sent in
     * queries.
     */
    private var memberSelectName = ""
    /**
     * Supervisor job behind mainScope; onDestroy cancels it, which stops the initData coroutine if
     * the activity closes while stores are still loading.
     */
    var mainJob: CompletableJob = SupervisorJob()
    var mainScope: CoroutineScope = CoroutineScope(Dispatchers.Main + mainJob)

    var choose_sex: String? = null

    /**
     * Publishes handler on MyApp so other code can post message 101 to reload this list; onDestroy
     * clears it again.
     */
    override fun setUpViewAndData(savedInstanceState: Bundle?) {
        setContentView(R.layout.activity_memberlist)
        EventBus.getDefault().register(this)
        MyApp.mContext.memberListHandler = handler
        initData()
    }

    /**
     * New app versions use the accurate authority mode, which changes the capabilities used to
     * pick stores.
     */
    private fun initData() {
        if (DataManager.instance.isAppNewVersion) {
            authorityMode =  AUTHORITY_MODE.ACCURATE
        }
        mainScope.launch {
            val paramData = NativeTreeRequestParam(
                showEmptyDeviceStore = false,
                capabilities = AuthorityHelper.getFlowCabsByAuthorityMode(authorityMode)
            )
            //异步调用
            withContext(Dispatchers.IO) {
                // prepareData runs on the IO dispatcher; getStoreList is read only after it
                // returns, using the same parameter key.
                StoreAreaDataManager.prepareData(paramData)
            }
            val storeList = StoreAreaDataManager.getStoreList(paramData.paramKey)
            val stringbuffer = StringBuffer()
            val shopIds = ArrayList<String>()
            // Builds both forms of the store ids, e.g. stores a, b, c give shopId "a,b,c" and
            // storeSelectList [a, b, c]; a null id is appended to the buffer as "null" but added
            // to the list as an empty string.
            storeList.indices.forEach { i ->
                stringbuffer.append(storeList[i].id)
                shopIds.add(storeList[i].id ?: "")
                if (i != storeList.lastIndex){
                    stringbuffer.append(",")
                }
            }
            // Views, listeners and both requests start only after the store ids exist, so the
            // first queries already carry the store filter.
            shopId = stringbuffer.toString()
            storeSelectList.addAll(shopIds)
            initView()
            initListener()
            getMemberTotalCount()
            getMemberListsData(0)
        }

    }

    /**
     * Sets up the empty-state manager and adds the summary view as a list header before the
     * adapter is attached.
     */
    private fun initView() {
        mContentView = NoContentManager(this)
        mToStoreInfoView = ToStoreInfoView(this)
        if (mToStoreInfoView != null) {
            val listView =
                    member_list.refreshableView
            listView.addHeaderView(mToStoreInfoView)
        }
        mMemberAdapter = MemberAdapter()

        member_list.adapter = mMemberAdapter
    }


    private fun initListener() {
        // Posts the current selections as a sticky event so the filter screen can read them after
        // it starts, then waits for its result under RESULT_CODE_FILTER.
        filter_icon.setOnClickListener {

            val event = FilterStartEvent()

            event.storeSelectList = storeSelectList
            event.startTime = startTime
            event.endTime = endTime
            event.sexIndex = sexSelectIndex
            event.memberSelectPath = memberSelectPath
            event.memberName = memberSelectName
            event.vipTypeId = vipSelectType
            EventBus.getDefault().postSticky(event)
            val intent = Intent(this, ToStoreInformFilterActivity::class.java)
            intent.putExtra(ToStoreInformFilterActivity.TYPE, 2)
            startActivityForResult(intent, RESULT_CODE_FILTER)
        }
        member_list.setOnItemClickListener { parent, view, position, id ->
            try {
                if (mMembersDatas.size > 0) {
                    // The offset assumes two rows sit above the first member, one being the
                    // summary header, so position 2 maps to index 0; tapping a header gives a
                    // negative index, and the exception is caught below.
                    val model = mMembersDatas[position - 2]
                    val intent = Intent(this, MemberCommonDetailActivity::class.java)
                    intent.putExtra(MemberCommonDetailActivity.KEY_CUSTOMER_ID, model.id)
                    startActivity(intent)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }
        // BOTH enables pull-down, which reloads page 0, and pull-up, which fetches the next page.
        member_list.mode = PullToRefreshBase.Mode.BOTH
        member_list.setOnRefreshListener(object :
                PullToRefreshBase.OnRefreshListener2<ListView> {
            override fun onPullDownToRefresh(refreshView: PullToRefreshBase<ListView>) {
                pageNum = 0
                getMemberListsData(pageNum)
            }

            override fun onPullUpToRefresh(refreshView: PullToRefreshBase<ListView>) {
                pageNum++
                getMemberListsData(pageNum)
            }
        })

        // Retry from the empty or error view starts again from the first page.
        mContentView?.setOnclickListener{
            pageNum = 0
            getMemberListsData(pageNum)
        }

    }

    /**
     * Unregisters only when the activity is finishing; onDestroy checks isRegistered first so it
     * does not unregister twice.
     */
    override fun onStop() {
        super.onStop()
        if (isFinishing) {
            EventBus.getDefault().unregister(this)
        }
    }

    /**
     * A missing extra becomes 0 or null, which makeQueryData treats as no filter; the list is
     * cleared and redrawn before reloading so old rows do not stay on screen during the request.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == RESULT_OK && requestCode == RESULT_CODE_FILTER) {
            startTime = data?.getLongExtra("CHOOSE_TIME_START", 0) ?: 0
            endTime = data?.getLongExtra("CHOOSE_TIME_END", 0) ?: 0
            shopId = data?.getStringExtra("CHOOSE_SHOP_ID")
            choose_sex = data?.getStringExtra("CHOOSE_SEX")
            vipSelectType = data?.getStringExtra("CHOOSE_VIP")
            pageNum = 0
            mMembersDatas.clear()
            mMemberAdapter?.notifyDataSetChanged()
            getMemberListsData(pageNum)
            getMemberTotalCount()
        }
    }

    /**
     * Sends the filter body with the page and a size of 10, running the call synchronously on a
     * background thread; any exception leaves isSucceed false and goes down the failure path on
     * the UI thread.
     */
    private fun getMemberListsData(page: Int) {
        doAsync {
            val call = RetrofitManager.getRetrofitService().getMemberListsData(
                    RetrofitManager.switchModelToBody(
                            makeQueryData()
                    ), page, 10
            )

            var commonResp: CommonResp<PageListContainer<CustomerMemberModel>>? = null
            var isSucceed = false
            var retCode = 0

            try {
                commonResp = RetrofitManager.transFormer(call.execute())
                isSucceed = commonResp!!.isSucceed
            } catch (e: Exception) {
                e.printStackTrace()
            }

            uiThread {
                try {
                    if (isSucceed) {
                        if (page == 0) {
                            mMembersDatas = commonResp?.data?.content as ArrayList<CustomerMemberModel>
                        } else {

                            val items = commonResp?.data?.content

                            val items_ad = items as ArrayList<CustomerMemberModel>

                            // An empty later page means the end was reached; the toast is shown
                            // and nothing is appended.
                            if (items_ad.size == 0) {
                                koToast(findStrByResId(R.string.no_more_data))
                            }

                            mMembersDatas.addAll(items_ad)
                        }
                        mMemberAdapter?.notifyDataSetChanged()
                        // respCode from a successful response is passed on to the empty-state
                        // manager below.
                        retCode = commonResp!!.respCode

                        if (mMembersDatas.size > 0) {
                            CONTENT_TYPE = 1
                        }
                    } else {

                        // Undoes the pull-up increment only if no newer request has changed
                        // pageNum, e.g. pulling from 0 to 1 and failing puts pageNum back to 0 so
                        // the next pull asks for page 1 again.
                        if (page > 0 && pageNum == page) pageNum--
                        var errMsg = commonResp?.errorDescription
                        // The literal text "null" is treated like a missing message; only then are
                        // the generic text, code 1000 and content type 3 used.
                        if ("null" == errMsg || TextUtils.isEmpty(errMsg)) {
                            errMsg = findStrByResId(R.string.toast_get_data_faild)
                            retCode = 1000
                            CONTENT_TYPE = 3
                        }
                        koToast(errMsg.toString())
                    }
                    // The manager chooses what to show from the content type, code and row count,
                    // using member_list as the list view.
                    if (mContentView != null)
                        mContentView!!.setContentView(
                                CONTENT_TYPE,
                                retCode,
                                mMembersDatas.size,
                                member_list
                        )
                    // Ends the pull-to-refresh animation after success or failure, as long as
                    // nothing above threw.
                    if (member_list != null) {
                        member_list.onRefreshComplete()
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }

    /**
     * Uses the same filters as the list but no paging; on failure the header is left unchanged.
     */
    private fun getMemberTotalCount() {
        doAsync {
            val call = RetrofitManager.getRetrofitService().getMemberTotalCountV2(
                    makeQueryData()
            )

            var commonResp: CommonResp<MemberStaticModel>? = null
            var isSucceed = false

            try {
                commonResp = RetrofitManager.transFormer(call.execute())
                isSucceed = commonResp!!.isSucceed
            } catch (e: Exception) {
                e.printStackTrace()
            }
            uiThread {
                if (isSucceed) {
                    try {

                        val data = commonResp?.data
                        val maleCount = data?.male
                        val femaleCount = data?.female
                        val totalCount = data?.memberTotal
                        val unknownCount = data?.sexUnknown
                        // Each count goes through kotDivideStr divided by 1 with 0 as the last
                        // argument, so only that helper's formatting changes it.
                        val maleCount_ = maleCount?.let {
                            kotDivideStr(it.toDouble(), 1.00, 0)
                        }
                        val femaleCount_ = femaleCount?.let {
                            kotDivideStr(it.toDouble(), 1.00, 0)
                        }
                        val unknownCount_ = unknownCount?.let {
                            kotDivideStr(it.toDouble(), 1.00, 0)
                        }
                        val totalCount_ = totalCount?.let {
                            kotDivideStr(it.toDouble(), 1.00, 0)
                        }

                        // A missing store count is shown as 0, while missing member counts fall
                        // back to "0" in the texts below.
                        val storeCount = data?.store?:0
                        val store_total = String.format(
                                getString(R.string.str_total_store_count),
                                kotDivideStr(storeCount.toDouble() ,1.00,0))
                        val maleCountTxt = String.format(
                                getString(R.string.str_total_person_male_count),
                                maleCount_ ?: "0"
                        )
                        val femaleCountTxt = String.format(
                                getString(R.string.str_total_person_female_count),
                                femaleCount_ ?: "0"
                        )
                        val unknownCountTxt = String.format(
                                getString(R.string.str_total_person_unknown_count),
                                unknownCount_ ?: "0"
                        )
                        val totalCountTxt = String.format(
                                getString(R.string.str_total_person_count),
                                totalCount_ ?: "0"
                        )
                        val magContent = StringBuilder()

                        magContent.append(totalCountTxt)
                        magContent.append("  ")
                        magContent.append(maleCountTxt)
                        magContent.append("  ")
                        magContent.append(femaleCountTxt)
                        // Total, male and female are always shown; the unknown-sex count is added
                        // only when its text is neither empty nor "0".
                        if (!TextUtils.isEmpty(unknownCount_) && unknownCount_!= "0"){
                            magContent.append("  ")
                            magContent.append(unknownCountTxt)
                        }

                        mToStoreInfoView?.setData(store_total, magContent.toString())
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }
        }
    }

    //根据key获取对应的value
    fun getKeyByValue(map: Map<String, String>, key: String): String {
        // Returns the value stored under key, or an empty string when the map has no such key;
        // rows use it to turn storeId into a store name.
        var mobj: String = ""
        for (i in map){
            if (key == i.key) {
                mobj = i.value
            }
        }

        return mobj
    }

    /**
     * Keeps the filter screen's selections for the next FilterStartEvent; it does not reload,
     * since the reload happens in onActivityResult.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onFilterSuccessEvent(event: FilterSuccessEvent) {
        storeSelectList = event.storeSelectList
        sexSelectIndex = event.sexIndex
        memberSelectPath = event.memberSelectPath
        memberSelectName = event.memberName
    }
    /**
     * Sets only the filters that are present, so an empty model asks for every member with no
     * condition.
     */
    internal fun makeQueryData(): MemberQueryModel {
        val model = MemberQueryModel()
        if (startTime != 0L) {
            model.startTime = "$startTime"
        }
        if (endTime != 0L) {
            model.endTime = "$endTime"
        }
        if (!TextUtils.isEmpty(shopId)) {
            model.storeIds = shopId.toString()
        }
        if (!TextUtils.isEmpty(vipSelectType)) {
            model.typeId = vipSelectType.toString()
        }
        if (!TextUtils.isEmpty(choose_sex)) {
            model.sex = choose_sex.toString()
        }
        return model
    }


    /**
     * Dropping the handler from MyApp stops later reload messages from reaching this destroyed
     * activity.
     */
    override fun onDestroy() {
        mainJob.cancel()
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
        super.onDestroy()
        if (MyApp.mContext.memberListHandler != null) {
            MyApp.mContext.memberListHandler = null
        }
    }

    /**
     * Draws rows straight from mMembersDatas; getCount reads its current size, so the activity
     * must notify after each change.
     */
    inner class MemberAdapter : BaseAdapter() {

        override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View? {
            var convertView = convertView
            var holder: ViewHolder
            // New rows are inflated once and their views cached in a ViewHolder stored as the tag;
            // recycled rows reuse it.
            if (convertView == null) {

                convertView =
                        LayoutInflater.from(this@MemberListActivity).inflate(
                                R.layout.item_ember_list,
                                null
                        )
                holder = ViewHolder()
                holder.iv_head = convertView!!.findViewById<View>(R.id.iv_head) as ImageView?
                holder.iv_member = convertView.findViewById<View>(R.id.iv_member) as ImageView?
                holder.tv_name = convertView.findViewById<View>(R.id.tv_name) as TextView?
                holder.tv_vip = convertView.findViewById<View>(R.id.tv_vip) as TextView?
                holder.tv_age = convertView.findViewById<View>(R.id.tv_age) as TextView?
                holder.iv_sex = convertView.findViewById<View>(R.id.iv_sex) as ImageView?
                holder.tv_time = convertView.findViewById<View>(R.id.tv_time) as TextView?
                holder.tv_tag = convertView.findViewById<View>(R.id.tv_Tag) as TagContainerLayout?
                holder.tv_phone = convertView.findViewById<View>(R.id.tv_phone) as TextView?
                holder.tv_address = convertView.findViewById<View>(R.id.tv_address) as TextView?
                convertView.tag = holder
            } else {
                holder = convertView.tag as ViewHolder
            }

            try {
                // Any exception while filling a row is caught below, which leaves the remaining
                // views in that row as they were.
                val mData = mMembersDatas[position]
                if (!TextUtils.isEmpty(mData.favIcon?.iconUrl)) {
                    commonImgLoad(holder.iv_head, mData.favIcon?.iconUrl, true)
                } else {
                    commonImgLoad(holder.iv_head, R.mipmap.defalut_p_icon, true)
                }
                holder.iv_member?.setImageResource(R.mipmap.member_vip_icon)
                holder.tv_name?.text = mData.memberCode
                holder.tv_vip?.text = mData.memberType?.name



                // Joins name and formatted age, e.g. name "Li" and age 30 give "Li" followed by
                // three spaces and the age text; either part may be left out.
                val buffer = StringBuffer()
                if (mData.name != null) {
                    buffer.append("${mData.name}")
                }
                if (mData.age != null) {
                    if (buffer.isNotEmpty()) {
                        buffer.append("   ")
                    }
                    val ageContent = String.format(
                            getString(R.string.str_num_of_age),
                            mData.age
                    )
                    buffer.append(ageContent)
                }

                holder.tv_age?.text = buffer.toString()
                holder.tv_phone?.text = mData.mobile

                // The match is case-sensitive; any other value, including null, hides the sex
                // icon.
                if (mData.sex.equals("MALE", false)) {
                    holder.iv_sex?.visibility = View.VISIBLE
                    holder.iv_sex?.setImageResource(R.mipmap.man_icon)
                } else if (mData.sex.equals("FEMALE", false)) {
                    holder.iv_sex?.visibility = View.VISIBLE
                    holder.iv_sex?.setImageResource(R.mipmap.woman_icon)
                } else {
                    holder.iv_sex?.visibility = View.GONE
                }
                val arrayData = ArrayList<String>()
                if (mData.tags != null && mData.tags!!.size > 0) {
                    val size = mData.tags!!.size
                    for (index in 0 until size) {
                        // Shows at most the first six tags.
                        if (index < 6) {
                            arrayData.add(mData.tags!![index].name!!)
                        }
                    }
                }
                holder.tv_tag?.tags = arrayData
                if (mData.nameMap != null){
                    holder.tv_address?.text =  getKeyByValue(mData.nameMap!!,mData.storeId!!)
                }else{
                    holder.tv_address?.text =  ""
                }
                if (mData.createdTime !== null) {
                    holder.tv_time?.text = getYearMonth(mData.createdTime!!)
                } else {
                    holder.tv_time?.text = ""
                }

                // Opens the photo viewer at index 0 with the avatar URL, or with an empty list
                // when there is none.
                holder.iv_head?.setOnClickListener {
                    val picArray = ArrayList<String>()
                    if (mData.favIcon != null && mData.favIcon?.iconUrl != null) {
                        picArray.add(mData.favIcon?.iconUrl!!)
                    }
                    val intent = Intent(this@MemberListActivity, PhotoViewActivity::class.java)
                    intent.putExtra("index", 0)
                    intent.putExtra("pics", picArray as Serializable)
                    this@MemberListActivity.startActivity(intent)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return convertView
        }

        /**
         * getItem returns the position and getItemId returns 0; clicks look rows up by position
         * instead.
         */
        override fun getItem(position: Int): Any? {
            return position
        }

        override fun getItemId(position: Int): Long {
            return 0
        }

        override fun getCount(): Int {
            return mMembersDatas.size
        }

        inner class ViewHolder {
            var iv_head: ImageView? = null
            var iv_member: ImageView? = null
            var iv_sex: ImageView? = null
            var tv_name: TextView? = null
            var tv_vip: TextView? = null
            var tv_age: TextView? = null
            var ll_user: LinearLayout? = null
            var tv_time: TextView? = null
            var tv_tag: TagContainerLayout? = null
            var tv_phone: TextView? = null
            var tv_address: TextView? = null
        }
    }

    /**
     * Message 101, which matches RESULT_EDIT, reloads the first page and the summary counts; other
     * messages are ignored.
     */
    @SuppressLint("HandlerLeak")
    var handler: Handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            when (msg.what) {
                101 -> {
                    pageNum = 0
                    getMemberListsData(pageNum)
                    getMemberTotalCount()
                }
            }
        }
    }

    companion object {
        /**
         * Request code used to match the filter screen's result in onActivityResult.
         */
        const val RESULT_CODE_FILTER: Int = 100
        const val RESULT_EDIT: Int = 101
    }

    var mContentView: NoContentManager? = null
    var mToStoreInfoView: ToStoreInfoView? = null
    /**
     * NORMAL unless initData switches it to ACCURATE for new app versions; it decides which
     * capabilities select the stores.
     */
    var authorityMode : AUTHORITY_MODE = AUTHORITY_MODE.NORMAL
}
