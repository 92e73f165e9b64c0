/*
 * Shows one member's profile and two paged histories, visits and purchases, in one pull-to-refresh
 * list whose header view sums up the active history. The member id comes from the launching
 * intent. The profile is reloaded on every onStart. Records load in initView and again whenever
 * the radio group switches tabs. Each request runs its Retrofit call synchronously inside doAsync,
 * then on the UI thread updates the shared list fields and adapters and ends the refresh spinner.
 * Switchtype decides which list, page counter and adapter the pull gestures and the app bar offset
 * listener work on.
 */
package com.norbetro.online.activity

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.RadioGroup
import android.widget.ScrollView
import android.widget.TextView
import com.google.android.material.appbar.AppBarLayout
import com.handmark.pulltorefresh.library.PullToRefreshBase
import com.norbetro.online.R
import com.norbetro.online.base.BaseAppCompatActivity
import com.norbetro.online.constant.CustomerTypes
import com.norbetro.online.model.RegularVisitRecordModel
import com.norbetro.online.retrofit.RetrofitManager
import com.norbetro.online.retrofit.model.CommonResp
import com.norbetro.online.retrofit.model.PageListContainer
import com.norbetro.online.retrofit.model.member.BuyRecordModel
import com.norbetro.online.retrofit.model.member.CustomerMemberModel
import com.norbetro.online.retrofit.model.member.GoodsRecords
import com.norbetro.online.retrofit.model.member.IconsModel
import com.norbetro.online.retrofit.model.member.PurchaseSumModel
import com.norbetro.online.util.NetWorkHelper
import com.norbetro.online.util.adapterInflate
import com.norbetro.online.util.commonImgLoad
import com.norbetro.online.util.getKeyByValue
import com.norbetro.online.util.getYearMonth
import com.norbetro.online.util.koToast
import com.norbetro.online.util.longToFormedstr
import com.norbetro.online.view.ToStoreInfoView
import com.norbetro.online.widget.NoneScrollListView
import java.io.Serializable
import java.math.BigDecimal
import kotlinx.android.synthetic.main.activity_member_details.*
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.uiThread

class MemberDetailActivity : BaseAppCompatActivity(){
    companion object {
        /**
         * Values for Switchtype: VISITRECORDS selects the visit history and BUYRECORDS the
         * purchase history.
         */
        val VISITRECORDS = 1
        val BUYRECORDS = 2

    }
    /**
     * Reads mRegularDetailsModels on every call, so replacing that list field is picked up on the
     * next notifyDataSetChanged.
     */
    var mRecordsAdapter: RecordsAdapter? = null
    /**
     * Stays null until the purchase tab is first checked, which is why getBuyReCordData notifies
     * it with a null-safe call.
     */
    var mBuyRecordsAdapter: BuyRecordsAdapter? = null //购买记录
    /**
     * Profile from the latest successful getMemberInfo; null before that, and setData and the
     * click handlers check it first.
     */
    var MemberDetails: CustomerMemberModel? = null
    var strs: MutableList<String> = ArrayList()
    /**
     * Visit rows: page 0 replaces the whole list, and later pages are appended to it.
     */
    var mRegularDetailsModels: ArrayList<RegularVisitRecordModel> = ArrayList()
    var mBuyRecordModels: ArrayList<BuyRecordModel> = ArrayList()
    /**
     * Starts on the visit tab; the pull handlers and the app bar listener branch on it.
     */
    var Switchtype = VISITRECORDS
    var mToStoreInfoView: ToStoreInfoView? = null
    /**
     * Purchase count and total from getBuyRecordTotalData, formatted into the header when purchase
     * pages arrive.
     */
    var mBuyRecordTotalModel: PurchaseSumModel? = null //购买总记录
    /**
     * Taken from the "uuid" intent extra and sent with every request this screen makes.
     */
    var uuid: String? = null
    /**
     * Zero-based page indexes; each request asks for 10 rows per page.
     */
    var visitpagenum = 0 //来店记录页码
    var buypagenum = 0 //购买记录页码

