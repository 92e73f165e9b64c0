/*
 * Shows one member's detail screen. It loads the profile, the visit records, the buy records and
 * the purchase totals with synchronous Retrofit calls inside anko doAsync, then fills the views in
 * uiThread. A radio group swaps a single list between RecordsAdapter and BuyRecordsAdapter, and
 * Switchtype decides which tab a pull-to-refresh reloads. Each tab keeps its own zero-based page
 * counter: page 0 replaces the backing list, later pages append to it, and a failed page rolls the
 * counter back. The edit button opens ToStoreInformRegisterActivity for a result, and a RESULT_OK
 * reply reloads the profile.
 */
package com.norbetro.online.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.ScrollView
import android.widget.TextView
import com.handmark.pulltorefresh.library.PullToRefreshBase
import com.norbetro.online.R
import com.norbetro.online.activity.newactivity.ToStoreInformRegisterActivity
import com.norbetro.online.base.BaseFragmentActivity
import com.norbetro.online.retrofit.RetrofitManager
import com.norbetro.online.retrofit.model.CommonResp
import com.norbetro.online.retrofit.model.PageListContainer
import com.norbetro.online.retrofit.model.member.BuyRecordModel
import com.norbetro.online.retrofit.model.member.BuyRecordTotalModel
import com.norbetro.online.retrofit.model.member.CustomerMemberModel
import com.norbetro.online.retrofit.model.member.GoodsRecords
import com.norbetro.online.retrofit.model.member.RegularDetailsModel
import com.norbetro.online.util.adapterInflate
import com.norbetro.online.util.commonImgLoad
import com.norbetro.online.util.getKeyByValue
import com.norbetro.online.util.getYearMonth
import com.norbetro.online.util.koToast
import com.norbetro.online.util.longToFormedstr
import com.norbetro.online.util.setGone
import com.norbetro.online.util.authority.AuthorityHelper
import com.norbetro.online.util.authority.AuthorityTypes
import com.norbetro.online.view.ToStoreInfoView
import com.norbetro.online.widget.NoneScrollListView
import java.io.Serializable
import kotlinx.android.synthetic.main.activity_memberdetails1.*
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread

/**
 * The starting intent must carry KEY_CUSTOMER_ID, because all four requests send customerId as
 * their only member key.
 */
class MemberCommonDetailActivity : BaseFragmentActivity() {

    /**
     * Read from the intent extra, then overwritten in setData with the id the server returns, so
     * later requests use the server's id; it stays null when the extra is absent.
     */
    var customerId: String? = null
    /**
     * Null until getVipDetail first succeeds; it is also what the edit screen receives, so tapping
     * edit before the profile loads sends null.
     */
    private var customerInfo: CustomerMemberModel? = null
    /**
     * Filled only by the single getBuyRecordTotalData call made from initData; read each time a
     * buy page arrives to build the header text.
     */
    var mBuyRecordTotalModel: BuyRecordTotalModel? = null
    /**
     * Added as the list header in initView; it shows the summary line for whichever tab last
     * loaded a page.
     */
    var mToStoreInfoView : ToStoreInfoView? = null
    var strs: List<String> = ArrayList()
    /**
     * Page 0 swaps this reference for the response's own content list; later pages append to it;
     * RecordsAdapter reads the field at draw time, so a swapped reference is picked up on the next
     * notifyDataSetChanged.
     */
    var mRegularDetailsModels: ArrayList<RegularDetailsModel> = ArrayList()
    /**
     * Same replace-or-append rule as mRegularDetailsModels, for the buy tab and BuyRecordsAdapter.
     */
    var mBuyRecordModels: ArrayList<BuyRecordModel> = ArrayList()
    var mBuyRecordsAdapter : BuyRecordsAdapter? = null
    var mRecordsAdapter : RecordsAdapter? = null

    //1是到店记录 2是购买记录(默认是到店记录)
    var Switchtype = VISIT_RECORD
    /**
     * Tab switch and pull-down reset these counters to 0, pull-up increments before requesting,
     * and a failed request decrements them again.
     */
    var visitPageNum = 0
    var buyPageNum = 0

    /**
     * KEY_CUSTOMER_ID is the intent extra key, RESULT_EDIT_CODE is the request code matched in
     * onActivityResult, and VISIT_RECORD and BUY_RECORDS are the two values Switchtype takes.
     */
    companion object {
        @JvmStatic
        val KEY_CUSTOMER_ID = "customer_id"
        const val RESULT_EDIT_CODE = 100
        const val VISIT_RECORD = 1
        const val BUY_RECORDS = 2
    }

