/*
 * Lists the members recorded by auto-registration, ten per page, filtered by date range, store set
 * and status. Each filter (date popup or picked range, store selector, status popup) updates a
 * field and then calls loadData, which goes back to page 0 and fetches again. getMemberListsData
 * builds the query from currentDate, selectedStores and currentStatus on a background thread. Back
 * on the UI thread it replaces or extends memberList, which the adapter holds as its data. The
 * EventBus registration in setUpViewAndData is paired with the unregister in onDestroy; between
 * them, store results arrive through onStoreChoosen.
 */
package com.norbetro.online.activity

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.TextUtils
import android.util.SparseArray
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener
import com.norbetro.online.R
import com.norbetro.online.activity.selector.StoreSelectorActivity
import com.norbetro.online.base.BaseAppCompatActivity
import com.norbetro.online.data.DataManager
import com.norbetro.online.event.SelectorRequestEvent
import com.norbetro.online.event.StoreSelectorResultEvent
import com.norbetro.online.model.activityparam.SelectorRequestParam
import com.norbetro.online.retrofit.RetrofitManager
import com.norbetro.online.retrofit.model.member.CustomerMemberModel
import com.norbetro.online.retrofit.model.member.MemberQueryModel
import com.norbetro.online.util.DateToolModel
import com.norbetro.online.util.DateUtils
import com.norbetro.online.util.FormatUtils
import com.norbetro.online.util.authority.AuthorityHelper
import com.norbetro.online.util.authority.AuthorityHelper.AUTHORITY_MODE
import com.norbetro.online.util.commonImgLoad
import com.norbetro.online.util.findColorByColorId
import com.norbetro.online.util.setGone
import com.norbetro.online.widget.NoContentLoadView
import com.norbetro.online.widget.patrolstatistics.PatrolFilterView
import com.norbetro.online.widget.popup.PopupSelectorBuilder
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread
import org.jetbrains.anko.toast

class MemberAutoRegisterListActivity : BaseAppCompatActivity() {

    /**
     * Zero-based page index sent with each request. loadMore raises it before fetching, and a
     * failed fetch lowers it again.
     */
    internal var currentPage = 0

    /**
     * Request codes that onActivityResult uses to tell the time picker's result from the confirm
     * screen's result.
     */
    internal val REQUEST_FOR_DATE = 200
    private val REQUEST_COFIRM_MEMBER = 201
    /**
     * The status values are the positions in the status popup (0 all, 1 to be selected, 2
     * finished) and the keys of satusSA; getStatus turns them into the server's status strings.
     */
    private var STATUS_ALL = 0
    private val STATUS_WAIT_CHOOSE = 1
    private val STATUS_FINISHED = 2
    /**
     * Starts at STATUS_WAIT_CHOOSE, which matches the initial text set on filter_txt_3 in
     * initView.
     */
    internal var currentStatus = STATUS_WAIT_CHOOSE

    /**
     * Null means no date bound, so makeQueryData leaves startTime and endTime unset.
     */
    var currentDate: DateToolModel? = null
    internal var satusSA = SparseArray<String>()

    /**
     * The adapter is given this same list, so clearing or extending it and then calling
     * notifyDataSetChanged updates the rows.
     */
    var memberList = ArrayList<CustomerMemberModel>()
    var listAdapter: MemberArrivalListAdapter? = null

    /**
     * Store ids for the query. They start as every store that can auto-register, and the store
     * selector replaces them.
     */
    var selectedStores = ArrayList<String>()
    private var authorityMode = AUTHORITY_MODE.NORMAL

    /**
     * EventBus is registered first so store results can be received. initData fills selectedStores
     * before initView shows their count, and only then is the first page fetched.
     */
    override fun setUpViewAndData(savedInstanceState: Bundle?) {
        EventBus.getDefault().register(this)
        setContentView(R.layout.member_auto_register_list)
        initData()
        initView()
        initListener()
        getMemberListsData()
    }