    /**
     * The layout must be set before initView, because the synthetic view references resolve
     * against it.
     */
    override fun setUpViewAndData(savedInstanceState: Bundle?) {
        setContentView(R.layout.activity_member_details)
        initView()
        initListener()
    }
    private fun initView() {
        uuid = intent.getStringExtra("uuid")
        mToStoreInfoView = ToStoreInfoView(this)
        // The header view is added before the adapter is set, so the summary sits above the rows.
        mPullToRefreshListView.addHeaderView(mToStoreInfoView)
        mToStoreInfoView!!.setLeft()
        mRecordsAdapter = RecordsAdapter()
        mPullToRefreshListView?.adapter = mRecordsAdapter
        // Loads the first visit page, and fetches the purchase total early so it can be ready when
        // the purchase tab is chosen.
        getVisitRecords(visitpagenum)
        getBuyRecordTotalData()
    }

    override fun onStart() {
        super.onStart()


        // Fetched here rather than in initView so that returning from MemberEditActivity shows the
        // edited profile.
        getMemberInfo()
    }

    private fun initListener() {
        tv_edit.setOnClickListener(object: View.OnClickListener {
            override fun onClick(v: View?) {
                // Does nothing until a profile has loaded, because there is nothing to edit yet.
                if (MemberDetails != null) {
                    startActivity<MemberEditActivity>("data" to MemberDetails!!)
                }
            }
        })
        rg_stat.setOnCheckedChangeListener(object :RadioGroup.OnCheckedChangeListener {
            override fun onCheckedChanged(RadioGroup: RadioGroup?, checkId: Int) {
                when (checkId) {
                    R.id.rb_people_flow -> {
                        // A new adapter and page 0 reload the visit history from the start instead
                        // of keeping rows from the other tab.
                        mRecordsAdapter = RecordsAdapter()
                        mPullToRefreshListView?.adapter = mRecordsAdapter
                        Switchtype = VISITRECORDS
                        visitpagenum = 0
                        getVisitRecords(visitpagenum)
                    }
                    R.id.rb_sales -> {
                        // The purchase tab refetches the sum as well as page 0, so the header
                        // figures stay current.
                        mBuyRecordsAdapter = BuyRecordsAdapter()
                        mPullToRefreshListView?.adapter = mBuyRecordsAdapter
                        Switchtype = BUYRECORDS
                        getBuyRecordTotalData()
                        buypagenum = 0
                        getBuyReCordData(buypagenum)
                    }
                }

            }

        })


        // BOTH enables pull-down to reload and pull-up to fetch the next page; the offset listener
        // below narrows this later.
        PullToRefreshScrollView.mode = PullToRefreshBase.Mode.BOTH
        PullToRefreshScrollView.setOnRefreshListener(object: PullToRefreshBase.OnRefreshListener2<ScrollView> {
            // Pull-down resets the active tab to page 0, so its list is replaced rather than
            // extended.
            override fun onPullDownToRefresh(refreshView: PullToRefreshBase<ScrollView>?) {
                if (Switchtype == VISITRECORDS){
                    visitpagenum = 0
                    getVisitRecords(visitpagenum)
                }else{
                    buypagenum = 0
                    getBuyReCordData(buypagenum)
                }
            }

            // The counter is raised before the request; if the request fails, the fetch method
            // steps it back.
            override fun onPullUpToRefresh(refreshView: PullToRefreshBase<ScrollView>?) {
                if (Switchtype == VISITRECORDS) {
                    ++visitpagenum
                    getVisitRecords(visitpagenum)
                } else {
                    ++buypagenum
                    getBuyReCordData(buypagenum)
                }
            }

        })

        // On each app bar offset change, the mode is reset from the active list's size: 10 or more
        // rows, one full page, allows pull-up. For example, with 7 visit rows only PULL_FROM_START
        // remains, so the user cannot ask for a page that cannot exist.
        mAppBarLayout.addOnOffsetChangedListener(object:AppBarLayout.OnOffsetChangedListener{
            override fun onOffsetChanged(p0: AppBarLayout?, p1: Int) {
                if (Switchtype == VISITRECORDS) {
                    if (mRegularDetailsModels.size >= 10) {
                        PullToRefreshScrollView.mode = PullToRefreshBase.Mode.BOTH
                    } else {
                        PullToRefreshScrollView.mode = PullToRefreshBase.Mode.PULL_FROM_START
                    }
                } else {
                    if (mBuyRecordModels.size >= 10) {
                        PullToRefreshScrollView.mode = PullToRefreshBase.Mode.BOTH
                    } else {
                        PullToRefreshScrollView.mode = PullToRefreshBase.Mode.PULL_FROM_START
                    }
                }
            }

        })
        // Tapping the avatar opens PhotoViewActivity with the URLs of the favourite icons only.
        var iv_head = findViewById<ImageView>(R.id.iv_head)
        iv_head?.setOnClickListener(object:View.OnClickListener{
            override fun onClick(v: View?) {
                try {
                    val _imagePathList = ArrayList<String>()
                    // If the profile or its icons are null, this throws; the catch below logs it
                    // and the tap has no effect.
                    val icons: ArrayList<IconsModel> = MemberDetails?.icons!!
                    for(i in icons){
                        if(i.isFav && i.iconUrl != null){
                            i.iconUrl?.let { _imagePathList.add(it) }
                        }
                    }
                    // Index 0 opens the viewer at the first collected picture. The list is passed
                    // as a Serializable extra.
                    val intent = Intent(this@MemberDetailActivity, PhotoViewActivity::class.java)
                    //点击第几个图片
                    intent.putExtra("index", 0)
                    //需要显示图片的Activity传入需要显示的图片
                    intent.putExtra("pics", _imagePathList as Serializable)
                    this@MemberDetailActivity.startActivity(intent)
                } catch (e: java.lang.Exception) {
                    e.printStackTrace()
                }
            }

        })
    }