    /**
     * The layout has to be set first, because initView and initListener reach the synthetic views;
     * initData then starts the requests once adapters and listeners exist.
     */
    override fun setUpViewAndData(savedInstanceState: Bundle?) {
        setContentView(R.layout.activity_memberdetails1)
        customerId = intent.getStringExtra(KEY_CUSTOMER_ID)
        initView()
        initListener()
        initData()
    }

    private fun initData() {

        // The three requests run independently, so their completion order is not fixed; each one
        // calls onRefreshComplete when it finishes.
        getVipDetail()
        getRegularData(visitPageNum)
        getBuyRecordTotalData()
    }

    private fun setData() {
        if (customerInfo != null) {
            // Any exception in this block skips every field after the one that failed, so later
            // fields keep their earlier text.
            try {
                // Later page and total requests go out with this server id rather than the intent
                // value.
                customerId = customerInfo?.id
                if (customerInfo?.favIcon?.iconUrl != null) {
                    commonImgLoad(iv_head, customerInfo?.favIcon?.iconUrl, true)
                } else {
                    commonImgLoad(iv_head, R.mipmap.defalut_p_icon, true)
                }

                if (customerInfo?.memberCode != null) {
                    tv_name.text = customerInfo?.memberCode
                }

                if (!TextUtils.isEmpty(customerInfo?.memberType?.name)) {
                    tv_vip.text = customerInfo?.memberType?.name
                } else {
                    tv_vip.text = ""
                }

                // Builds the age line from the name, then three spaces and the str_num_of_age
                // text; for example age 30 appends the str_num_of_age text for 30 after the name;
                // the "--" fallback never applies because age was checked for null just above.
                val buffer = StringBuffer()
                if (customerInfo?.name != null) {
                    buffer.append(customerInfo?.name)
                }
                if (customerInfo?.age != null) {
                    buffer.append("   ")
                    val s = String.format(getString(R.string.str_num_of_age, customerInfo?.age ?: "--"))
                    buffer.append(s)
                }
                tv_age.text = buffer.toString()

                // The String? equals extension returns false for a null sex, so a missing value
                // falls through to the branch that hides the icon.
                if (customerInfo?.sex.equals("MALE")) {
                    iv_sex.visibility = View.VISIBLE
                    iv_sex?.setImageResource(R.mipmap.man_icon)
                } else if (customerInfo?.sex.equals("FEMALE")) {
                    iv_sex.visibility = View.VISIBLE
                    iv_sex?.setImageResource(R.mipmap.woman_icon)
                } else {
                    iv_sex.visibility = View.GONE
                }
                tv_phone.text = customerInfo?.mobile

                //会员标签
                val strs = ArrayList<String>()
                val tags = customerInfo?.tags
                if (tags != null) {
                    if (tags.size > 0) {
                        for (memberTagModel in tags) {
                            memberTagModel.name?.let { strs.add(it) }
                        }
                    }
                }

                tv_Tag.setTags(strs)
                //所属门店
                if (customerInfo?.nameMap != null && customerInfo?.storeId != null) {
                    // Both !! are covered by the null check on the same line; the store text comes
                    // from getKeyByValue over nameMap and storeId.
                    tv_store_address.text = getKeyByValue(customerInfo?.nameMap!!, customerInfo?.storeId!!)
                } else {
                    tv_store_address.text = "--"
                }
                //所属品牌
                brand_tv.text = customerInfo?.nameMap?.get(customerInfo?.brandId) ?: "--"
                if (customerInfo?.createdTime != null) {
                    tv_date.text = getYearMonth(customerInfo?.createdTime!!)
                } else {
                    tv_date.text = "--"
                }
                // The member number view is hidden in every case.
                tv_vip_num.visibility = View.GONE

                //生日
                if (customerInfo?.birthday != null) {
                    tv_birthday.text = getYearMonth(customerInfo?.birthday!!)
                } else {
                    tv_birthday.text = "--"
                }
                if (!TextUtils.isEmpty(customerInfo?.address)) {
                    tv_address.text = customerInfo?.address
                } else {
                    tv_address.text = "--"
                }

                val  drawable = resources.getDrawable(R.mipmap.member_details_idcard)
                tv_idcard.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null)
                //身份证
                if (!TextUtils.isEmpty(customerInfo?.credentials?.ID)) {
                    tv_idcard.text = customerInfo?.credentials?.ID
                } else {
                    tv_idcard.text = "--"
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }
    }

    private fun initListener() {
        // A tab switch builds a fresh adapter over the same backing list, so the old rows stay
        // visible until the page 0 response replaces them.
        rg_stat.setOnCheckedChangeListener { group, checkedId ->

            when (checkedId) {
                R.id.rb_people_flow -> {//到店记录
                    mRecordsAdapter = RecordsAdapter()
                    mPullToRefreshListView?.adapter = mRecordsAdapter
                    Switchtype = VISIT_RECORD
                    visitPageNum = 0
                    getRegularData(visitPageNum)
                }
                R.id.rb_sales -> { //购买记录
                    mBuyRecordsAdapter = BuyRecordsAdapter()
                    mPullToRefreshListView?.adapter = mBuyRecordsAdapter
                    Switchtype = BUY_RECORDS
                    buyPageNum = 0
                    getBuyReCordData(buyPageNum)
                }
            }
        }
        // BOTH enables pull-down (reload page 0) and pull-up (next page) on the scroll container.
        PullToRefreshScrollView.mode = PullToRefreshBase.Mode.BOTH

        PullToRefreshScrollView.setOnRefreshListener(object : PullToRefreshBase.OnRefreshListener2<ScrollView> {
            override fun onPullDownToRefresh(refreshView: PullToRefreshBase<ScrollView>) {
                if (Switchtype == VISIT_RECORD) {
                    visitPageNum = 0
                    getRegularData(visitPageNum)
                } else {
                    buyPageNum = 0
                    getBuyReCordData(buyPageNum)
                }
            }
            // The counter is incremented before the request; if that page fails, the failure
            // branch in the loader steps it back so the next pull-up asks for the same page again.
            override fun onPullUpToRefresh(refreshView: PullToRefreshBase<ScrollView>) {
                if (Switchtype == VISIT_RECORD) {
                    visitPageNum += 1
                    getRegularData(visitPageNum)
                } else {
                    run { buyPageNum += 1;getBuyReCordData(buyPageNum) }
                }
            }
        })

        // CHOOSE_TYPE 11 and the member object go to the edit screen; its result comes back under
        // RESULT_EDIT_CODE.
        tv_edit.setOnClickListener {
            val intent = Intent(this@MemberCommonDetailActivity,
                    ToStoreInformRegisterActivity::class.java)
            intent.putExtra("MemberDetails", customerInfo as Serializable?)
            intent.putExtra("CHOOSE_TYPE", 11)
            startActivityForResult(intent, RESULT_EDIT_CODE)
        }

        if (iv_head != null) {
            // The viewer gets a list with at most one URL; when the member has no icon the list is
            // empty but index 0 is still sent.
            iv_head.setOnClickListener {
                try {
                    val strList = ArrayList<String>()
                    if (customerInfo?.favIcon?.iconUrl != null) {
                        strList.add(customerInfo?.favIcon?.iconUrl!!)
                    }
                    val intent = Intent(this@MemberCommonDetailActivity, PhotoViewActivity::class.java)
                    intent.putExtra("index", 0)
                    intent.putExtra("pics", strList as Serializable)
                    startActivity(intent)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }


    private fun initView() {
        //设置HeadView
        mToStoreInfoView = ToStoreInfoView(this)
        mPullToRefreshListView.addHeaderView(mToStoreInfoView)
        mToStoreInfoView?.setLeft()

        // The visit tab is the default, matching Switchtype's initial VISIT_RECORD.
        mRecordsAdapter = RecordsAdapter()
        mPullToRefreshListView?.setAdapter(mRecordsAdapter)
        // The result of the member_manager authority check goes straight into setGone on the edit
        // button.
        val isPrivateEmployee = AuthorityHelper.checkAuthority(AuthorityTypes.member_manager)
        tv_edit.setGone(isPrivateEmployee)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only the profile is reloaded; records and totals keep what they showed before the edit.
        if (resultCode == Activity.RESULT_OK && requestCode == RESULT_EDIT_CODE) {
            getVipDetail()
        }
    }


    /**
     * 到店记录
     */
    private fun getRegularData(page: Int) {
        // execute blocks, so it must stay inside doAsync; any exception leaves isSucceed false and
        // commonResp possibly null, which leads to the generic error toast below.
        doAsync {
            var getRegularTrackApi = RetrofitManager.getRetrofitService().getRegularReCordsData(customerId, page, 10)
            var commonResp: CommonResp<PageListContainer<RegularDetailsModel>>? = null
            var isSucceed = false
            try {
                val excute = getRegularTrackApi.execute()
                commonResp = RetrofitManager.transFormer(excute)
                isSucceed = commonResp!!.isSucceed
            } catch (e: Exception) {
                e.printStackTrace()
            }

            uiThread {
                if (isSucceed) {
                    // totalElements is passed through toString on a nullable value, so missing
                    // metadata prints the text "null" in the header.
                    mToStoreInfoView?.setData(String.format(getString(R.string.sum_times_info),
                        commonResp?.data?.metadata?.totalElements.toString()), "")

                    if (page == 0) {
                        mRegularDetailsModels = commonResp?.data?.content as java.util.ArrayList<RegularDetailsModel>
                    } else {
                        val list = commonResp?.data?.content as java.util.ArrayList<RegularDetailsModel>
                        // An empty later page only shows no_more_data; the counter stays advanced,
                        // so with pages 0 to 2 on the server a pull-up asks for 3, gets nothing,
                        // and the next pull-up asks for 4.
                        if (list.size == 0) {
                            koToast(resources.getString(R.string.no_more_data))
                        }
                        mRegularDetailsModels.addAll(list)
                    }
                    mRecordsAdapter!!.notifyDataSetChanged()

                } else {
                    // Rolls back only when the counter still equals this page; e.g. page 3 fails
                    // while the counter is 3, so it drops to 2, but if a pull-down reset it to 0
                    // meanwhile, the 0 is kept.
                    if (page > 0 && visitPageNum == page) visitPageNum = page - 1
                    var error = commonResp?.errorDescription
                    // An error text that arrives as the literal "null" is treated the same as an
                    // empty one.
                    if ("null" == error || TextUtils.isEmpty(error)) {
                        error = resources.getString(R.string.toast_get_data_faild)
                    }
                    koToast(error.toString())
                }
                // Runs on both success and failure, so the pull indicator always stops.
                PullToRefreshScrollView.onRefreshComplete()
            }
        }
    }

    /**
     * 购买记录
     */
    private fun getBuyReCordData(page: Int) {
        // Same request, replace-or-append and rollback pattern as getRegularData, but for the buy
        // tab and buyPageNum.
        doAsync {
            val buyRecordsData = RetrofitManager.getRetrofitService().getBuyRecordsData(customerId, page, 10)
            var commonResp: CommonResp<PageListContainer<BuyRecordModel>>? = null
            var isSucceed = false
            try {
                val excute = buyRecordsData.execute()
                commonResp = RetrofitManager.transFormer(excute)
                isSucceed = commonResp!!.isSucceed
            } catch (e: Exception) {
                e.printStackTrace()
            }

            uiThread {
                if (isSucceed) {
                    // The quantity falls back to "--" and the amount to an empty string when
                    // totals have not loaded; e.g. quantity 3 and amount 120 are formatted into
                    // str_purchase_num_price.
                    val str = String.format(getString(R.string.str_purchase_num_price),
                            if(mBuyRecordTotalModel?.quantity != null) mBuyRecordTotalModel?.quantity else "--",
                            if(mBuyRecordTotalModel?.amount != null) mBuyRecordTotalModel?.amount else "")
                    mToStoreInfoView?.setData(str, "")


                    if (page == 0) {
                        mBuyRecordModels = commonResp?.data?.content as java.util.ArrayList<BuyRecordModel>
                    } else {
                        val list = commonResp?.data?.content as java.util.ArrayList<BuyRecordModel>
                        if (list.size == 0) {
                            koToast(resources.getString(R.string.no_more_data))
                        }
                        mBuyRecordModels.addAll(list)
                    }
                    // The safe call lets a page arrive while no buy adapter has been created yet.
                    mBuyRecordsAdapter?.notifyDataSetChanged()

                } else {
                    if (page > 0 && buyPageNum == page) buyPageNum = page - 1
                    var error = commonResp?.errorDescription
                    if ("null" == error || TextUtils.isEmpty(error)) {
                        error = resources.getString(R.string.toast_get_data_faild)
                    }
                    koToast(error.toString())
                }
                PullToRefreshScrollView.onRefreshComplete()
            }
        }
    }


    /**
     * 购买记录统计
     */
    private fun getBuyRecordTotalData() {
        // Called only from initData, so pull-to-refresh does not refresh the totals; the header
        // picks up the stored value only when the next buy page arrives.
        doAsync {
            val buyRecordsData = RetrofitManager.getRetrofitService().getBuyTotalData(customerId)
            var commonResp: CommonResp<BuyRecordTotalModel>? = null
            var isSucceed = false
            try {
                val excute = buyRecordsData.execute()
                commonResp = RetrofitManager.transFormer(excute)
                isSucceed = commonResp!!.isSucceed
            } catch (e: Exception) {
                e.printStackTrace()
            }

            uiThread {
                if (isSucceed) {
                    // Stores the totals without touching the header.
                    mBuyRecordTotalModel = commonResp?.data
                } else {
                    var error = commonResp?.errorDescription
                    if ("null" == error || TextUtils.isEmpty(error)) {
                        error = resources.getString(R.string.toast_get_data_faild)
                    }
                    koToast(error.toString())
                }
                PullToRefreshScrollView.onRefreshComplete()
            }
        }
    }


    /**
     * On success it stores the profile and calls setData; it is also the reload path after an
     * edit.
     */
    private fun getVipDetail() {
        doAsync {
            var mobileTagsApi = RetrofitManager.getRetrofitService().getMemberInfo(customerId)
            var commonResp: CommonResp<CustomerMemberModel>? = null
            var isSucceed = false
            try {
                val excute = mobileTagsApi.execute()
                commonResp = RetrofitManager.transFormer(excute)
                isSucceed = commonResp!!.isSucceed
            } catch (e: Exception) {
                e.printStackTrace()
            }

            uiThread {
                if (isSucceed) {
                    // setData reads this field, so it must be assigned before the call.
                    customerInfo = commonResp?.data
                    setData()
                } else {
                    var error = commonResp?.errorDescription
                    if ("null" == error || TextUtils.isEmpty(error)) {
                        error = resources.getString(R.string.toast_get_data_faild)
                    }
                    koToast(error.toString())
                }
                PullToRefreshScrollView.onRefreshComplete()
            }

        }
    }


    /**
     * As an inner class it reads the activity's mRegularDetailsModels at each call, so it sees the
     * list after a page 0 swap.
     */
    inner class RecordsAdapter : BaseAdapter() {
        override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
            val view: View
            val holder: ViewHolder

            // A new row gets inflated with its views cached in a ViewHolder on the tag; a recycled
            // row reuses that holder.
            if (convertView == null) {
                view = parent!!.adapterInflate(R.layout.item_records)
                holder = ViewHolder()
                holder.iv_start_dot = view.findViewById(R.id.iv_start_dot)
                holder.iv_end_dot = view.findViewById(R.id.iv_end_dot)
                holder.tv_time = view.findViewById(com.kunteng.eye.R.id.tv_time)
                holder.tv_round = view.findViewById(com.kunteng.eye.R.id.tv_round)
                holder.tv_content = view.findViewById(com.kunteng.eye.R.id.tv_content)

                view.tag = holder
            } else {
                view = convertView
                holder = convertView.tag as ViewHolder
            }
            // A null time, nameMap or arrivedStoreId throws on !!, is caught here, and the
            // remaining fields keep whatever the recycled row showed.
            try {

                holder.tv_time?.text = longToFormedstr(mRegularDetailsModels[position].time!!)
                holder.tv_content?.text = getKeyByValue(mRegularDetailsModels[position].nameMap!!, mRegularDetailsModels[position].arrivedStoreId!!)
                // Only the last row shows the end dot; with 5 records, only position 4 has it
                // visible.
                if (position != mRegularDetailsModels.size - 1) {
                    holder.iv_end_dot?.visibility = View.GONE
                } else {
                    holder.iv_end_dot?.visibility = View.VISIBLE
                }
                // MEMBER maps to txt_vip and NEW to txt_news; any other value, including null,
                // maps to txt_returned.
                if (mRegularDetailsModels[position].customerType.equals("MEMBER")) {
                    holder.tv_round?.text = getString(R.string.txt_vip)
                } else if (mRegularDetailsModels[position].customerType.equals("NEW")) {
                    holder.tv_round?.text = getString(R.string.txt_news)
                } else {
                    holder.tv_round?.text = getString(R.string.txt_returned)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return view
        }

        /**
         * Returns the position rather than the model; rows are bound by index into
         * mRegularDetailsModels.
         */
        override fun getItem(position: Int): Any {
            return position
        }

        override fun getItemId(position: Int): Long {
            return 0
        }

        override fun getCount(): Int {
            return mRegularDetailsModels.size
        }

        inner class ViewHolder {
            var iv_start_dot: ImageView? = null
            var iv_end_dot: ImageView? = null
            var tv_time: TextView? = null
            var tv_round: TextView? = null
            var tv_content: TextView? = null
        }
    }


    /**
     * Each row holds a nested NoneScrollListView, and getView gives it a new
     * DetailsBuyRecordsAdapter over that record's goods every time it binds.
     */
    inner class BuyRecordsAdapter : BaseAdapter() {
        override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
            val view: View
            val holder: ViewHolder

            if (convertView == null) {
                view = parent!!.adapterInflate(R.layout.item_buyrecords)
                holder = ViewHolder()
                holder.mDetailsListView = view.findViewById(R.id.DetailsListView)
                holder.tv_time = view.findViewById(com.kunteng.eye.R.id.tv_time)
                holder.tv_store = view.findViewById(com.kunteng.eye.R.id.tv_store)
                view.tag = holder
            } else {
                view = convertView
                holder = convertView.tag as ViewHolder
            }
            try {
                val buyRecordModel = mBuyRecordModels[position]

                // A null purchaseTime leaves the time text as the recycled row had it.
                if (buyRecordModel.purchaseTime != null) {
                    holder.tv_time?.text = getYearMonth(buyRecordModel.purchaseTime!!)
                }
                holder.tv_store?.text = buyRecordModel.storeName

                //购买历史详情
                val detailsBuyRecordsAdapter = DetailsBuyRecordsAdapter(this@MemberCommonDetailActivity, buyRecordModel.goodsRecords!!)
                holder.mDetailsListView?.adapter = detailsBuyRecordsAdapter

            } catch (e: Exception) {
                e.printStackTrace()
            }
            return view
        }

        override fun getItem(position: Int): Any {
            return position
        }

        override fun getItemId(position: Int): Long {
            return 0
        }

        override fun getCount(): Int {
            return mBuyRecordModels.size
        }

        inner class ViewHolder {
            var iv_start_dot: ImageView? = null
            var iv_end_dot: ImageView? = null
            var tv_time: TextView? = null
            var tv_store: TextView? = null
            var mDetailsListView: NoneScrollListView? = null
        }
    }

    /**
     * A nested, not inner, class, so it takes the activity explicitly to reach resources for the
     * discount label.
     */
    class DetailsBuyRecordsAdapter (private val activity: MemberCommonDetailActivity, var mGoodsRecords : ArrayList<GoodsRecords>)  : BaseAdapter() {
        override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
            val view: View
            val holder: ViewHolder

            if (convertView == null) {
                view = parent!!.adapterInflate(R.layout.item_detailsbuyrecords)
                holder = ViewHolder()
                holder.tv_name = view.findViewById(com.kunteng.eye.R.id.tv_name)
                holder.tv_discount = view.findViewById(R.id.tv_discount)
                holder.tv_money = view.findViewById(R.id.tv_money)

                view.tag = holder
            } else {
                view = convertView
                holder = convertView.tag as ViewHolder
            }
            try {
                val goodsRecords = mGoodsRecords[position]
                holder.tv_name?.text = goodsRecords.goodsName
                // The discount is scaled by 100 and truncated; for example 0.85 gives 85 and 0.855
                // gives 85, while a null discount throws and skips the rest of the row.
                val s = (goodsRecords.discount?.toDouble()!! * 100).toInt().toString()
                // For a price of 50, a count of 2 and a discount of 0.85 the text reads "¥  50  X2
                // " followed by the to_store_discount label and "：85%".
                holder.tv_discount?.text = "¥  ${goodsRecords.goodsPrice}  X${goodsRecords.goodsNumber}  ${activity.resources.getString(R.string.to_store_discount)}：$s%"
                holder.tv_money?.text = "¥${goodsRecords.goodsAmount}"

            } catch (e: Exception) {
                e.printStackTrace()
            }

            return view
        }

        override fun getItem(position: Int): Any {
            return position
        }

        override fun getItemId(position: Int): Long {
            return 0
        }

        /**
         * One nested row per goods record of the parent purchase.
         */
        override fun getCount(): Int {
            return mGoodsRecords.size
        }

        inner class ViewHolder {
            var tv_name: TextView? = null
            var tv_discount: TextView? = null
            var tv_money: TextView? = null
        }
    }
}