    override fun onDestroy() {
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onStoreChoosen(event: StoreSelectorResultEvent) {
        // Replaces the store set with the selected leaf ids, refreshes the store-count label and
        // reloads from page 0.
        val param = event.param.copy()
        selectedStores.clear()
        selectedStores.addAll(param.rootNode.selectedLeaveNodeIdList)
        findViewById<PatrolFilterView>(R.id.filter_view).findViewById<TextView>(R.id.filter_txt_2)
            .text =
                String.format(this.getString(R.string.str_x_store_count), selectedStores.size.toString())
        loadData()
    }

    /**
     * Load-more is re-enabled here because an earlier short page may have turned it off.
     */
    internal fun loadData() {
        currentPage = 0
        findViewById<SmartRefreshLayout>(R.id.smart_refresh).setEnableLoadMore(true)
        getMemberListsData()
    }

    private fun loadMore() {
        currentPage++
        getMemberListsData()
    }

    /**
     * A store with a null id adds an empty string, which still counts in the label and still
     * appears in the joined storeIds.
     */
    private fun initData() {
        for (model in DataManager.instance.allStoreCanAutoRegister) {
            selectedStores.add(model.id ?: "")
        }
        satusSA.put(STATUS_ALL, getString(R.string.txt_all))
        satusSA.put(STATUS_WAIT_CHOOSE, getString(R.string.str_to_be_selected))
        satusSA.put(STATUS_FINISHED, getString(R.string.str_completed))
    }

    private fun initView() {
        findViewById<NoContentLoadView>(R.id.no_content_view).initNocentView()

        findViewById<TextView>(R.id.warning_tv2).setGone(
            this@MemberAutoRegisterListActivity.resources.getBoolean(
                R.bool.config_showContactNumber
            )
        )
        findViewById<PatrolFilterView>(R.id.filter_view).findViewById<TextView>(R.id.filter_txt_2)
            .text =
                String.format(this.getString(R.string.str_x_store_count), selectedStores.size.toString())
        findViewById<PatrolFilterView>(R.id.filter_view).findViewById<TextView>(R.id.filter_txt_1).text =
                getString(R.string.str_all_dates)
        findViewById<PatrolFilterView>(R.id.filter_view).findViewById<TextView>(R.id.filter_txt_3).text =
                getString(R.string.str_to_be_selected)
        // The list shares memberList with the adapter.
        findViewById<RecyclerView>(R.id.member_list_rv).apply {
            layoutManager = LinearLayoutManager(this@MemberAutoRegisterListActivity)
        }
        listAdapter = MemberArrivalListAdapter(memberList)
        findViewById<RecyclerView>(R.id.member_list_rv).adapter = listAdapter
        // Only rows still waiting to be chosen open the confirm screen. Finished rows ignore taps.
        listAdapter?.setOnItemClickListener { adapter, view, position ->
            if (memberList[position].status == "WAIT_CHOOSE") {
                val intent =
                    Intent(this@MemberAutoRegisterListActivity, ConfirmMemberAvatarActivity::class.java)
                intent.putExtra("MEMBER_ID", memberList[position].id)
                startActivityForResult(intent, REQUEST_COFIRM_MEMBER)
            }
        }
    }

    private fun getMemberAna() {
        doAsync {
            val double = RetrofitManager.mockService.getFaceImgAnalyze("")
            try {
                double?.execute()
            } catch (e: Exception) {
                e.printStackTrace()
            }
            uiThread {

            }
        }
    }

    /**
     * Pull-to-refresh reloads from page 0. Load-more asks for the next page on top of what is
     * shown.
     */
    private fun initListener() {
        findViewById<SmartRefreshLayout>(R.id.smart_refresh).setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            override fun onLoadMore(refreshLayout: RefreshLayout) {
                loadMore()
            }

            override fun onRefresh(refreshLayout: RefreshLayout) {
                loadData()
            }
        })

