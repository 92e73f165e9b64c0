/*
 * Shows a paged, pull-to-refresh list of store visitors (`RegularModel` records) that can be
 * switched between member and non-member types and narrowed by a filter screen. Every trigger
 * (first start, radio switch, filter result, retry, pull-down, pull-up) sets the shared query
 * fields `pageNum`, `strs`, `startTime`, `endTime`, `shopId` and `to_Store_num` and then calls
 * `requestData`. `requestData` runs the Retrofit call off the main thread and then, on the UI
 * thread, merges the page into `mData`, which the adapter reads directly. The header view shows
 * the server's total count. Rows open a detail screen chosen by customer type.
 */
package com.norbetro.online.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ListView
import android.widget.RadioGroup
import android.widget.TextView

import com.handmark.pulltorefresh.library.PullToRefreshBase
import com.handmark.pulltorefresh.library.PullToRefreshListView
import com.norbetro.online.R
import com.norbetro.online.base.BaseActivity
import com.norbetro.online.base.DefaultAdapter
import com.norbetro.online.retrofit.RetrofitManager
import com.norbetro.online.retrofit.model.CommonResp
import com.norbetro.online.retrofit.model.PageListContainer
import com.norbetro.online.retrofit.model.member.RegularModel
import com.norbetro.online.upgrade.NoContentManager
import com.norbetro.online.util.commonImgLoad
import com.norbetro.online.util.getKeyByValue
import com.norbetro.online.util.koToast
import com.norbetro.online.view.ToStoreInfoView

import java.text.SimpleDateFormat
import java.util.Date

import kotlin.jvm.JvmStatic

import org.jetbrains.anko.doAsync
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.uiThread

class RegularListActivityBak : BaseActivity() {
    /**
     * Holds the same list instance that `initView` hands to `RegularAdapter`, so clearing or
     * appending here followed by `notifyDataSetChanged` is what refreshes the rows.
     */
    var mData: ArrayList<RegularModel> = ArrayList<RegularModel>()
    private lateinit var mAdapter: RegularAdapter
    /**
     * Zero-based index of the last page requested; pull-up increments it before asking, and
     * `requestData` rolls it back when that page comes back empty or fails.
     */
    var pageNum = 0

    var mToStoreInfoView: ToStoreInfoView? = null

    var mContentView: NoContentManager? = null //状态监听

    /**
     * Passed to `NoContentManager.setContentView`; it becomes 1 when a successful load leaves rows
     * and 3 when a failure has no server message.
     */
    var CONTENT_TYPE = 1
    /**
     * Reset to the current time together with `endTime` on every fresh query; it is not read
     * anywhere else in this class.
     */
    var Cachetime: Long = 0
    var startTime:Long = 0
    var endTime: Long = 0
    var shopId:String?=null
    var to_Store_num:String?=null
    /**
     * Customer types sent to `getRegularList`; the default pair matches the `rb_guest` choice, and
     * `rb_vip` replaces it with "MEMBER".
     */
    var strs: Array<String> = arrayOf("REGULAR", "NEW")