    /**
     * Copies MemberDetails into the header views, writing "--" for most missing text fields.
     */
    fun setData() {
        if (MemberDetails == null) return
        try {
            // Every favourite icon is loaded into the same ImageView, so when several are marked,
            // the last one shown wins. An empty list gets the default image, and a null list
            // leaves the avatar as it was.
            MemberDetails?.icons?.let {
                if (it.isNotEmpty()) {
                    for (i in it) {
                        if(i.isFav){
                            if (!TextUtils.isEmpty(i.iconUrl)) {
                                commonImgLoad(iv_head, i.iconUrl, true)
                            }else {
                                commonImgLoad(iv_head, R.mipmap.defalut_p_icon, true)//默认
                            }
                        }
                    }
                } else {
                    commonImgLoad(iv_head, R.mipmap.defalut_p_icon, true)//默认
                }
            }
            // An empty or null name shows "--".
            if(!TextUtils.isEmpty(MemberDetails?.name)){
                tv_name.text = MemberDetails?.name
            }else{
                tv_name.text = "--"
            }
            // When the member type name is empty, tv_vip keeps whatever text it already had.
            val memberType = MemberDetails?.memberType?.name
            if( !TextUtils.isEmpty(memberType)) {
                tv_vip.text = MemberDetails?.memberType?.name
            }
            if(!TextUtils.isEmpty(MemberDetails?.age)){
                // The age is followed by the resource suffix string.
                tv_age.text = MemberDetails?.age.toString() + resources.getString(R.string.to_store_years)
            }
            // Only the exact strings "MALE" and "FEMALE" show an icon; any other value, including
            // null, hides it.
            if (MemberDetails?.sex.equals("MALE")) {
                iv_sex.visibility = View.VISIBLE
                iv_sex?.setImageResource(R.mipmap.man_icon)
            } else if (MemberDetails?.sex.equals("FEMALE")) {
                iv_sex.visibility = View.VISIBLE
                iv_sex?.setImageResource(R.mipmap.woman_icon)
            }else{
                iv_sex.visibility = View.GONE
            }
            tv_phone.text = MemberDetails?.mobile

            // Custom tag names come first, then standard tag names, where a null standard name
            // becomes an empty string.
            val mTagTags = mutableListOf<String>()
            MemberDetails?.tags?.let {
                if(it.size > 0) {
                    for (i in it) {
                        mTagTags.add(i.name!!)
                    }
                }
            }
            MemberDetails?.standardTags?.let {
                if(it.isNotEmpty()){
                    for(st in it){
                        mTagTags.add(st.name?:"")
                    }
                }
            }
            tv_Tag.setTags(mTagTags)

        if(MemberDetails?.nameMap != null){
            // Passes the profile's nameMap and storeId to getKeyByValue. A null nameMap shows
            // "--".
            tv_store_address.text = getKeyByValue(MemberDetails?.nameMap!!, MemberDetails?.storeId!!)
        }else{
            tv_store_address.text = "--"
        }

        if(MemberDetails?.createdTime != null){
            // getYearMonth formats the creation time; birthday below uses the same formatter and
            // the same "--" fallback.
            tv_date.text = getYearMonth(MemberDetails?.createdTime!!)
        }else{
            tv_date.text = "--"
        }

        if(!TextUtils.isEmpty(MemberDetails?.id)){
            tv_vip_num.text = MemberDetails?.id
        }else{
            tv_vip_num.text = "--"
        }

        if(MemberDetails?.birthday != null){
            tv_birthday.text = getYearMonth(MemberDetails?.birthday!!)
        }else{
            tv_birthday.text = "--"
        }

        if(!TextUtils.isEmpty(MemberDetails?.address)){
            tv_address.text = MemberDetails?.address
        }else{
            tv_address.text = "--"
        }

        // The enterpriseUserId is used as a key into nameMap. The mapped value is shown, or "--"
        // when the id, the map or the entry is missing.
        if(!TextUtils.isEmpty( MemberDetails?.enterpriseUserId)) {
            var mapid: String? = null
            MemberDetails?.nameMap?.let {
                var id = MemberDetails?.enterpriseUserId
                mapid = id?.let { it1 -> it.get(it1) }
            }
            var mapidstr = mapid ?: "--"
            tv_idcard.text = mapidstr
        }else{
            tv_idcard.text = "--"
        }
        }catch (e:Exception) {
            e.printStackTrace()
        }
    }
    /**
     * Executes the call on the background thread. Any exception leaves success false and data
     * possibly null, and only the UI block touches views or fields.
     */
    private fun getMemberInfo() {  // 根据uuid获取某一个会员信息
        doAsync {
            var data: CommonResp<CustomerMemberModel>? = null
            var success = false
            val call = RetrofitManager.retrofitService.getVehicleMemberInfo(uuid)
            try {
                val response = call.execute()
                data = RetrofitManager.transFormer(response)
                success = data!!.isSucceed()
            } catch (e: Exception) {
                e.printStackTrace()
            }

            uiThread {
                // On failure the server's errorDescription is shown, unless it is empty or the
                // literal text "null", in which case a generic failure string is used.
                if (success) {
                    MemberDetails = data?.data as CustomerMemberModel
                    setData()
                } else {
                    var errorDescription =data?.errorDescription
                    if("null" == errorDescription || TextUtils.isEmpty(errorDescription)){
                        errorDescription = resources.getString(R.string.toast_get_data_faild)
                    }
                    koToast(errorDescription.toString())
                }
                // Runs in every outcome so the refresh spinner never stays visible.
                PullToRefreshScrollView.onRefreshComplete()
            }
        }
    }
    /**
     * The request URL is the base URL plus the arrive-records path and the uuid. The two nulls are
     * passed unfilled, and the page size is fixed at 10.
     */
    private fun getVisitRecords(page: Int) {   //会员来店记录
        doAsync {
            var data: CommonResp<PageListContainer<RegularVisitRecordModel>>? = null
            var success = false
            val call = RetrofitManager.retrofitService.getMemberVisitRecords(
                NetWorkHelper.httpBaseUrl + "/webapp/customers/arrive/records/" + uuid, uuid, null, null, page, 10
            )

            try {
                val response = call.execute()
                data = RetrofitManager.transFormer(response)
                success = data!!.isSucceed()
            } catch (e: Exception) {
                e.printStackTrace()
            }

            uiThread {
                if (success) {
                    // The header shows the server's totalElements, not the number of rows loaded
                    // so far.
                    val sumStr = String.format(resources.getString(R.string.sum_times_info), data?.data?.metadata?.totalElements.toString())
                    mToStoreInfoView?.setData(sumStr)
                    if (page == 0) {
                        // Page 0 swaps the list reference; the adapter reads the field, so it sees
                        // the new list.
                        mRegularDetailsModels = data?.data?.content as ArrayList<RegularVisitRecordModel>
                    } else {
                        // An empty later page only shows a toast; the addAll below then adds
                        // nothing.
                        if ((data?.data?.content as ArrayList<RegularVisitRecordModel>).size == 0) {
                            koToast(resources.getString(R.string.no_more_data))
                        }
                        mRegularDetailsModels.addAll(data?.data?.content as ArrayList<RegularVisitRecordModel>)
                    }
                    mRecordsAdapter!!.notifyDataSetChanged()
                } else {
                    // Steps the counter back after a failed page, so the next pull-up retries that
                    // page. For example, a failed pull-up to page 3 leaves visitpagenum at 2. The
                    // equality check skips the rollback if a pull-down has reset the counter in
                    // the meantime.
                    if (page > 0 && visitpagenum == page) visitpagenum = page - 1
                    var errorDescription =data?.errorDescription
                    if("null" == errorDescription || TextUtils.isEmpty(errorDescription)){
                        errorDescription = resources.getString(R.string.toast_get_data_faild)
                    }
                    koToast(errorDescription.toString())
                }
                PullToRefreshScrollView.onRefreshComplete()
            }
        }
    }
/*
 *  购买记录
 */
private fun getBuyReCordData(page: Int) {
    // Works like getVisitRecords for purchases: a synchronous call to getCustomerPurchaseRecords
    // with page size 10, then list updates on the UI thread.
    doAsync {
        var data: CommonResp<PageListContainer<BuyRecordModel>>? = null
        var success = false
        val call = RetrofitManager.retrofitService.getCustomerPurchaseRecords(
            uuid, null, null, page, 10
        )

        try {
            val response = call.execute()
            data = RetrofitManager.transFormer(response)
            success = data!!.isSucceed()
        } catch (e: Exception) {
            e.printStackTrace()
        }

        uiThread {
            if (success) {
                // The header text uses the separately fetched sum, not this page's data.
                val sumStr = String.format(resources.getString(R.string.str_total_time_yuan), mBuyRecordTotalModel?.num.toString(),mBuyRecordTotalModel?.totalPrice.toString())
                mToStoreInfoView?.setData(sumStr)
                if (page == 0) {
                    mBuyRecordModels = data?.data?.content as ArrayList<BuyRecordModel>
                } else {
                    // An empty later page shows a toast and leaves the list untouched.
                    if ((data?.data?.content as ArrayList<BuyRecordModel>).size == 0) {
                        koToast(resources.getString(R.string.no_more_data))
                    } else {
                        mBuyRecordModels.addAll(data?.data?.content as ArrayList<BuyRecordModel>)
                    }
                }
                mBuyRecordsAdapter?.notifyDataSetChanged()
            } else {
                // Same rollback as the visit history: a failed page is retried on the next pull-up
                // unless the counter was reset meanwhile.
                if (page > 0 && buypagenum == page) buypagenum = page - 1
                var errorDescription =data?.errorDescription
                if("null" == errorDescription || TextUtils.isEmpty(errorDescription)){
                    errorDescription = resources.getString(R.string.toast_get_data_faild)
                }
                koToast(errorDescription.toString())
            }
            PullToRefreshScrollView.onRefreshComplete()
        }
    }
}