        findViewById<PatrolFilterView>(R.id.filter_view).findViewById<RelativeLayout>(R.id.filter_lay_1).setOnClickListener {
            // Position 0 clears the date filter at once. Position 1 opens the time picker, preset
            // to the past seven days.
            val dateList = listOf<String>(getString(R.string.str_all_dates), getString(R.string.custom_xml))
            PopupSelectorBuilder()
                    .buildWithStr(this@MemberAutoRegisterListActivity, dateList, object : PopupSelectorBuilder.ItemSelectListener {
                        override fun onItemSelected(pos: Int) {
                            if (pos == 1) {
                                val date = DateToolModel.getPastDay(7)
                                val intent = Intent(this@MemberAutoRegisterListActivity, SelectTimeActivity::class.java)
                                intent.putExtra("startTime", date.startDateLong)
                                // The preset end is moved back by 120,000 ms, which is two
                                // minutes.
                                intent.putExtra("endTime", date.endDateLong - 60 * 1000 * 2)
                                // The value sent is 90.
                                intent.putExtra("maxSelectCount", (1 + 89).toLong())
                                intent.putExtra(SelectTimeActivity.TIME_TYPE, 65282)
                                startActivityForResult(intent, REQUEST_FOR_DATE)
                            } else {
                                currentDate = null
                                refreshDateFilterTxt()
                                loadData()
                            }
                        }
                    })
                    .showAsDropDown(findViewById<PatrolFilterView>(R.id.filter_view), 0, 0)
        }

        findViewById<PatrolFilterView>(R.id.filter_view).findViewById<RelativeLayout>(R.id.filter_lay_2).setOnClickListener {
            // The request is posted sticky before the selector starts, so it is still held for
            // StoreSelectorActivity once that screen starts. The choice comes back through
            // onStoreChoosen.
            EventBus.getDefault().postSticky(packStoreRequestEvent())
            startActivity(Intent(this@MemberAutoRegisterListActivity, StoreSelectorActivity::class.java))
        }

