/*
 * Shows one registered customer's detail screen: a header with name and avatar, a paged list of
 * store-visit records, and actions to set, cancel or create an archive for the customer. The
 * customer comes from the launching intent, either as a home-screen extras object or as a
 * list-screen model, and mType picks which one the later calls read the customer id from. Setup
 * reads the intent, fills the header, starts the visit-record and customer-info loads, wires
 * listeners, then fetches the filter types. Visit records build up in mData page by page, while
 * visitpagenum tracks the last page asked for.
 */
package com.norbetro.online.activity

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ListView
import android.widget.TextView
import com.handmark.pulltorefresh.library.PullToRefreshBase
import com.uber.autodispose.AutoDispose
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider
import com.norbetro.online.R
import com.norbetro.online.base.BaseAppCompatActivity
import com.norbetro.online.data.DataManager
import com.norbetro.online.dialog.CommonWarningDialog
import com.norbetro.online.dialog.ListChooseDialog
import com.norbetro.online.event.RefreshCustomerListEvent
import com.norbetro.online.model.RegularVisitRecordModel
import com.norbetro.online.retrofit.RetrofitManager
import com.norbetro.online.retrofit.model.CommonResp
import com.norbetro.online.retrofit.model.NewsContentModel
import com.norbetro.online.retrofit.model.PageListContainer
import com.norbetro.online.retrofit.model.member.CustomerFilterTypeModel
import com.norbetro.online.retrofit.model.member.RegularModel
import com.norbetro.online.rx.CommonObserver
import com.norbetro.online.rx.ObservableThreadSwitch
import com.norbetro.online.util.NetWorkHelper
import com.norbetro.online.util.adapterInflate
import com.norbetro.online.util.commonImgLoad
import com.norbetro.online.util.koToast
import com.norbetro.online.util.longToFormedstr
import java.io.Serializable
import kotlinx.android.synthetic.main.activity_regular_detail.*
import org.greenrobot.eventbus.EventBus
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.uiThread

/**
 * 备案客户详情
 */
class RegularDetailActivity : BaseAppCompatActivity() {

    /**
     * Only set when mType is FROM_HOME; the record and info requests then take the customer id
     * from it and assert it is non-null.
     */
    var extras : NewsContentModel.ExtrasBean ?= null
    /**
     * Set from the intent for FROM_LIST. After getCustomerInfo succeeds it is replaced by the
     * server copy in either mode, so later filter and cancel calls use that copy's customerId.
     */
    private var mRegularModel : RegularModel?= null
    private var mType = 0
    lateinit var mAdapter : RecordsAdapter
    /**
     * Zero-based page index of the last visit-record page requested; pages hold 20 records.
     */
    var visitpagenum = 0

    /**
     * 是否是筛选状态的普通客户点开的
     */
    var isFilterType = false
    private var isMember = false
    /**
     * Backing list for RecordsAdapter; page 0 replaces it and later pages append to it.
     */
    var mData = mutableListOf<RegularVisitRecordModel>()

    /**
     * Filled by getCustomerFilters. Its order must match the names shown by the quick-filter
     * dialog, because the chosen position indexes back into this list.
     */
    private var filterTypeList = ArrayList<CustomerFilterTypeModel>()

    companion object {
        /** 来自首页 */
        const val FROM_HOME = 1
        /** 来自客户列表 */
        const val FROM_LIST = 2
        /** 来源类型的 Intent 键 */
        const val TYPE = "type"
    }

    /**
     * Order matters: initData must set mType and isFilterType before initView reads them, and
     * initView creates mAdapter before any load result can call notifyDataSetChanged on it.
     */
    override fun setUpViewAndData(savedInstanceState: Bundle?) {
        setContentView(R.layout.activity_regular_detail)
        initData()
        initView()
        initListener()
        getCustomerFilters()
    }

    private fun initData() {
        // Without the extra, the source falls back to 2, which equals FROM_LIST.
        mType = this.intent.getIntExtra(TYPE, 2)
        isFilterType = this.intent.getBooleanExtra("IS_FILTER",false)
    }

