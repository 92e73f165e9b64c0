/*
 * Shows one customer's profile and visit history, and lets staff filter, mark, unfilter or
 * register that customer. setUpViewAndData reads the customer id, then getCustomerDetail loads the
 * profile on a background thread. Only when that succeeds, the UI thread builds the header and
 * list, rereads the extras, wires the buttons, and starts loading visit records and filter types.
 * Visit records arrive in pages of 10 and are kept in mRegularDetailsModels, which RecordsAdapter
 * reads directly below a ToStoreRecordView header that shows the total count. Each filter action
 * that succeeds closes the screen and posts RefreshCustomerListEvent, and the register flow closes
 * it when the launched screen returns RESULT_OK.
 */
package com.norbetro.online.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView

import com.handmark.pulltorefresh.library.PullToRefreshBase
import com.uber.autodispose.AutoDispose
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider
import com.norbetro.online.R
import com.norbetro.online.activity.newactivity.ToStoreInformRegisterActivity
import com.norbetro.online.base.BaseFragmentActivity
import com.norbetro.online.data.DataManager
import com.norbetro.online.event.RefreshCustomerListEvent
import com.norbetro.online.retrofit.RetrofitManager
import com.norbetro.online.retrofit.model.CommonResp
import com.norbetro.online.retrofit.model.PageListContainer
import com.norbetro.online.retrofit.model.member.CustomerFilterTypeModel
import com.norbetro.online.retrofit.model.member.RegularDetailsModel
import com.norbetro.online.retrofit.model.member.ToStoreModel
import com.norbetro.online.dialog.CommonWarningDialog
import com.norbetro.online.dialog.ListChooseDialog
import com.norbetro.online.rx.CommonObserver
import com.norbetro.online.rx.ObservableThreadSwitch
import com.norbetro.online.util.SPHelper
import com.norbetro.online.util.adapterInflate
import com.norbetro.online.util.commonImgLoad
import com.norbetro.online.util.findStrByResId
import com.norbetro.online.util.koToast
import com.norbetro.online.util.longToFormedstr
import com.norbetro.online.util.setGone
import com.norbetro.online.util.authority.AuthorityHelper
import com.norbetro.online.util.authority.AuthorityTypes
import com.norbetro.online.view.ToStoreRecordView

import java.util.ArrayList

import kotlinx.android.synthetic.main.activity_returncustomer.*

import org.greenrobot.eventbus.EventBus
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread

class ReturnCustomerInfoActivity : BaseFragmentActivity() {
    var strs: List<String> = arrayListOf()
    /**
     * Zero-based page index: pull-down sets it to 0 and pull-up increments it before the page is
     * requested.
     */
    var pageNum: Int = 0
    /**
     * Written on the doAsync background thread in getCustomerDetail and read afterwards on the UI
     * thread by initView and the click listeners.
     */
    var customerbean: ToStoreModel? = null
    private var customerId: String? = null
    var faceImgUrl: String? = null
    /**
     * Backing list for RecordsAdapter: page 0 replaces it, later pages are appended to it.
     */
    var mRegularDetailsModels: ArrayList<RegularDetailsModel> = arrayListOf()
    var mRecordsAdapter: RecordsAdapter? = null
    var mToStoreInfoView: ToStoreRecordView? = null
    private var filterType: String? = null
    /**
     * Becomes true only when the loaded customer's customerType is "EXCLUDE", and nothing in this
     * class sets it back to false.
     */
    var isFilterType: Boolean = false
    private var isMember: Boolean = false
    /**
     * Filled by getCustomerFilters; the quick-filter dialog turns a chosen position back into an
     * entry of this list, so both must keep the same order.
     */
    private var filterTypeList: ArrayList<CustomerFilterTypeModel> = arrayListOf()

    /**
     * initData must run before getCustomerDetail, because the detail request uses the customerId
     * it reads from the intent.
     */
    override fun setUpViewAndData(savedInstanceState: Bundle?) {
        setContentView(R.layout.activity_returncustomer)
        initData()
        getCustomerDetail()
    }