    companion object {
        // Used as the request code for the filter activity, so `onActivityResult` only accepts
        // results from that launch.
        val RESULT_CODE = 100
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_regular_list)
        // `endTime` starts at the current time, so the first query is bounded by now while
        // `startTime` stays 0 and is sent as null.
        Cachetime = System.currentTimeMillis()
        endTime = Cachetime
        initView()
        initListener()
        requestData(0)
    }

    private fun initView() {
        mContentView = NoContentManager(this)

        mToStoreInfoView = ToStoreInfoView(this)
        if (mToStoreInfoView != null)
            findViewById<PullToRefreshListView>(R.id.member_list).refreshableView.addHeaderView(mToStoreInfoView)
        // Assigned before the adapter is built so the adapter and `requestData` share this exact
        // list.
        mData = ArrayList<RegularModel>()
        mAdapter = RegularAdapter(this, mData)
        findViewById<PullToRefreshListView>(R.id.member_list).setAdapter(mAdapter)
    }


    private fun initListener() {
        findViewById<RadioGroup>(R.id.rg_to_store).setOnCheckedChangeListener { group, checkedId ->
            when (checkedId) {
                R.id.rb_vip -> {
                    // Switching type restarts at page 0 with the end time reset to now, while the
                    // filter's start time, shop and count stay in force.
                    Cachetime = System.currentTimeMillis()
                    endTime = Cachetime
                    strs = arrayOf("MEMBER")
                    pageNum = 0
                    requestData(pageNum)
                }

                R.id.rb_guest -> {
                    Cachetime = System.currentTimeMillis()
                    endTime = Cachetime
                    strs = arrayOf("REGULAR", "NEW")
                    pageNum = 0
                    requestData(pageNum)
                }
            }
        }
        findViewById<TextView>(R.id.filter_icon).setOnClickListener {
            val intent = Intent(this@RegularListActivityBak, ToStoreInformFilterActivity::class.java)
            intent.putExtra(ToStoreInformFilterActivity.TYPE,1)
            startActivityForResult(intent, RESULT_CODE)
        }
        findViewById<ImageView>(R.id.Iv_app_add).setOnClickListener {
            startActivity<CreateArchiveActivity>()
        }
        // Retry from the empty-state view reloads the first page with the current query unchanged.
        mContentView?.setOnclickListener(View.OnClickListener {
            pageNum = 0
            requestData(pageNum)
        })
        findViewById<PullToRefreshListView>(R.id.member_list).setOnItemClickListener { parent, view, position, id ->
            try {
                // the list has two header views before the first item
                val bean = mData[position - 2]
                // A click on a header row gives a negative index, and the resulting exception is
                // caught below, so such clicks do nothing.
                if (bean != null) {
                    // Members open `MemberDetailActivity` by `customerId` alone, while other types
                    // pass the whole bean to `RegularDetailActivity`.
                    if (bean.customerType == "MEMBER") {
                        val intent = Intent(this@RegularListActivityBak, MemberDetailActivity::class.java)
                        intent.putExtra("uuid", bean.customerId)
                        startActivity(intent)
                    } else {
                        val intent = Intent(this@RegularListActivityBak, RegularDetailActivity::class.java)
                        intent.putExtra("bean", bean)
                        startActivity(intent)

                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        // `BOTH` enables pull-down (reload page 0) and pull-up (next page) on the same list.
        findViewById<PullToRefreshListView>(R.id.member_list).mode = PullToRefreshBase.Mode.BOTH
        findViewById<PullToRefreshListView>(R.id.member_list).setOnRefreshListener(object : PullToRefreshBase.OnRefreshListener2<ListView> {
            override fun onPullDownToRefresh(refreshView: PullToRefreshBase<ListView>) {
                // Pull-down overwrites any end time chosen in the filter with the current time,
                // while `startTime`, `shopId` and `to_Store_num` are kept.
                Cachetime = System.currentTimeMillis()
                endTime = Cachetime
                pageNum = 0
                requestData(0)
            }

            override fun onPullUpToRefresh(refreshView: PullToRefreshBase<ListView>) {
                pageNum += 1
                requestData(pageNum)
            }
        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a successful result from the filter request applies; missing time extras become 0,
        // which `requestData` sends as null, so that bound is left unset.
        if (resultCode == Activity.RESULT_OK&&requestCode==RESULT_CODE){
            startTime = data?.getLongExtra("CHOOSE_TIME_START",0)?:0
            endTime = data?.getLongExtra("CHOOSE_TIME_END",0)?:0
            shopId = data?.getStringExtra("CHOOSE_SHOP_ID")
            to_Store_num=data?.getStringExtra("CHOOSE_NUM")
            pageNum = 0
            requestData(0)
        }

    }

    /**
     * Asks for 10 items of `page`; the network work runs in `doAsync`, and every list or view
     * change happens in `uiThread`.
     */
    private fun requestData(page: Int) {
        showWaitDialog()
        doAsync {
            var resp: CommonResp<PageListContainer<RegularModel>>? = null
            val regularList = RetrofitManager.retrofitService.getRegularList(to_Store_num,strs,null,shopId,
                    if (startTime==0.toLong()) null else startTime, if (endTime==0.toLong()) null else endTime,page,10)
            var isSucceed = false
            var respCode = 0
            try {
                val respResp = regularList.execute()
                // Any exception from `execute` or the transform leaves `isSucceed` false, so it is
                // handled as a failed load.
                resp = RetrofitManager.transFormer(respResp)
                isSucceed = resp?.isSucceed == true
            } catch (e: Exception) {
                e.printStackTrace()
            }
            uiThread {
                try {
                    cancelDialog()
                    if (isSucceed) {
                        // Page 0 replaces the list, and later pages append. A refresh therefore
                        // never duplicates rows already shown.
                        if (page == 0){
                            mData.clear()
                            mData.addAll(resp?.data?.content as ArrayList<RegularModel>)
                        } else {
                            val list = resp?.data?.content as ArrayList<RegularModel>
                            if (list.size == 0) {
                                // The rollback happens only if no newer request has moved
                                // `pageNum`: with `pageNum` 3 and an empty page 3, it returns to
                                // 2, so the next pull-up asks for page 3 again.
                                if (pageNum == page) pageNum -= 1
                                koToast(getString(R.string.no_more_data))
                            } else {
                                mData.addAll(list)
                            }
                        }
                        mAdapter.notifyDataSetChanged()
                        if (mData.size > 0) {
                            CONTENT_TYPE = 1
                        }
                        // Fills the header with the server's `totalElements`, not the number of
                        // rows loaded so far.
                        val str = String.format(getString(R.string.person_numbers_info, resp?.data?.metadata?.totalElements))
                        mToStoreInfoView?.setData(str, "")
                    } else {
                        // A failed later page undoes its increment in the same way; a failed page
                        // 0 leaves `pageNum` at 0.
                        if (page > 0 && pageNum == page) pageNum -= 1
                        var msg = resp?.errorDescription
                        // An absent, empty or literal "null" message is replaced by the generic
                        // failure text and marks the empty state with type 3 and code 1000.
                        if ("null" == msg || TextUtils.isEmpty(msg)) {
                            msg = resources.getString(R.string.toast_get_data_faild)
                            CONTENT_TYPE = 3
                            respCode = 1000
                        }
                        koToast(msg.toString())
                    }
                    mContentView?.setContentView(CONTENT_TYPE, respCode, mData.size, findViewById<PullToRefreshListView>(R.id.member_list))
                    // Runs after both success and failure so the pull indicator always stops.
                    findViewById<PullToRefreshListView>(R.id.member_list).onRefreshComplete()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }

    }

    /**
     * Formats in the device's default time zone as month-day hour:minute, with no year.
     */
    fun timeFormat(timeStamp: Long): String {
        val format = SimpleDateFormat("MM-dd HH:mm")
        val d = Date(timeStamp)
        return format.format(d)
    }

    inner class RegularAdapter(context: Context, list: List<RegularModel>) : DefaultAdapter<RegularModel>(context, list) {
        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            var convertView = convertView
            if (convertView != null) {
                convertView = convertView
            } else {
                convertView = LayoutInflater.from(context).inflate(R.layout.item_regular, parent, false)
            }
            // `convertView` is non-null at this point, because it is either reused or freshly
            // inflated.
            val holder = ViewHolder.getHolder(convertView!!)
            if (!TextUtils.isEmpty(list?.get(position)?.faceImgUrl)) {
                commonImgLoad(holder.iv_head, list?.get(position)?.faceImgUrl, true)
            } else {
                commonImgLoad(holder.iv_head, R.mipmap.defalut_p_icon, true)
            }
            val bean = list?.get(position)
            if (bean?.customerType!=null){
                // The member name is shown only for "MEMBER"; every other type shows the generic
                // intention-guest label.
                if (bean.customerType.equals("MEMBER")){
                    holder.tv_name.text = bean.name
                    holder.iv_member.setImageResource(R.mipmap.member_vip_icon)
                }else{
                    holder.tv_name.text = resources.getString(R.string.txt_intention_guest)
                    holder.iv_member.setImageResource(R.mipmap.member_re_icon)
                }
            }
            if (bean?.lastArrivedTime!=null){
                holder.tv_time.text = timeFormat(bean.lastArrivedTime!!)
            }
            // A missing `count` is displayed as 0.
            holder.tv_times.text = String.format(getString(R.string.times_info, bean?.count?:0))
            if (bean?.nameMap!=null&&bean.storeId!=null){
                // `nameMap` is searched in reverse: the displayed store name is the key whose
                // value equals `storeId`.
                holder.tv_address.text = bean.nameMap!!.getKeyByValue(bean.storeId!!)
            }
            holder.iv_head.setOnClickListener {
                // The photo viewer always gets index 0 and a list holding either the face URL or
                // nothing.
                val list = ArrayList<String>()
                if (bean?.faceImgUrl!=null) bean.faceImgUrl?.let { list.add(it) }
                val intent = Intent(this@RegularListActivityBak,PhotoViewActivity::class.java)
                intent.putExtra("index",0)
                intent.putExtra("pics",list)
                startActivity(intent)
            }
            return convertView
        }
    }

    class ViewHolder(convertView: View) {
        var iv_head: ImageView
        var tv_name: TextView
        var iv_member: ImageView
        var tv_time: TextView
        var tv_times: TextView
        var tv_address: TextView

        init {
            iv_head = convertView.findViewById(com.kunteng.eye.R.id.iv_head)
            tv_name = convertView.findViewById(com.kunteng.eye.R.id.tv_name)
            iv_member = convertView.findViewById(R.id.iv_member)
            tv_time = convertView.findViewById(com.kunteng.eye.R.id.tv_time)
            tv_times = convertView.findViewById(R.id.tv_times)
            tv_address = convertView.findViewById(com.kunteng.eye.R.id.tv_address)
        }

        companion object {

            @JvmStatic
            fun getHolder(convertView: View): ViewHolder {
                // Caches the holder in the view's tag, so the `findViewById` lookups run once per
                // inflated row rather than on every bind.
                var holder = convertView.tag
                if (holder == null || holder !is ViewHolder) {
                    holder = ViewHolder(convertView)
                    convertView.tag = holder
                }
                return holder
            }
        }
    }
}