    private fun initView() {
        when(mType){
            FROM_HOME ->{

                // FROM_HOME callers must supply this extra; the cast is to a non-null type and
                // throws if it is missing.
                extras = this.intent.getSerializableExtra("extras")as NewsContentModel.ExtrasBean

                if(!TextUtils.isEmpty(extras?.nickName)){
                    tv_name.text = extras?.nickName
                }else{
                    tv_name.text = resources.getString(R.string.txt_intention_guest)
                }

                if(!TextUtils.isEmpty(extras?.avatar)){
                    commonImgLoad(iv_head, extras?.avatar, true)
                }else{
                    commonImgLoad(iv_head, R.mipmap.defalut_p_icon, true)
                }
            }
            FROM_LIST ->{
                // FROM_LIST callers must supply "bean"; the non-null cast throws if it is missing.
                mRegularModel = this.intent.getSerializableExtra("bean") as RegularModel
                if(!TextUtils.isEmpty(mRegularModel?.name)){
                    tv_name.text = mRegularModel?.name
                }else{
                    tv_name.text = resources.getString(R.string.txt_intention_guest)
                }

                // For a customer opened from the filtered list, the header shows the filter type
                // instead of the name. A successful getCustomerInfo later writes the server name
                // over it.
                if (isFilterType) {
                    tv_name.text = mRegularModel?.filterType
                }

                if(!TextUtils.isEmpty(mRegularModel?.faceImgUrl)){
                    commonImgLoad(iv_head, mRegularModel?.faceImgUrl, true)
                }else{
                    commonImgLoad(iv_head, R.mipmap.defalut_p_icon, true)
                }
            }
        }

        // The adapter must exist before the loads below, since their UI callbacks call
        // notifyDataSetChanged on mAdapter.
        mAdapter = RecordsAdapter()
        list_view.setAdapter(mAdapter)

        getVisitRecordData(visitpagenum)
        getCustomerInfo()

        refreshBottomView()

    }

    /**
     * 刷新底部控件 状态
     */
    private fun refreshBottomView(){
        // Only ever makes views visible and never hides them. With showRealPhoto on, a filtered
        // customer gets the cancel-filter button; otherwise the register-and-filter bar shows
        // unless isMember is true. It runs after setup and again after every visit-record
        // response.
        if (DataManager.getInstance().showRealPhoto){
            if (isFilterType){
                no_more_filter.visibility = View.VISIBLE
            }else{
                if (!isMember){
                    register_and_filter_lay.visibility = View.VISIBLE
                }
            }
        }
    }