    private fun getCustomerDetail() {
        doAsync {
            val call = RetrofitManager.getRetrofitService().getCustomerDetailById(customerId)
            // Starts as an empty response rather than null, so the UI block can still read
            // isSucceed when execute or transFormer throws.
            var resp = CommonResp<ToStoreModel>()
            try {
                val response = call.execute()
                resp = RetrofitManager.transFormer(response)
                customerbean = resp.data
                // Set here, before initView and the second initData run, because both branch on
                // this flag.
                if (customerbean?.customerType == "EXCLUDE") {
                    isFilterType = true
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
            // Runs on the background thread whether the request succeeded or not.
            DataManager.getInstance().refreshAvatarState()
            uiThread {
                // On failure none of the views, listeners or follow-up requests are set up, so the
                // screen keeps only its bare layout.
                if (resp.isSucceed) {
                    initView()
                    // This second pass is the only one that can read Filter_TYPE, since
                    // isFilterType is still false during the first call from setUpViewAndData.
                    initData()
                    initListener()
                    getRegularData(pageNum)
                    getCustomerFilters()
                }
            }
        }
    }

    /**
     * Reads CUSTOMER_ID on every call, but reads Filter_TYPE only once isFilterType is already
     * true.
     */
    private fun initData() {
        customerId = intent.getStringExtra("CUSTOMER_ID")
        if (isFilterType) {
            try {
                filterType = intent.getStringExtra("Filter_TYPE")
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Called once, after a successful detail load; calling it again would add a second header view
     * and replace the adapter.
     */
    private fun initView() {
        faceImgUrl = customerbean?.faceImgUrl
        mToStoreInfoView = ToStoreRecordView(this@ReturnCustomerInfoActivity)
        to_records_list.refreshableView.addHeaderView(mToStoreInfoView)
        mRecordsAdapter = RecordsAdapter()
        to_records_list.setAdapter(mRecordsAdapter)
        mRecordsAdapter?.notifyDataSetChanged()
        // Both directions end up in getRegularData: pulling down reloads page 0 and pulling up
        // requests the next page.
        to_records_list.mode = PullToRefreshBase.Mode.BOTH
        to_records_list.setOnRefreshListener(object : PullToRefreshBase.OnRefreshListener2<ListView> {
            override fun onPullDownToRefresh(refreshView: PullToRefreshBase<ListView>?) {
                //刷新
                pageNum = 0
                getRegularData(pageNum)
            }

            override fun onPullUpToRefresh(refreshView: PullToRefreshBase<ListView>?) {
                //加载更多
                pageNum++
                getRegularData(pageNum)
            }
        })
        // With real photos enabled, an excluded customer sees only the unfilter action, while any
        // other customer sees the register-and-filter row unless isMember is set.
        if (DataManager.getInstance().showRealPhoto) {
            if (isFilterType) {
                no_more_filter.visibility = View.VISIBLE
            } else {
                if (!isMember)
                    register_and_filter_lay.visibility = View.VISIBLE
            }

        }
        val isMark = AuthorityHelper.checkAuthority(AuthorityTypes.member_manager)
        register_btn.setGone(isMark)
        commonImgLoad(iv_head, faceImgUrl, true)
        // An excluded customer shows the server's filterType text, a customer of type "NEW" shows
        // the new label, and every other type shows the returned label.
        if (isFilterType) {
            tv_round.text = customerbean?.filterType

        } else {
            if (customerbean?.customerType == "NEW") {
                tv_round.text = resources.getString(R.string.txt_news)
            } else {
                tv_round.text = resources.getString(R.string.txt_returned)
            }
        }
        // For a customer without a memberId, the stored black-list type id is compared with
        // excludeTypeId, and a null excludeTypeId becomes "--" first. A match shows the black
        // icon, relabels the unfilter button and hides the mark-black button.
        if (TextUtils.isEmpty(customerbean?.memberId)) {
            val blackId = SPHelper.getStringValue("YDBLACKTYPEID") ?: ""
            val marks: String = customerbean?.excludeTypeId ?: "--"
            if (blackId == marks) {
                iv_vip_indicate.setImageResource(R.mipmap.people_black)
                no_more_filter.text = getString(R.string.str_cancel_mark)
                mark_black_btn.visibility = View.GONE
            } else {
                no_more_filter.text = getString(R.string.str_cancel_filter)
                iv_vip_indicate.setImageResource(R.mipmap.member_re_icon)
            }
        } else {
            iv_vip_indicate.setImageResource(R.mipmap.member_vip_icon)
        }
    }

    private fun initListener() {
        // Confirming with the right button calls cancleFilter; the left button has no action of
        // its own.
        no_more_filter.setOnClickListener {
            CommonWarningDialog.Builder(this@ReturnCustomerInfoActivity)
                    .setStrs(resources.getString(R.string.notify),
                            resources.getString(R.string.str_filter_warning),
                            resources.getString(R.string.btn_canel),
                            resources.getString(R.string.btn_confirm))
                    .setLis(object : CommonWarningDialog.CommonWarningClickListener {
                        override fun onLeftClick() {
                        }

                        override fun onRightClick() {
                            cancleFilter(customerId ?: "")
                        }

                    }).create().show()
        }
        // Null names become empty strings, not dropped entries, so a dialog position always
        // indexes the matching entry of filterTypeList. The list is empty until getCustomerFilters
        // has returned.
        fast_filter_btn.setOnClickListener {
            val listDialog = ListChooseDialog(this@ReturnCustomerInfoActivity)
            listDialog.setTitleTxt(resources.getString(R.string.str_select_customer_filter_type))
            val list = arrayListOf<String>()
            for (dd in filterTypeList) {
                list.add(dd.name ?: "")
            }
            listDialog.setContentList(list)
            listDialog.lis = object : ListChooseDialog.OnItemChooseListener {
                override fun onItemChoose(position: Int) {
                    filterCustomer(customerId ?: "", filterTypeList[position].uuid ?: "")
                }

            }
            listDialog.show()
        }
        register_btn.setOnClickListener {
            // Registration opens only when the customer has no member-detail id; otherwise a toast
            // says the customer is already registered.
            val mId = customerbean?.customerMemberDetails?.id
            if (TextUtils.isEmpty(mId)) {
                val mIntent = Intent(this@ReturnCustomerInfoActivity, ToStoreInformRegisterActivity::class.java)
                mIntent.putExtra("customerbean", customerbean)
                mIntent.putExtra("CHOOSE_TYPE", 10)
                startActivityForResult(mIntent, CODE_RESULT)
            } else {
                koToast(findStrByResId(R.string.vip_registered))
            }
        }

        mark_black_btn.setOnClickListener {
            CommonWarningDialog.Builder(this@ReturnCustomerInfoActivity)
                    .setStrs(resources.getString(R.string.notify),
                            resources.getString(R.string.str_mark_black_info),
                            resources.getString(R.string.btn_canel),
                            resources.getString(R.string.btn_confirm))
                    .setLis(object : CommonWarningDialog.CommonWarningClickListener {
                        override fun onLeftClick() {
                        }

                        override fun onRightClick() {
                            // The black-list type comes from stored preferences; when it is empty,
                            // confirming sends no request and the screen stays open.
                            val blackId = SPHelper.getStringValue("YDBLACKTYPEID") ?: ""
                            if (blackId.isNotEmpty()) {
                                filterCustomer(customerId ?: "", blackId)
                            }
                        }

                    }).create().show()
        }
        iv_head.setOnClickListener {
            try {
                // The photo viewer gets a list with at most one URL, and an empty list when the
                // customer has no face image.
                val pics = arrayListOf<String>()
                customerbean?.faceImgUrl?.let { pics.add(it) }
                val intent = Intent(this@ReturnCustomerInfoActivity, PhotoViewActivity::class.java)
                intent.putExtra("index", 0)
                intent.putExtra("pics", pics)
                startActivity(intent)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Loads the choices for the quick-filter dialog; errors are ignored, so filterTypeList keeps
     * whatever it held before.
     */
    private fun getCustomerFilters() {
        RetrofitManager.getRetrofitService().getCustomerFilterTypes()
                .compose(ObservableThreadSwitch())
                .`as`(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
                .subscribe(object : CommonObserver<List<CustomerFilterTypeModel>>() {
                    override fun onError(error: Throwable) {
                    }

                    override fun onHandleSuccess(data: List<CustomerFilterTypeModel>) {
                        filterTypeList.clear()
                        filterTypeList.addAll(data)
                    }
                })
    }

    /**
     * Shows a wait dialog during the request. On success it closes the screen and posts the
     * list-refresh event; on error it only hides the dialog and logs, leaving the screen open.
     */
    private fun filterCustomer(cusId: String, filterTypeId: String) {
        showWaitDialog(false)
        RetrofitManager.getRetrofitService().filterCustomer(cusId, filterTypeId)
                .compose(ObservableThreadSwitch())
                .`as`(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
                .subscribe(object : CommonObserver<String>() {
                    override fun onHandleSuccess(data: String) {
                        finish()
                        EventBus.getDefault().post(RefreshCustomerListEvent())
                        cancleDialog()

                    }

                    override fun onError(error: Throwable) {
                        cancleDialog()
                        Log.i("--", "error  ${error.toString()}")
                    }
                })
    }

    /**
     * Unlike filterCustomer, the closing work runs in onHandleComplete rather than
     * onHandleSuccess, and onError only hides the wait dialog.
     */
    private fun cancleFilter(cusId: String) {
        showWaitDialog(false)
        RetrofitManager.getRetrofitService().cancleFilter(cusId)
                .compose(ObservableThreadSwitch())
                .`as`(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
                .subscribe(object : CommonObserver<String>() {
                    override fun onHandleSuccess(data: String) {}

                    override fun onError(error: Throwable) {
                        cancleDialog()
                        Log.i("--", "error  ${error.toString()}")
                    }

                    override fun onHandleComplete() {
                        cancleDialog()
                        finish()
                        EventBus.getDefault().post(RefreshCustomerListEvent())
                    }
                })
    }

    /**
     * Requests page mPageNum with a page size of 10 on a background thread, then updates the
     * header total, the list and the refresh indicator on the UI thread.
     */
    private fun getRegularData(mPageNum: Int) {
        doAsync {
            val call = RetrofitManager.getRetrofitService().getRegularReCordsData(customerId, mPageNum, 10)
            var resp: CommonResp<PageListContainer<RegularDetailsModel>>? = null
            var isSucceed = false
            try {
                val response = call.execute()
                resp = RetrofitManager.transFormer(response)
                isSucceed = resp.isSucceed
            } catch (e: Exception) {
                e.printStackTrace()
            }
            uiThread {
                if (isSucceed) {
                    // The header text is sum_times_info formatted with the server's totalElements
                    // for the whole history, not just the loaded page.
                    mToStoreInfoView?.setData(String.format(getString(R.string.sum_times_info), resp?.data?.metadata?.totalElements.toString()))
                    // For example, pulling up twice after the first load requests pages 1 and 2
                    // and appends each one. An empty later page shows the no-more-data toast, but
                    // pageNum keeps its advanced value.
                    if (mPageNum == 0) {
                        mRegularDetailsModels = resp?.data?.content as ArrayList<RegularDetailsModel>
                    } else {
                        val mDatas = resp?.data?.content as ArrayList<RegularDetailsModel>
                        if (mDatas.size == 0) {
                            koToast(resources.getString(R.string.no_more_data))
                        }
                        mRegularDetailsModels.addAll(mDatas)
                    }
                    mRecordsAdapter!!.notifyDataSetChanged()
                } else {
                    val errorDes: String? = resp?.errorDescription
                    // An errorDescription that is empty, null or the literal text "null" is
                    // replaced by the generic load-failure string.
                    val errerRes =  if (errorDes == "null" || TextUtils.isEmpty(errorDes)) {
                        resources.getString(R.string.toast_get_data_faild)
                    }else{
                        errorDes
                    }
                    koToast("$errerRes")
                }
                // Runs in both branches, so the pull-to-refresh indicator always stops.
                to_records_list.onRefreshComplete()
            }
        }
    }

    /**
     * Scans every entry and returns the value whose key equals key, or "" when none matches. For
     * example, a map of {"s1" to "Store A"} with key "s1" gives "Store A".
     */
    fun getKeyByValue(map: Map<String, String>, key: String): String {
        var value: String = ""
        map.forEach { (m_key, m_value) ->
            if (key == m_key) {
                value = m_value
            }
        }
        return value
    }

    /**
     * Only the registration request started with CODE_RESULT and ending in RESULT_OK closes this
     * screen.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK && requestCode == CODE_RESULT) {
            finish()
        }
    }

    /**
     * Has no copy of its own: the count and the rows come straight from mRegularDetailsModels, so
     * every change to that list must be followed by notifyDataSetChanged. getItem returns the
     * position itself and every item id is 0.
     */
    inner class RecordsAdapter : BaseAdapter() {
        override fun getItem(position: Int): Any {
            return position
        }

        override fun getItemId(position: Int): Long {
            return 0
        }

        override fun getCount(): Int {
            return mRegularDetailsModels.size
        }

        override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View? {
            var mHolder: ViewHolder?
            val view: View
            // A new row is inflated and its views are stored in a ViewHolder tag; a recycled row
            // reuses the tag, so each field set below must be set on every call.
            if (convertView == null) {
                mHolder = ViewHolder()
                view = parent!!.adapterInflate(R.layout.item_records)
                mHolder.iv_start_dot = view.findViewById(R.id.iv_start_dot)
                mHolder.iv_end_dot = view.findViewById(R.id.iv_end_dot)
                mHolder.tv_round = view.findViewById(com.kunteng.eye.R.id.tv_round)
                mHolder.tv_time = view.findViewById(com.kunteng.eye.R.id.tv_time)
                mHolder.tv_content = view.findViewById(com.kunteng.eye.R.id.tv_content)
                view.tag = mHolder
            } else {
                view = convertView!!
                mHolder = view.tag as ViewHolder
            }
            try {
                val mDate = mRegularDetailsModels[position]

                // Same rule as the header label: "NEW" gives the new label and every other type
                // gives the returned label.
                mHolder!!.tv_round?.let {
                    if (mDate.customerType == "NEW") {
                        it.text = resources.getString(R.string.txt_news)
                    } else {
                        it.text = resources.getString(R.string.txt_returned)
                    }
                }
                mHolder!!.tv_content?.let {
                    // The store name is looked up in the record's own nameMap by arrivedStoreId. A
                    // null map or id throws inside the try, which skips the rest of this row's
                    // updates.
                    it.text = getKeyByValue(mDate.nameMap!!, mDate.arrivedStoreId!!)
                }

                mDate.time?.let {
                    mHolder!!.tv_time?.text = it.longToFormedstr()
                }

                // only the last record keeps its end dot; recycled rows must get it back
                if (position != mRegularDetailsModels!!.size - 1) {
                    mHolder!!.iv_end_dot?.visibility = View.GONE
                } else {
                    mHolder!!.iv_end_dot?.visibility = View.VISIBLE
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }

            return view
        }

        /**
         * Caches the row's child views so a recycled row needs no findViewById calls.
         */
        inner class ViewHolder {
            var iv_start_dot: ImageView? = null
            var iv_end_dot: ImageView? = null
            var tv_round: TextView? = null
            var tv_content: TextView? = null
            var tv_time: TextView? = null
        }
    }

    companion object {
        /**
         * Request code used both when starting the registration screen and when checking its
         * result in onActivityResult.
         */
        val CODE_RESULT = 100

    }
}
