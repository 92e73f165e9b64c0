/*
 * Shows a paged list of customer members for the stores the user may see, with a totals header and
 * pull-to-refresh at both ends. On creation, a main-thread coroutine prepares the store tree on
 * the IO dispatcher and joins the store ids into shopId. Only then does it build the views and
 * listeners and start the totals request and the first page request. Both requests read the same
 * filter fields, which the filter icon clears and a filter result refills. Pages arrive on doAsync
 * worker threads and are merged on the UI thread into mMembersDatas, which the inner adapter
 * reads.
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
import android.widget.ListView
import android.widget.TextView
import co.lujun.androidtagview.TagContainerLayout
import com.handmark.pulltorefresh.library.PullToRefreshBase
import com.norbetro.online.R
import com.norbetro.online.base.BaseActivity
import com.norbetro.online.data.DataManager
import com.norbetro.online.data.NativeTreeRequestParam
import com.norbetro.online.data.StoreAreaDataManager
import com.norbetro.online.entity.CustomerListSumModel
import com.norbetro.online.retrofit.RetrofitManager
import com.norbetro.online.retrofit.model.CommonResp
import com.norbetro.online.retrofit.model.PageListContainer
import com.norbetro.online.retrofit.model.member.CustomerMemberModel
import com.norbetro.online.upgrade.NoContentManager
import com.norbetro.online.util.authority.AuthorityHelper
import com.norbetro.online.util.commonImgLoad
import com.norbetro.online.util.getYearMonth
import com.norbetro.online.util.koToast
import com.norbetro.online.view.ToStoreInfoView
import kotlinx.android.synthetic.main.activity_customer_list.*
import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.startActivityForResult
import org.jetbrains.anko.uiThread

class CustomerListActivity : BaseActivity() {

    var mToStoreInfoView: ToStoreInfoView? = null
    /**
     * Zero-based page index sent with each list request. Refresh, a filter result and resume reset
     * it to 0, and each pull up raises it by one.
     */
    var pageNum: Int = 0
    /**
     * Backing list for the adapter, changed only on the UI thread. Page 0 replaces its contents
     * and later pages append to it.
     */
    var mMembersDatas = arrayListOf<CustomerMemberModel>()
    var mContentView: NoContentManager? = null
    /**
     * State code handed to the content manager. It becomes 1 once any member is held, and 3 when a
     * failed response has no error text.
     */
    var contentType: Int = 1
    var mMemberAdapter: MemberAdapter? = null
    private var chooseVip: String? = null
    private var chooseSex: String? = null
    /**
     * Comma-joined store ids from the store tree; for example, ids "a", "b" and "c" give "a,b,c".
     * A filter result replaces it with the chosen shop.
     */
    var shopId: String? = null
    private var saleAssociatedId: String? = null

    /**
     * Filter time bounds, where 0 means no bound. Both requests send null in place of 0.
     */
    var startTime = 0L
    var endTime = 0L
    /**
     * Raised to ACCURATE in initData when the app is flagged as a new version. It selects the
     * capabilities passed into the store tree request.
     */
    var authorityMode = AuthorityHelper.AUTHORITY_MODE.NORMAL
    /**
     * Supervisor job behind mainScope, cancelled in onDestroy, so the store loading coroutine is
     * cancelled at its next suspension point.
     */
    var mainJob: CompletableJob = SupervisorJob()
    var mainScope: CoroutineScope = CoroutineScope(Dispatchers.Main + mainJob)

    companion object {
        const val RESULT_CODE = 100
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_customer_list)
        initData()
    }

    /**
     * Runs the rest of setup only after the store list is ready, so the views, listeners and both
     * requests all see the joined shopId. Because initView runs inside the coroutine,
     * mMemberAdapter stays null until then and onResume skips its reload.
     */
    private fun initData() {
        if (DataManager.getInstance().isAppNewVersion()) {
            authorityMode = AuthorityHelper.AUTHORITY_MODE.ACCURATE
        }
        mainScope.launch {
            val expandToArea = false
            val param = NativeTreeRequestParam(
                showEmptyDeviceStore = expandToArea,
                capabilities = AuthorityHelper.getFlowCabsByAuthorityMode(authorityMode)
            )
            // The store data is prepared off the main thread, and the lookup after it runs back on
            // Main using the same param key.
            withContext(Dispatchers.IO) {
                StoreAreaDataManager.prepareData(param)
            }
            val storeList = StoreAreaDataManager.getStoreList(param.getParamKey())
            val shopIdS = StringBuffer()
            val shopIds = arrayListOf<String>()
            // A separator goes after every id except the last. One store gives its id alone, and
            // an empty store list leaves shopId as an empty string.
            for (i in 0 until storeList.size) {
                shopIdS.append(storeList[i].id)
                shopIds.add(storeList[i].id ?: "")
                if (i != storeList.size - 1) shopIdS.append(",")
            }
            shopId = shopIdS.toString()

            // Order matters here: the views must exist before the listeners that use member_list,
            // and before any response writes to the header or the adapter.
            initView()
            initListener()
            getCustomerTotalCount()
            requestData(pageNum)
        }

    }


    /**
     * Fetches the header totals on a worker thread using the current filters and shows them in
     * mToStoreInfoView. A failed call is only logged and leaves the header unchanged.
     */
    private fun getCustomerTotalCount() {
        doAsync {
            val call = RetrofitManager.getRetrofitService().getCustomerTotalCount(
                arrayOf(chooseVip),
                shopId,
                saleAssociatedId,
                chooseSex,
                if (startTime == 0L) null else startTime,
                if (endTime == 0L) null else endTime
            )
            var result: CommonResp<*>? = null
            try {
                result = RetrofitManager.transFormer(call.execute())
            } catch (e: Exception) {
                e.printStackTrace()
            }
            // Back on the UI thread, only a successful response is read. Its data is cast to
            // CustomerListSumModel, and the total, male and female counts fill the formatted
            // string resource.
            uiThread { thread ->
                if (result?.isSucceed() == true) {
                    try {
                        @Suppress("UNCHECKED_CAST")
                        val datas = result?.data as CustomerListSumModel?
                        var man = datas?.male
                        var woman = datas?.female
                        val content = getString(R.string.person_numbers_details_info, datas?.memberTotal, man, woman)
                        val str = String.format(content)
                        mToStoreInfoView?.setData(str, "")
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }
        }
    }

    /**
     * Loads one page of at most 10 members for the given index with the current filters. On the UI
     * thread it merges the page into mMembersDatas, refreshes the adapter and content view, and
     * ends the pull-to-refresh state. The wait dialog shown here is closed in that UI callback
     * whatever the outcome.
     */
    private fun requestData(pagNum: Int) {
        showWaitDialog()
        doAsync {
            val call = RetrofitManager.getRetrofitService().getCustomerList(
                if (TextUtils.isEmpty(chooseVip)) null else arrayOf(chooseVip),
                null,
                null,
                shopId,
                saleAssociatedId,
                null,
                chooseSex,
                if (startTime == 0L) null else startTime,
                if (endTime == 0L) null else endTime,
                null,
                pagNum,
                10
            )
            var result: CommonResp<*>? = null
            // Passed to the content view. It stays 0 on a failed call unless the error text is
            // empty, in which case it becomes 1000.
            var respCode = 0
            try {
                result = RetrofitManager.transFormer(call.execute())
            } catch (e: Exception) {
                e.printStackTrace()
            }
            uiThread { thread ->
                try {
                    cancelDialog()
                    if (result?.isSucceed() == true) {
                        // Page 0 clears the list first, so a refresh replaces the list instead of
                        // appending to it. An empty first page leaves the list empty without a
                        // toast.
                        if (pagNum == 0) {
                            mMembersDatas.clear()
                            @Suppress("UNCHECKED_CAST")
                            val datas = result?.data as PageListContainer<CustomerMemberModel>?
                            val customerDatas = datas?.content as? ArrayList<CustomerMemberModel>
                            if (customerDatas != null && customerDatas.isNotEmpty()) {
                                mMembersDatas.addAll(customerDatas)
                            }
                        } else {
                            // A later page appends its members, and an empty or missing page only
                            // shows the no-more-data toast.
                            @Suppress("UNCHECKED_CAST")
                            val datas = result?.data as PageListContainer<CustomerMemberModel>?
                            val customerDatas = datas?.content as? ArrayList<CustomerMemberModel>
                            if (customerDatas != null && customerDatas.isNotEmpty()) {
                                mMembersDatas.addAll(customerDatas)
                            } else {
                                koToast(resources.getString(R.string.no_more_data))
                            }
                        }
                        mMemberAdapter?.notifyDataSetChanged()
                        respCode = result!!.respCode
                        // contentType only moves to 1 here, so an empty result keeps whatever
                        // value it had before.
                        if (mMembersDatas.size > 0) {
                            contentType = 1
                        }
                    } else {
                        // The server's error text is used when present. An empty text or the
                        // literal "null" falls back to the generic failure string, sets the
                        // content state to 3 and sets the code to 1000.
                        var errorStr = result?.errorDescription
                        if (errorStr == "null" || TextUtils.isEmpty(errorStr)) {
                            errorStr = resources.getString(R.string.toast_get_data_faild)
                            contentType = 3
                            respCode = 1000
                        }
                        koToast(errorStr.toString())
                    }
                    // Runs on success and failure alike, with the member count taken after the
                    // merge.
                    mContentView?.setContentView(
                        contentType,
                        respCode,
                        mMembersDatas.size,
                        member_list
                    )
                    member_list?.onRefreshComplete()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }

    /**
     * 加载用户的view布局
     */
    private fun initView() {
        // A click on the no-content view retries from page 0.
        mContentView = NoContentManager(this).apply {
            this?.setOnclickListener(View.OnClickListener {
                pageNum = 0
                requestData(pageNum)
            })
        }
        mToStoreInfoView = ToStoreInfoView(this)
        // The totals header is added before setAdapter, so it sits above the member rows.
        member_list.refreshableView.addHeaderView(mToStoreInfoView)
        mMemberAdapter = MemberAdapter()
        member_list.setAdapter(mMemberAdapter)
    }


    /**
     * 初始化监听
     */
    private fun initListener() {
        // Clears every filter except shopId, then opens the filter screen with RESULT_CODE as the
        // request code. Nothing is reloaded until a result comes back.
        filter_icon.setOnClickListener {
            startTime = 0L
            endTime = 0L
            this.chooseSex = null
            chooseVip = null
            saleAssociatedId = null
            startActivityForResult<CustomerFilterActivity>(RESULT_CODE)
        }
        member_list.setOnItemClickListener { parent, view, position, id ->
            try {
                // Click positions count the pull-to-refresh header and the totals header ahead of
                // the members. An index out of range is caught below and the click is ignored.
                val item = mMembersDatas[position - 2]
                val intent = Intent(this, MemberDetailActivity::class.java)
                intent.putExtra("uuid", item.id)
                startActivity(intent)
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }

        // BOTH enables pull down, which reloads page 0, and pull up, which loads the next page.
        member_list.mode = PullToRefreshBase.Mode.BOTH
        member_list.setOnRefreshListener(object : PullToRefreshBase.OnRefreshListener2<ListView> {
            override fun onPullDownToRefresh(refreshView: PullToRefreshBase<ListView>) {
                pageNum = 0
                requestData(pageNum)
            }

            override fun onPullUpToRefresh(refreshView: PullToRefreshBase<ListView>) {
                // Each pull up asks for the next index; for example, after pages 0 and 1 the next
                // request is for page 2.
                pageNum++
                requestData(pageNum)
            }
        })
    }

    /**
     * Acts only on an OK result whose request code equals ToStoreInformActivity.RESULT_CODE. It
     * copies the filter extras into the fields, with missing times becoming 0, then reloads page 0
     * and the totals using them.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK && requestCode == ToStoreInformActivity.RESULT_CODE) {
            startTime = data?.getLongExtra("CHOOSE_TIME_START", 0) ?: 0
            endTime = data?.getLongExtra("CHOOSE_TIME_END", 0) ?: 0
            shopId = data?.getStringExtra("CHOOSE_SHOP_ID")
            chooseSex = data?.getStringExtra("CHOOSE_SEX")
            chooseVip = data?.getStringExtra("CHOOSE_VIP")
            saleAssociatedId = data?.getStringExtra("choose_sale_associated")
            pageNum = 0
            requestData(pageNum)
            getCustomerTotalCount()
        }

    }


    /**
     * Walks every entry and returns the value whose key equals the key argument, or an empty
     * string when none does. The adapter uses it to turn a storeId into its nameMap value for the
     * address line.
     */
    fun getKeyByValue(map: Map<String, String>, key: String): String {
        var keyStr = ""
        val ent = map.entries.iterator()
        while (ent.hasNext()) {
            val entry = ent.next()
            if (key == entry.key) {
                keyStr = entry.value
            }
        }
        return keyStr
    }

    override fun onResume() {
        super.onResume()
        // Reloads from the first page each time the screen resumes once the store list has
        // loaded. The first load is started after the store list is ready.
        if (mMemberAdapter != null) {
            pageNum = 0
            requestData(pageNum)
        }
    }

    /**
     * Cancels mainJob before the activity is torn down, which stops a pending store load from
     * going on to build views.
     */
    override fun onDestroy() {
        mainJob.cancel()
        super.onDestroy()
    }

    /**
     * Builds member rows from mMembersDatas and keeps each row's ViewHolder in the view tag for
     * reuse.
     */
    inner class MemberAdapter : BaseAdapter() {
        override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
            var view = convertView
            var holder: ViewHolder
            // A new row is inflated and its views are looked up once; a recycled row takes its
            // holder back from the tag.
            if (view == null) {
                view = LayoutInflater.from(this@CustomerListActivity).inflate(R.layout.item_ember_list, null)
                holder = ViewHolder()
                holder.ivHead = view!!.findViewById(com.kunteng.eye.R.id.iv_head)
                holder.ivMember = view.findViewById(R.id.iv_member)
                holder.tvName = view.findViewById(com.kunteng.eye.R.id.tv_name)
                holder.tvVip = view.findViewById(com.kunteng.eye.R.id.tv_vip)
                holder.tvAge = view.findViewById(com.kunteng.eye.R.id.tv_age)
                holder.ivSex = view.findViewById(com.kunteng.eye.R.id.iv_sex)
                holder.tvTime = view.findViewById(com.kunteng.eye.R.id.tv_time)
                holder.tvTag = view.findViewById(com.kunteng.eye.R.id.tv_Tag)
                holder.tvPhone = view.findViewById(com.kunteng.eye.R.id.tv_phone)
                holder.tvAddress = view.findViewById(com.kunteng.eye.R.id.tv_address)
                view.tag = holder
            } else {
                holder = view.tag as ViewHolder

            }

            // Any error while binding is logged, and the row is returned filled only as far as
            // binding got.
            try {
                val item = mMembersDatas[position]
                // The default image loads first, then each favourite icon loads over it, so the
                // last favourite decides the result. For example, favourites with URLs [url1,
                // empty] end on the default image.
                if (item.icons != null && item.icons!!.isNotEmpty()) {
                    commonImgLoad(holder.ivHead, R.mipmap.defalut_p_icon, true)
                    for (key in item.icons!!) {
                        if (key.isFav) {
                            if (!TextUtils.isEmpty(key.iconUrl)) {
                                commonImgLoad(holder.ivHead, key.iconUrl, true)
                            } else {
                                commonImgLoad(holder.ivHead, R.mipmap.defalut_p_icon, true)
                            }
                        }
                    }
                } else {
                    commonImgLoad(holder.ivHead, R.mipmap.defalut_p_icon, true)
                }

                // Every row shows the same VIP badge, while the type name beside it comes from
                // memberType.
                holder.ivMember?.setImageResource(R.mipmap.member_vip_icon)
                holder.tvName?.text = item.name
                val tagsModel = item.memberType
                holder.tvVip?.text = tagsModel?.name
                // A known age is shown with the to_store_years suffix appended; for example, 30
                // becomes "30" followed by that string.
                if (item.age == null)
                    holder.tvAge?.text = ""
                else {
                    holder.tvAge?.text = item.age.toString() + resources.getString(R.string.to_store_years)
                }

                holder.tvPhone?.text = item.mobile
                // Only the exact values "MALE" and "FEMALE" show an icon. Any other value, null
                // included, hides the icon.
                if (item.sex.equals("MALE")) {
                    holder.ivSex?.visibility = View.VISIBLE
                    holder.ivSex?.setImageResource(R.mipmap.man_icon)
                } else if (item.sex.equals("FEMALE")) {
                    holder.ivSex?.visibility = View.VISIBLE
                    holder.ivSex?.setImageResource(R.mipmap.woman_icon)
                } else {
                    holder.ivSex?.visibility = View.GONE
                }
                // Custom tags come first, then standard tags, and both are shown in one container.
                val list = mutableListOf<String>()
                item.tags?.let { tags ->
                    if (tags.size > 0) {
                        for (i in 0 until tags.size) {
                            // A tag with a null name is skipped.
                            tags[i].name?.let { list.add(it) }
                        }
                    }
                }

                item.standardTags?.let { standardTags ->
                    if (standardTags.isNotEmpty()) {
                        for (i in 0 until standardTags.size) {
                            standardTags[i].name?.let { list.add(it) }
                        }
                    }
                }
                holder.tvTag?.setTags(list)

                if (item.nameMap != null) {
                    // A null storeId leaves the address empty.
                    holder.tvAddress?.text = item.storeId?.let { getKeyByValue(item.nameMap!!, it) } ?: ""
                } else {
                    holder.tvAddress?.text = ""
                }

                // The creation time is shown through getYearMonth, or left blank when it is
                // absent.
                if (item.createdTime != null) {
                    holder.tvTime?.text = getYearMonth(item.createdTime!!)
                } else {
                    holder.tvTime?.text = ""
                }
                // Tapping the head image opens PhotoViewActivity at index 0 with the URLs of every
                // favourite icon that has one. With no icons, the list passed is empty.
                holder.ivHead?.setOnClickListener {
                    val arrayList = arrayListOf<String>()
                    for (key in item.icons.orEmpty()) {
                        if (key.isFav) {
                            if (key.iconUrl != null) {
                                key.iconUrl?.let {
                                    arrayList.add(it)
                                }
                            }
                        }
                    }
                    val intent = Intent(this@CustomerListActivity, PhotoViewActivity::class.java)
                    intent.putExtra("index", 0)
                    intent.putExtra("pics", arrayList)
                    startActivity(intent)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return view
        }


        /**
         * Returns the position itself rather than a member, because rows are read from
         * mMembersDatas directly.
         */
        override fun getItem(position: Int): Any {
            return position
        }


        /**
         * Every row reports an id of 0.
         */
        override fun getItemId(position: Int): Long {
            return 0
        }

        /**
         * The header views are not counted here, because the list adds them around this count.
         */
        override fun getCount(): Int {
            return mMembersDatas.size
        }

        /**
         * Caches a row's views. A field stays null when its lookup finds nothing, and binding
         * reaches the views through safe calls.
         */
        inner class ViewHolder {
            var ivHead: ImageView? = null
            var ivMember: ImageView? = null
            var tvName: TextView? = null
            var tvVip: TextView? = null
            var tvAge: TextView? = null
            var ivSex: ImageView? = null
            var tvTime: TextView? = null
            var tvTag: TagContainerLayout? = null
            var tvAddress: TextView? = null
            var tvPhone: TextView? = null
        }
    }
}