    private fun initListener() {
        no_more_filter.setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                //确认是否移除?
                val warningDialog = CommonWarningDialog.Builder(this@RegularDetailActivity)
                        .setStrs(resources.getString(R.string.notify),
                                resources.getString(R.string.str_filter_warning_car),
                                resources.getString(R.string.btn_canel),
                                resources.getString(R.string.btn_confirm))
                        .setLis(object : CommonWarningDialog.CommonWarningClickListener{
                            override fun onRightClick() {
                                // A null model sends an empty customer id.
                                cancleFilter(mRegularModel?.customerId ?: "")
                            }

                            override fun onLeftClick() {}
                        })
                        .create()
                warningDialog.show()
            }
        })

        fast_filter_btn.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                //fast filter
                val dialog = ListChooseDialog(this@RegularDetailActivity)
                dialog.setTitleTxt(resources.getString(R.string.str_select_customer_filter_type))

                // Names are added in the same order as filterTypeList, so position 2 in the dialog
                // maps to filterTypeList[2]. If the types have not loaded yet, the dialog list is
                // empty.
                val list = ArrayList<String>()
                filterTypeList.forEach {
                    list.add(it.name ?: "")
                }

                dialog.setContentList(list)
                dialog.lis = object : ListChooseDialog.OnItemChooseListener {
                    override fun onItemChoose(position: Int) {
                        //拿bean
                        filterCustomer(mRegularModel?.customerId ?: "" , filterTypeList[position].uuid ?: "")
                    }
                }
                dialog.show()
            }
        })

        // Pull down reloads from page 0 and pull up asks for the next page.
        list_view.mode = PullToRefreshBase.Mode.BOTH

        list_view.setOnRefreshListener(object : PullToRefreshBase.OnRefreshListener2<ListView> {
            override fun onPullDownToRefresh(refreshView: PullToRefreshBase<ListView>) {
                visitpagenum = 0
                getVisitRecordData(visitpagenum)
            }

            override fun onPullUpToRefresh(refreshView: PullToRefreshBase<ListView>) {
                // The counter moves forward before the request; getVisitRecordData moves it back
                // if that page fails.
                visitpagenum += 1
                getVisitRecordData(visitpagenum)
            }
        })

        // Collects the avatar URL for the current source, which may leave the list empty, and
        // opens the photo viewer at index 0. Any exception is printed and the viewer is not
        // opened.
        iv_head?.setOnClickListener{
            try {
                val pics = ArrayList<String>()
                when(mType){
                    FROM_HOME ->{
                        extras?.avatar?.let { pics.add(it) }
                    }
                    FROM_LIST ->{
                        mRegularModel?.faceImgUrl?.let { pics.add(it) }
                    }
                }

                val intent = Intent(this, PhotoViewActivity::class.java)
                intent.putExtra("index", 0)
                intent.putExtra("pics", pics as Serializable)
                startActivity(intent)
            }catch (e:Exception){
                e.printStackTrace()
            }
        }
    }

    /**
     * 获取到店记录
     */
    private fun getVisitRecordData(page: Int){
        // The blocking call.execute() runs on the doAsync background thread, and only the uiThread
        // block touches views and mData. The URL ends with the customer id for the current mType,
        // which must not be null for that mode.
        doAsync {
            val call = RetrofitManager.retrofitService.getRegularVisitRecords(NetWorkHelper.httpBaseUrl
                    + "/webapp/customers/arrive/records/" + when(mType){
                FROM_HOME -> extras!!.customerId
                FROM_LIST -> mRegularModel!!.customerId
                else -> mRegularModel!!.customerId
            }, page, 20)

            var bean : CommonResp<PageListContainer<RegularVisitRecordModel>> ?= null
            var isSuccess = false

            // A network or parse exception leaves isSuccess false, so the UI block reports the
            // failure instead of crashing.
            try{
                val res = call.execute()
                bean = RetrofitManager.transFormer(res)
                isSuccess = bean!!.isSucceed()
            }catch (e:Exception){
                e.printStackTrace()
            }
            // Runs whether or not the request succeeded.
            DataManager.getInstance().refreshAvatarState()

            uiThread {
                if (isSuccess) {
                    // Page 0 (first load or pull-down) replaces the list. Later pages are
                    // appended, and an empty page only shows a no-more-data toast.
                    if (page == 0){
                        mData.clear()
                        (bean?.data?.content as? ArrayList<RegularVisitRecordModel>)?.let { mData.addAll(it) }
                    }else{
                        val newData = bean?.data?.content as ArrayList<RegularVisitRecordModel>
                        if (newData.size == 0){
                            koToast(getString(R.string.no_more_data))
                        }else{
                            mData.addAll(newData)
                        }
                    }
                    //刷新总次数
                    tv_visit_count.text = String.format(getString(R.string.times_info,bean?.data?.metadata?.totalElements))

                }else{
                    // Undoes the pull-up increment. For example, a pull-up from page 0 sets
                    // visitpagenum to 1; if page 1 fails it goes back to 0, so the next pull-up
                    // asks for page 1 again. The equality check leaves the counter alone if a
                    // pull-down has reset it meanwhile.
                    if (page > 0 && visitpagenum == page) {
                        visitpagenum = page - 1
                    }
                    val errorDes = bean?.errorDescription
                    // An error description that is empty or the literal text "null" is replaced by
                    // the generic load-failure message.
                    koToast(if ("null" == errorDes || TextUtils.isEmpty(errorDes))
                            getString(R.string.toast_get_data_faild) else errorDes.toString())
                }

                mAdapter.notifyDataSetChanged()
                // Ends the pull-to-refresh spinner on both success and failure.
                list_view.onRefreshComplete()
                refreshBottomView()
            }


        }
    }

    /**
     * 刷新客户信息
     */
    private fun getCustomerInfo(){
        // The wait dialog is closed in the UI block on both outcomes.
        showWaitDialog()

        doAsync {
            val call = RetrofitManager.retrofitService.getCustomerInfo(when(mType){
                FROM_HOME -> extras!!.customerId
                FROM_LIST -> mRegularModel!!.customerId
                else -> mRegularModel!!.customerId
            })

            var bean : CommonResp<RegularModel> ?= null
            var isSuccess = false

            try{
                val res = call.execute()
                 bean = RetrofitManager.transFormer(res)
                 isSuccess = bean!!.isSucceed()
            }catch (e:Exception){
                e.printStackTrace()
            }


            uiThread {
                cancleDialog()
                if (isSuccess) {

                    // Header is refreshed from the server record, overriding what initView set
                    // from the intent.
                    val reguModel = bean?.data as RegularModel

                    if(!TextUtils.isEmpty(reguModel.name)){
                        tv_name.text = reguModel.name
                    }else{
                        tv_name.text = resources.getString(R.string.txt_intention_guest)
                    }

                    if(!TextUtils.isEmpty(reguModel.faceImgUrl)){
                        commonImgLoad(iv_head, reguModel.faceImgUrl, true)
                    }else{
                        commonImgLoad(iv_head, R.mipmap.defalut_p_icon, true)
                    }

                    mRegularModel = reguModel

                }else{

                    val errorDes = bean?.errorDescription
                    koToast(if ("null" == errorDes || TextUtils.isEmpty(errorDes))
                            getString(R.string.toast_get_data_faild) else errorDes.toString())

                }

                // Also ends any pull-to-refresh spinner, since this request can finish after the
                // visit-record load.
                mAdapter.notifyDataSetChanged()
                list_view.onRefreshComplete()

            }

        }
    }

    /**
     * 创建档案
     */
    fun createArchive(view : View){


        // FROM_HOME passes the extras object under "bean"; FROM_LIST passes the current model
        // under "data" and does nothing if no model is loaded.
        when(mType){
            FROM_HOME ->{
                startActivity<CreateArchiveActivity>("from_data_type" to 2,
                        TYPE to FROM_HOME,
                        "bean" to extras!!
                )
            }
            FROM_LIST ->{
                mRegularModel?.let {
                    startActivity<CreateArchiveActivity>(
                            "from_data_type" to 2,
                            TYPE to FROM_LIST,
                            "data" to mRegularModel!!)
                }
            }
        }
    }

    /**
     * NEW and REGULAR share one label and MEMBER has another; a null or unknown type returns null,
     * which leaves the row label empty.
     */
    fun getNameByType(type: String?): String? {
        val map = HashMap<String, String>()
        map["NEW"] = getString(R.string.txt_intention_guest)
        map["REGULAR"] = getString(R.string.txt_intention_guest)
        map["MEMBER"] = getString(R.string.documented_customer_xml)
        return map[type ?: ""]
    }

    /**
     * Returns the value whose key equals the key argument (the last match if several), or an empty
     * string when none matches. For example, a map of {"s1" to "Store A"} with key "s1" gives
     * "Store A".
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
     * On success it closes this screen and posts RefreshCustomerListEvent so list screens can
     * reload. On error it only hides the dialog and logs, and the screen stays open.
     */
    private fun filterCustomer(cusId: String, filterTypeId: String) {
        showWaitDialog(false)
        RetrofitManager.retrofitService.filterCustomer(cusId, filterTypeId)
                .compose(ObservableThreadSwitch())
                .`as`(AutoDispose.autoDisposable<String>(AndroidLifecycleScopeProvider.from(this)))
                .subscribe(object : CommonObserver<String>() {
                    override fun onHandleSuccess(data: String) {
                        // The wait dialog is closed after finish(); both run on the same success
                        // callback.
                        finish()
                        EventBus.getDefault().post(RefreshCustomerListEvent())
                        cancleDialog()
                    }

                    override fun onError(error: Throwable) {
                        cancleDialog()
                        Log.i("--", "error  $error")
                    }
                })
    }

    /**
     * Closing the screen and posting the refresh event happen in onHandleComplete, while
     * onHandleSuccess is left empty. On error the screen stays open.
     */
    private fun cancleFilter(cusId: String) {
        showWaitDialog(false)
        RetrofitManager.retrofitService.cancleFilter(cusId)
                .compose(ObservableThreadSwitch())
                .`as`(AutoDispose.autoDisposable<String>(AndroidLifecycleScopeProvider.from(this)))
                .subscribe(object : CommonObserver<String>() {
                    override fun onHandleSuccess(data: String) {}

                    override fun onError(error: Throwable) {
                        cancleDialog()
                        Log.i("--", "error  $error")
                    }

                    override fun onHandleComplete() {
                        cancleDialog()
                        finish()
                        EventBus.getDefault().post(RefreshCustomerListEvent())
                    }
                })
    }

    /**
     * Replaces filterTypeList with the server's list; errors are ignored, so the list keeps its
     * previous contents, which is empty if no load has succeeded.
     */
    private fun getCustomerFilters() {
        RetrofitManager.retrofitService.customerFilterTypes
                .compose(ObservableThreadSwitch())
                .`as`(AutoDispose.autoDisposable<List<CustomerFilterTypeModel>>(AndroidLifecycleScopeProvider.from(this)))
                .subscribe(object : CommonObserver<List<CustomerFilterTypeModel>>() {
                    override fun onHandleSuccess(data: List<CustomerFilterTypeModel>) {
                        filterTypeList.clear()
                        filterTypeList.addAll(data)
                    }

                    override fun onError(error: Throwable) {

                    }
                })
    }

    /**
     * Reads rows straight from mData, so mData must only change on the UI thread before
     * notifyDataSetChanged.
     */
    inner class RecordsAdapter : BaseAdapter() {
        override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
            var convertView = convertView
            val holder: ViewHolder
            // Inflates and caches the row's views in a ViewHolder tag the first time; recycled
            // rows reuse the cached holder.
            if (convertView == null) {
                convertView = parent!!.adapterInflate(R.layout.item_visit_record)
                holder = ViewHolder()
                holder.tv_time = convertView!!.findViewById(R.id.tv_time)
                holder.tv_content = convertView.findViewById(R.id.tv_content)
                holder.view_1 = convertView.findViewById(R.id.view_1)
                holder.view_2 = convertView.findViewById(R.id.view_2)
                holder.cus_type = convertView.findViewById(R.id.tv_round)
                convertView.setTag(holder)
            } else {
                holder = convertView.getTag() as ViewHolder
            }
            try {
                // view_1 is hidden on the first row and view_2 on the last, so with one record
                // both are hidden.
                if (position == 0) {
                    holder.view_1?.visibility = View.INVISIBLE
                } else {
                    holder.view_1?.visibility = View.VISIBLE
                }
                if (position == mData.size - 1) {
                    holder.view_2?.visibility = View.INVISIBLE
                } else {
                    holder.view_2?.visibility = View.VISIBLE
                }
                // Customer type label, formatted visit time, and the store name found in the
                // record's nameMap by storeId.
                holder.cus_type?.text = getNameByType(mData[position].customerType)

                holder.tv_time?.text = longToFormedstr(mData[position].time!!)

                holder.tv_content?.text = getKeyByValue(mData[position].nameMap!!, mData[position].storeId!!)

            } catch (e: Exception) {
                e.printStackTrace()
            }

            return convertView!!
        }

        /**
         * Returns the position itself rather than the record, and getItemId returns 0 for every
         * row.
         */
        override fun getItem(position: Int): Any {
            return position
        }

        override fun getItemId(position: Int): Long {
            return 0
        }

        override fun getCount(): Int {
            return mData.size
        }


        inner class ViewHolder {
            var tv_time: TextView? = null
            var tv_content: TextView? = null
            var view_1: View? = null
            var view_2: View? = null
            var cus_type: TextView? = null
        }
    }

}