    /**
     * Stores the purchase sum. It writes the header only while the purchase tab is active, so a
     * late reply does not overwrite the visit count.
     */
    private fun getBuyRecordTotalData() {  // 根据uuid获取会员购买总计
        doAsync {
            var data: CommonResp<PurchaseSumModel>? = null
            var success = false
            val call = RetrofitManager.retrofitService.getCustomerPurchaseSum(
                uuid, null,null)
            try {
                val response = call.execute()
                data = RetrofitManager.transFormer(response)
                success = data!!.isSucceed()
            } catch (e: Exception) {
                e.printStackTrace()
            }

            uiThread {
                if (success) {
                    mBuyRecordTotalModel = data?.data
                    if (Switchtype == BUYRECORDS && mToStoreInfoView != null)
                        // Builds the header from resource fragments with the count and the total
                        // price between them, and an empty second argument.
                        mToStoreInfoView?.setData(getString(R.string.to_store_total)+ mBuyRecordTotalModel?.num + resources.getString(R.string.to_store_next)+"   " + mBuyRecordTotalModel?.totalPrice + getString(R.string.to_store_element), "")
                } else {
                    var errorDescription =data?.errorDescription
                    if("null" == errorDescription || TextUtils.isEmpty(errorDescription)){
                        errorDescription = resources.getString(R.string.toast_get_data_faild)
                    }
                    koToast(errorDescription.toString())
                }
                PullToRefreshScrollView.onRefreshComplete()
            }
        }
    }
    /*
  来店记录适配器
     */
    inner class RecordsAdapter: BaseAdapter() {
        /**
         * Counts the current list field, so a replaced list is seen without recreating the
         * adapter.
         */
        override fun getCount(): Int {
            return mRegularDetailsModels.size
        }

        /**
         * Returns the position itself, not the record; getItemId returns 0 for every row.
         */
        override fun getItem(p0: Int): Any {
            return p0
        }

        override fun getItemId(p0: Int): Long {
            return 0L
        }

        override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
            val holder: ViewHolder
            var view: View? = null
            // Inflates a row only when there is no view to recycle, and keeps its child views in a
            // holder stored as the view tag.
            if (null == convertView) {
                holder = ViewHolder()
                view = parent!!.adapterInflate(R.layout.item_visit_record)

                holder.tv_time = view.findViewById<TextView>(com.kunteng.eye.R.id.tv_time)
                holder.tv_content = view.findViewById<TextView>(com.kunteng.eye.R.id.tv_content)
                holder.view_1 = view.findViewById<View>(R.id.view_1)
                holder.view_2 = view.findViewById<View>(R.id.view_2)
                holder.cus_type = view.findViewById<TextView>(com.kunteng.eye.R.id.tv_round)
                view.setTag(holder)
            } else {
                view = convertView
                holder = convertView.getTag() as ViewHolder
            }


            try {

                // The first row hides view_1 and the last row hides view_2. With 3 rows, row 0
                // hides view_1 and row 2 hides view_2; a single row hides both.
                if (position == 0) {
                    holder.view_1?.visibility = View.INVISIBLE
                } else {
                    holder.view_1?.visibility = View.VISIBLE
                }
                if (position == mRegularDetailsModels.size - 1) {
                    holder.view_2?.visibility = View.INVISIBLE
                } else {
                    holder.view_2?.visibility = View.VISIBLE
                }
                // The customer type is turned into display text by CustomerTypes.getNameByType.
                holder.cus_type?.text = CustomerTypes.getNameByType(mRegularDetailsModels.get(position).customerType,this@MemberDetailActivity)
                holder.tv_time?.text = longToFormedstr(mRegularDetailsModels.get(position).time)
                if (holder.tv_content != null) {
                    // Passes the record's own nameMap and storeId to getKeyByValue, as setData
                    // does for the profile.
                    holder.tv_content!!.text = getKeyByValue(mRegularDetailsModels.get(position).nameMap!!, mRegularDetailsModels.get(position).storeId!!)
                }


            } catch (e: Exception) {
                // A binding error is logged, and the row is still returned with whatever text it
                // already had.
                e.printStackTrace()
            }

            return view!!
        }