        findViewById<PatrolFilterView>(R.id.filter_view).findViewById<RelativeLayout>(R.id.filter_lay_3).setOnClickListener {
            // The popup's positions equal the STATUS_ values, so the chosen position is stored
            // straight into currentStatus and used as the key into satusSA.
            val dateList = listOf<String>(getString(R.string.txt_all), getString(R.string.str_to_be_selected),
                    getString(R.string.str_completed))
            PopupSelectorBuilder()
                    .buildWithStr(this@MemberAutoRegisterListActivity, dateList, object : PopupSelectorBuilder.ItemSelectListener {
                        override fun onItemSelected(pos: Int) {
                            currentStatus = pos
                            findViewById<PatrolFilterView>(R.id.filter_view).findViewById<TextView>(R.id.filter_txt_3).text =
                                    satusSA[pos]
                            loadData()
                        }
                    })
                    .showAsDropDown(findViewById<PatrolFilterView>(R.id.filter_view), 0, 0)
        }
    }

    /**
     * Wraps the current selection and a filter that asks for auto-register stores. On a new app
     * version authorityMode becomes ACCURATE. Because nothing resets it, it stays ACCURATE for
     * every later call.
     */
    private fun packStoreRequestEvent(): SelectorRequestEvent {
        val selectorParam = SelectorRequestParam(selectedStores)
        val mParam = StoreSelectorActivity.StoreSlectorFilterParam().apply {
            this.autoRegistDevice = true
            this.mUseNewInterface = true
            this.filterNoStore = true
        }
        if (DataManager.instance.isAppNewVersion) {
            authorityMode = AUTHORITY_MODE.ACCURATE
        }

        mParam.cabList = AuthorityHelper.getFlowCabsByAuthorityMode(authorityMode)
        selectorParam.filterParam = mParam
        return SelectorRequestEvent(selectorParam)
    }

    /**
     * Shows the "all dates" label when no range is set; otherwise it shows the range's
     * description.
     */
    internal fun refreshDateFilterTxt() {
        findViewById<PatrolFilterView>(R.id.filter_view).findViewById<TextView>(R.id.filter_txt_1).apply {
            if (currentDate == null) {
                text = getString(R.string.str_all_dates)
            } else {
                text = currentDate?.describ
            }
        }
    }

    /**
     * Any value other than 1 or 2, STATUS_ALL included, asks for both statuses.
     */
    private fun getStatus(): ArrayList<String> {
        if (currentStatus == STATUS_WAIT_CHOOSE) {
            return arrayListOf("WAIT_CHOOSE")
        } else if (currentStatus == STATUS_FINISHED) {
            return arrayListOf("FINISHED")
        } else {
            return arrayListOf("WAIT_CHOOSE", "FINISHED")
        }
    }

    /**
     * The dates are sent as millisecond counts in text form. Store ids are joined with commas, for
     * example ["a","b","c"] gives "a,b,c". With no stores selected, storeIds is left unset.
     */
    internal fun makeQueryData(): MemberQueryModel {
        val model = MemberQueryModel()
        currentDate?.apply {
            model.startTime = this.startDateLong.toString()
            model.endTime = this.endDateLong.toString()
        }
        val sb = StringBuffer()
        for (i_storeid in 0 until selectedStores.size) {
            sb.append(selectedStores[i_storeid])
            if (i_storeid != selectedStores.lastIndex) {
                sb.append(",")
            }
        }
        if (sb.isNotEmpty()) {
            model.storeIds = sb.toString()
        }

        model.status = getStatus()
        return model
    }

    /**
     * Asks for page currentPage with a page size of 10. The query is built on the background
     * thread from the fields as they are at that moment.
     */
    private fun getMemberListsData() {
        showWaitDialog()
        doAsync {
            val call = RetrofitManager.retrofitService.getMemberListsData(RetrofitManager.switchModelToBody(makeQueryData()), currentPage, 10)
            // Any exception from the call is printed and turns into null, and its message is kept
            // to show to the user.
            var errorMsg: String? = null
            val resultData = try {
                RetrofitManager.transFormer(call.execute())
            } catch (e: Exception) {
                e.printStackTrace()
                errorMsg = e.message
                null
            }
            // Called after every request, whether it succeeded or failed, and still off the UI
            // thread.
            DataManager.instance.refreshAvatarState()
            uiThread {
                cancleDialog()
                if (resultData == null) {
                    // A failed request keeps the list, the total and load-more as they were.
                    if (currentPage > 0) {
                        currentPage--
                    }
                    findViewById<SmartRefreshLayout>(R.id.smart_refresh).finishLoadMore(false)
                    findViewById<SmartRefreshLayout>(R.id.smart_refresh).finishRefresh(false)
                    errorMsg?.let { this@MemberAutoRegisterListActivity.toast(it) }
                    return@uiThread
                }
                // Missing content counts as an empty page.
                val modelList = resultData?.data?.content.orEmpty()
                findViewById<TextView>(R.id.total_count_tv).text =
                        String.format(this@MemberAutoRegisterListActivity.getString(R.string.str_x_people), (resultData?.data?.metadata?.totalElements ?: 0).toString())
                // Fewer than 10 rows marks the last page, so load-more stays off until loadData
                // turns it back on. For example, 7 rows turn it off. If the last page holds
                // exactly 10 rows, load-more stays on; the next fetch then returns 0 rows and
                // turns it off.
                if (modelList.size < 10) {
                    findViewById<SmartRefreshLayout>(R.id.smart_refresh).setEnableLoadMore(false)
                }
                findViewById<SmartRefreshLayout>(R.id.smart_refresh).finishLoadMore()
                findViewById<SmartRefreshLayout>(R.id.smart_refresh).finishRefresh()
                // Page 0 replaces the list, and later pages add to it.
                if (currentPage == 0) {
                    memberList.clear()
                }
                memberList.addAll(modelList)



                // When no store can auto-register, the filter bar is passed false and the warning
                // layout follows whether the list is empty. Otherwise the no-content view follows
                // whether the list is empty.
                if (DataManager.instance.allStoreCanAutoRegister.isEmpty()) {
                    findViewById<PatrolFilterView>(R.id.filter_view).setGone(false)
                    findViewById<RelativeLayout>(R.id.no_auto_register_warning_lay).setGone(memberList.isEmpty())
                } else {
                    findViewById<NoContentLoadView>(R.id.no_content_view).setGone(memberList.isEmpty())
                }
                // This runs after the step above, so when real photos are off its settings win. It
                // sets the filter bar to false, the warning layout to true with the "real face
                // closed" text, and warning_tv2 to false.
                if (!DataManager.instance.showRealPhoto) {
                    findViewById<PatrolFilterView>(R.id.filter_view).setGone(false)
                    findViewById<RelativeLayout>(R.id.no_auto_register_warning_lay).setGone(true)
                    findViewById<RelativeLayout>(R.id.no_auto_register_warning_lay).findViewById<TextView>(R.id.warning_tv1).setText(R.string.str_close_real_face)
                    findViewById<RelativeLayout>(R.id.no_auto_register_warning_lay).findViewById<TextView>(R.id.warning_tv2).setGone(false)
                }

                listAdapter?.notifyDataSetChanged()

            }

        }
    }

    /**
     * It is an inner class so it can use the activity's strings, colors and image loader while
     * binding each member row.
     */
    inner class MemberArrivalListAdapter(dataList: List<CustomerMemberModel>) :
            BaseQuickAdapter<CustomerMemberModel, BaseViewHolder>(R.layout.item_member_auto_register_arrival, dataList) {

        override fun convert(helper: BaseViewHolder?, item: CustomerMemberModel) {
            if (helper == null) {
                return
            }
            item.apply {
                // The member's icon URL is loaded into user_icon_iv, with a default image passed
                // as the fallback.
                this@MemberAutoRegisterListActivity.commonImgLoad(helper.getView<ImageView>(R.id.user_icon_iv), this.favIcon?.iconUrl, true, R.mipmap.defalut_p_icon)
                helper.setText(R.id.user_phone_number_tv, this.memberCode)
                // The store name is looked up in the item's own nameMap by its storeId, and it is
                // null if either of them is missing.
                helper.setText(R.id.store_name_tv, this.nameMap?.get(this.storeId))
                // A missing createdTime is formatted as 0, the epoch.
                helper.setText(R.id.date_tv, DateUtils.longToStringNew(this.createdTime ?: 0L, "yyyy-MM-dd"))
                // Every status other than "FINISHED" is shown as to be selected, in orange.
                if (this.status == "FINISHED") {
                    helper.setTextColor(R.id.status_tv, findColorByColorId(R.color.theme_color))
                    helper.setText(R.id.status_tv, this@MemberAutoRegisterListActivity.getString(R.string.str_completed))
                } else {
                    helper.setTextColor(R.id.status_tv, Color.parseColor("#FFA414"))
                    helper.setText(R.id.status_tv, this@MemberAutoRegisterListActivity.getString(R.string.str_to_be_selected))
                }

                if (!TextUtils.isEmpty(item.name)) {
                    helper.setText(R.id.member_info_tv, item.name)
                } else {
                    helper.setText(R.id.member_info_tv, "")
                }
                if (!TextUtils.isEmpty(item.age)) {
                    helper.setText(R.id.member_info_age, item.age)
                } else {
                    helper.setText(R.id.member_info_age, "")
                }
                // The divider gets true only when both name and age are non-empty.
                helper.setGone(R.id.member_info_divider, !(TextUtils.isEmpty(item.name) || TextUtils.isEmpty(item.age)))

                // "FEMALE" and "MALE" pass true and set the matching drawable. Any other value,
                // null included, passes false.
                if (item.sex == "FEMALE") {
                    helper.setGone(R.id.gender_icon_iv, true)
                    helper.setImageResource(R.id.gender_icon_iv, R.drawable.gender_female)
                } else if (item.sex == "MALE") {
                    helper.setGone(R.id.gender_icon_iv, true)
                    helper.setImageResource(R.id.gender_icon_iv, R.drawable.gender_male)
                } else {
                    helper.setGone(R.id.gender_icon_iv, false)
                }
            }
        }
    }

    /**
     * Only RESULT_OK results change anything, so cancelling a picker leaves the filters as they
     * were.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == REQUEST_FOR_DATE) {
                // Missing extras become 0. The label divides the span by 86,400,000 ms per day, so
                // a start of 0 and an end of 604,800,000 give 7 days.
                currentDate = DateToolModel()
                currentDate?.apply {
                    startDateLong = data?.getLongExtra("startTime", 0L) ?: 0L
                    endDateLong = data?.getLongExtra("endTime", 0L) ?: 0L
                    describ = String.format(getString(R.string.x_total_days), FormatUtils.getNumberFormatter(0, false).format((endDateLong - startDateLong).toDouble() / 86400000))
                    refreshDateFilterTxt()
                    loadData()
                }
            } else if (requestCode == REQUEST_COFIRM_MEMBER) {
                // Reloads from page 0 so the confirmed member's row shows its new status.
                loadData()
            }
        }
    }

}