        inner class ViewHolder {

            var tv_time: TextView? = null
            var tv_content: TextView? = null
            var view_1: View? = null
            var view_2: View? = null
            var cus_type: TextView? = null
        }

    }
    /*
       购买记录适配器
       */
    inner class BuyRecordsAdapter: BaseAdapter() {
        /**
         * One row per purchase; each row holds a nested list of the goods bought in it.
         */
        override fun getCount(): Int {
            return mBuyRecordModels.size
        }

        override fun getItem(p0: Int): Any {
            return p0
        }

        override fun getItemId(p0: Int): Long {
            return 0L
        }

        override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
            val holder: ViewHolder
            var view: View? = null
            if (null == convertView) {
                holder = ViewHolder()
                view = parent!!.adapterInflate(R.layout.item_buy_record)
                holder.mDetailsListView = view.findViewById<NoneScrollListView>(R.id.DetailsListView)
                holder.tv_time = view.findViewById<TextView>(com.kunteng.eye.R.id.tv_time)
                holder.tv_store = view.findViewById<TextView>(com.kunteng.eye.R.id.tv_store)
                view.setTag(holder)
            } else {
                view = convertView
                holder = convertView.getTag() as ViewHolder
            }


            try {
                val  model = mBuyRecordModels.get(position)
                if(model.purchaseTime != null) {
                    // The purchase time is formatted with getYearMonth only when it is present.
                    holder.tv_time?.text = model?.purchaseTime?.let { getYearMonth(it) }
                }
                holder.tv_store?.text = model.storeName
                // A fresh nested adapter is built on every bind, for that purchase's goodsRecords.
                var adapter = DetailsBuyRecordsAdapter(this@MemberDetailActivity,mBuyRecordModels.get(position).goodsRecords!!)
                holder.mDetailsListView?.adapter = adapter


            } catch (e: Exception) {
                e.printStackTrace()
            }

            return view!!
        }

        inner class ViewHolder {

            var tv_time: TextView? = null
            var tv_store: TextView? = null
            var mDetailsListView: NoneScrollListView? = null
        }

    }

    /**
     * Static nested adapter for one purchase's goods; it keeps the activity only to read string
     * resources.
     */
    class DetailsBuyRecordsAdapter(private val activity:MemberDetailActivity, var mGoodsRecords :ArrayList<GoodsRecords>): BaseAdapter() {
        override fun getCount(): Int {
            return mGoodsRecords.size
        }

        override fun getItem(p0: Int): Any {
            return p0
        }

        override fun getItemId(p0: Int): Long {
            return 0L
        }

        override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
            val holder: ViewHolder
            var view: View? = null
            if (null == convertView) {
                holder = ViewHolder()
                view = parent!!.adapterInflate(R.layout.item_detailsbuyrecords)

                holder.tv_name = view.findViewById<TextView>(com.kunteng.eye.R.id.tv_name)
                holder.tv_discount = view.findViewById<TextView>(R.id.tv_discount)
                holder.tv_money = view.findViewById<TextView>(R.id.tv_money)
                view.setTag(holder)
            } else {
                view = convertView
                holder = convertView.getTag() as ViewHolder
            }


            try {
                // Each row shows the goods name, the unit price times the quantity with its
                // discount, and the amount.
                val  model =mGoodsRecords.get(position)
                holder.tv_name?.text= model.goodsName
                var str = model.discount?.toDouble()
                // The discount is shifted two decimal places and truncated to an int. For example,
                // 0.85 becomes 85 and shows "85%", while 0.855 becomes 85.5 and shows 85. A null
                // discount throws here, and the catch leaves the row's earlier text.
                var discount =(str?.let { BigDecimal.valueOf(it).movePointRight(2) })!!.toInt().toString()
                holder.tv_discount?.text = "¥  "+model.goodsPrice+"  X"+model.goodsNumber +"  " + activity.resources.getString(R.string.to_store_discount)+ "：" +discount+"%"
                // The amount is shown as it arrives, prefixed by the currency sign.
                holder.tv_money?.text = "¥"+model.goodsAmount



            } catch (e: Exception) {
                e.printStackTrace()
            }

            return view!!
        }

        inner class ViewHolder {

            var tv_name: TextView? = null
            var tv_discount: TextView? = null
            var tv_money: TextView? = null
        }

    }




}
