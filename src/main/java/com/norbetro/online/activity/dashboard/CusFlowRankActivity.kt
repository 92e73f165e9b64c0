/*
 * Shows a sortable, pageable table of index values per store or group, filtered by a date range, a
 * set of chosen index ids and a store group. initVM picks the view model from the "Capability"
 * extra, initView wires the filter controls, and initData loads the default area before the first
 * query. Every filter change ends in getData, which sets the page and asks the view model for
 * rows; the rows come back through the formData LiveData, where page 0 replaces the table and
 * later pages append to it. Store choice travels over EventBus, matched by a request GUID, while
 * index choice returns through onActivityResult.
 */
package com.norbetro.online.activity.dashboard

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.activity.result.contract.ActivityResultContracts
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.kelin.scrollablepanel.library.ScrollablePanel
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.norbetro.online.R
import com.norbetro.online.activity.selector.StoreSelectorActivity
import com.norbetro.online.adapter.dashboard.CusFlowRankFormAdapter
import com.norbetro.online.base.BaseAndroidXActivity
import com.norbetro.online.constant.CommonSelectorNodeType
import com.norbetro.online.event.SelectorRequestEvent
import com.norbetro.online.event.StoreSelectorResultEvent
import com.norbetro.online.model.activityparam.SelectorRequestParam
import com.norbetro.online.model.cusflow.AbstractCusFlowRankVm
import com.norbetro.online.model.filter.DateFilter
import com.norbetro.online.model.filter.StoreFilter
import com.norbetro.online.model.pickerview.PickerDateBaseModel
import com.norbetro.online.retrofit.model.cusflow.CusFlowIndexUtil
import com.norbetro.online.util.GuidHelper
import com.norbetro.online.util.PickerViewHelper
import com.norbetro.online.viewmodel.AccFlowRankVm
import com.norbetro.online.viewmodel.CusFlowIndexLabelModel
import com.norbetro.online.viewmodel.CusFlowRankVM
import com.norbetro.online.widget.NoContentLoadView
import com.norbetro.online.widget.TopActionBar
import com.norbetro.online.widget.popup.PopupSelectorBuilder
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.startActivityForResult

/**
 * initView and initData both read viewModel, and the observers use cusFlowRankFormAdapter, so
 * initVM must run first, then initView, before any data arrives.
 */
class CusFlowRankActivity : BaseAndroidXActivity<AbstractCusFlowRankVm>(),
        PickerViewHelper.OnDatePickListener {
    /**
     * When set, this id is the only starting index and the starting sort key; when null, the view
     * model's default indexes are used instead.
     */
    private var defaultIndexType: String? = null
    /**
     * Parallel to names: the position tapped in the date popup's names list picks the entry at the
     * same position here.
     */
    private lateinit var dates: List<Int>
    private lateinit var names: List<String>
    /**
     * Zero-based page number sent with each query; 0 means the response replaces the table, and
     * anything higher means it is appended.
     */
    private var page = 0
    /**
     * Index ids sent with every query; after a new selection, the first id becomes the sort key.
     */
    private var indexTypes: MutableList<String> = mutableListOf()
    private var mStoreFilter = StoreFilter()
    private val mDateFilter = DateFilter()
    private var enterpriseId = ""
    /**
     * Only "ASC" and "DESC" are set here; getData sends 1 for "ASC" and -1 for anything else.
     */
    private var sortType = "DESC"
    private var sortKey = ""
    /**
     * Rows requested per page; a response shorter than this turns load-more off.
     */
    private val size = 20

    /**
     * Sent with the store selector request and compared in onStoreChoosed, so result events
     * carrying another id are ignored.
     */
    private val storeRequestGUid = GuidHelper.getGuid()

    /**
     * The adapter holds this same list, so the observer edits it in place and then calls
     * notifyDataSetChanged rather than passing a new list.
     */
    private val formData: MutableList<List<CusFlowRankFormAdapter.FormModel>> =
        mutableListOf()
    private val params =
            HashMap<String, Any>()
    /**
     * 0x08 equals the intent default of 8, so the value is the same whether or not the extra is
     * present.
     */
    private var capabilities = 0x08

    // Launchers must be registered before the activity is started
    private val customPickLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            if (result.resultCode == Activity.RESULT_OK) {
                // Only RESULT_OK results are forwarded, with this activity as the listener; a
                // cancelled custom pick changes nothing.
                PickerViewHelper.onCustomResult(result.data, this)
            }
        }

    override fun setUpViewAndData(savedInstanceState: Bundle?) {
        setContentView(R.layout.activity_new_cus_flow_rank)
        // Needed for onStoreChoosed to receive events; onDestroy unregisters it.
        EventBus.getDefault().register(this)
    }

    override fun getPageName(): String {
        capabilities = intent.getIntExtra("Capability", 8)
        // 0xD7 and 0x20 get their own page names; every other value, including the default 8 when
        // the extra is missing, gives the standard name.
        return when (capabilities) {
            0xD7 -> {
                "CusFlowRankActivity_Accurate"
            }
            0x20 -> {
                "CusFlowRankActivity_individual"
            }
            else -> {
                "CusFlowRankActivity_stand"
            }
        }
    }

    override fun initVM() {
        defaultIndexType = intent.getStringExtra(DEFAULT_INDEX_TYPE)
        capabilities = intent.getIntExtra("Capability", 8)
        // Both view models are used only through AbstractCusFlowRankVm, so the rest of the screen
        // does not depend on which one is chosen.
        if (capabilities==0xD7) {
            viewModel = ViewModelProvider(this)[AccFlowRankVm::class.java]
        } else {
            viewModel = ViewModelProvider(this)[CusFlowRankVM::class.java]
        }
    }

    override fun initView() {
        findViewById<TopActionBar>(R.id.title_bar).setTitle(viewModel.getTitle(this))

        (intent.getSerializableExtra(SELECT_DATE) as? PickerDateBaseModel)?.let {
            mDateFilter.setCurrentFilter(it)
        } ?: kotlin.run {
            mDateFilter.setCurrentFilter(viewModel.getDefaultPickDate(this))
        }
        findViewById<TextView>(R.id.filter_txt_1).text =
            mDateFilter.getFilterStrShow(this)

        findViewById<TextView>(R.id.filter_txt_2).run {
            var indexNames = mutableListOf<String>()
            // Shows either the one default index or all default indexes joined by ",", for example
            // "A,B"; ids with no label add an empty entry. Long text is cut in the middle at about
            // 8 ems.
            defaultIndexType?.let {
                indexNames.add(CusFlowIndexUtil.getIndexResId(this@CusFlowRankActivity, it) ?: "")
            } ?: run {
                viewModel.getDefaultIndex().forEach {
                    indexNames.add(CusFlowIndexUtil.getIndexResId(this@CusFlowRankActivity, it) ?: "")
                }
            }
            this.text = indexNames.joinToString(",")
            ellipsize = TextUtils.TruncateAt.MIDDLE
            setSingleLine()
            maxEms = 8
        }
        findViewById<NoContentLoadView>(R.id.no_content_view).initNocentView()

        this.cusFlowRankFormAdapter =
            CusFlowRankFormAdapter(formData, findViewById<ScrollablePanel>(R.id.formView))
        findViewById<ScrollablePanel>(R.id.formView)
            .setPanelAdapter(cusFlowRankFormAdapter)

        // A header tap stores the column key and direction, then reloads from page 0 so the new
        // order starts at the top.
        cusFlowRankFormAdapter.setSortClickListener { key, sortType ->
            this.sortKey = key
            this.sortType = sortType
            getData()
        }

        findViewById<RelativeLayout>(R.id.filter_lay_1).setOnClickListener {
            // The popup lists names; the tapped position picks the matching entry in dates, and
            // the picker reports back through this activity's OnDatePickListener methods.
            PopupSelectorBuilder().buildWithStr(this@CusFlowRankActivity, names,
                object : PopupSelectorBuilder.ItemSelectListener {
                    override fun onItemSelected(position: Int) {
                        PickerViewHelper.pickDate(dates[position], this@CusFlowRankActivity, this@CusFlowRankActivity)
                    }
                }).showAsDropDown(it, 0, 0)
        }
        findViewById<RelativeLayout>(R.id.filter_lay_2).setOnClickListener {
            // The selection screen gets the current ids to pre-check, along with the enterprise id
            // and capability; its answer comes back in onActivityResult under REQUEST_CODE.
            startActivityForResult<CusFlowRankIndexSelectionActivity>(REQUEST_CODE,
                CHECKED_INDEXS_TYPES to indexTypes,
                ENTERPRISE_ID to enterpriseId,
                "Capability" to capabilities
            )
        }

        findViewById<TextView>(R.id.store_filter_tv).setOnClickListener {
            // The request is posted sticky before the selector starts, so EventBus can still
            // deliver it once the selector registers.
            EventBus.getDefault().postSticky(packStoreRequestEvent())
            startActivity<StoreSelectorActivity>("Capability" to capabilities,)
        }

        // Pull-to-refresh reloads from page 0, while load-more moves on to the next page.
        findViewById<SmartRefreshLayout>(R.id.smart_refresh_lay)
            .setOnRefreshListener {
                getData()
            }
        findViewById<SmartRefreshLayout>(R.id.smart_refresh_lay).setOnLoadMoreListener {
            getData(true)
        }
    }

    override fun initData() {
        capabilities = intent.getIntExtra("Capability", 8)
        // Both lists must be filled before the date popup is opened, since its click handler reads
        // them.
        dates = viewModel.dates
        names = viewModel.getDateOptions(this)
        defaultIndexType?.let {
            indexTypes.add(it)
            sortKey = it

        } ?: kotlin.run {
            indexTypes.addAll(viewModel.getDefaultIndex())
            // getDefaultIndex() must return at least one id here.
            sortKey = viewModel.getDefaultIndex()[0]
        }

        // The default area is awaited before the first getData, so the first query already carries
        // its groupId; if there is no area, groupId stays "".
        lifecycleScope.launch {
            viewModel.getDefaultArea()?.let {
                mStoreFilter.groupId = it.id ?: ""
                mStoreFilter.groupName =
                    it.context?.name ?: ""
                enterpriseId = it.context?.enterpriseId ?: ""
            }
            findViewById<TextView>(R.id.store_filter_tv)?.text = mStoreFilter.groupName
            getData()
        }

        // On page 0 the rows replace the list, and fewer than two rows shows the empty view. Later
        // pages drop their first row before appending, so the first row of each response is not
        // repeated. A later page is appended only when it has more than one row; otherwise paging
        // stops.
        viewModel.formData.observe(this, Observer {
            if (page == 0) {
                formData.clear()
                formData.addAll(it)

                if (formData.size < 2) {
                    findViewById<NoContentLoadView>(R.id.no_content_view).show()
                    findViewById<ScrollablePanel>(R.id.formView).visibility =
                        View.GONE
                } else {
                    findViewById<NoContentLoadView>(R.id.no_content_view).hide()
                    findViewById<ScrollablePanel>(R.id.formView).visibility = View.VISIBLE
                }
                findViewById<SmartRefreshLayout>(R.id.smart_refresh_lay).finishRefresh()
                findViewById<SmartRefreshLayout>(R.id.smart_refresh_lay)
                    .setEnableLoadMore(true)
            } else {
                if (it.size > 1) {
                    // The first row (the header the page repeats) is left out.
                    formData.addAll(it.drop(1))
                    findViewById<SmartRefreshLayout>(R.id.smart_refresh_lay).finishLoadMore()
                } else {
                    findViewById<SmartRefreshLayout>(R.id.smart_refresh_lay).finishLoadMoreWithNoMoreData()
                }
            }
            // For example, 12 rows on page 0 (fewer than 20) turn load-more off at once, while
            // exactly 20 rows leave it on.
            if (it.size < size) {
                findViewById<SmartRefreshLayout>(R.id.smart_refresh_lay).setEnableLoadMore(false)
            }
            cusFlowRankFormAdapter.notifyDataSetChanged()
        })

        viewModel.baseData.observe(this, Observer {
            // Any code other than 200 shows the empty view, ends both refresh and load-more as
            // failed, and turns load-more off.
            if (it.code != 200) {
                findViewById<NoContentLoadView>(R.id.no_content_view).show()
                findViewById<SmartRefreshLayout>(R.id.smart_refresh_lay).finishRefresh(false)
                findViewById<SmartRefreshLayout>(R.id.smart_refresh_lay).finishLoadMore(false)
                findViewById<SmartRefreshLayout>(R.id.smart_refresh_lay).setEnableLoadMore(false)
            }
        })
    }

    private fun getData(isLoadMore: Boolean = false) {
        if (isLoadMore) {
            // The page is changed before the request, so the view model always receives the page
            // the response belongs to.
            page++
        } else {
            page = 0
        }
        // realFilter is set in initView, and the !! calls throw if it is still null when a query
        // runs.
        viewModel.getCusFlowIndexDetails(this, mDateFilter.realFilter!!.startDateLong.toString(),
            mDateFilter.realFilter!!.endDateLong.toString(),
            mDateFilter.realFilter!!.timeType,
            indexTypes,
            sortKey,
            when (sortType) {
                "ASC" -> 1
                "DESC" -> -1
                else -> -1

            },
            page,
            size, capabilities = capabilities,
            groupId = mStoreFilter.groupId)
    }

    override fun onDatePicked(date: PickerDateBaseModel) {
        // A new date updates the label and reloads from page 0.
        mDateFilter.setCurrentFilter(date)
        findViewById<TextView>(R.id.filter_txt_1).text =
            mDateFilter.getFilterStrShow(this)
        getData()
    }

    override fun onCustomPicked(customIntent: Intent, requestCode: Int) {
        // The result of this launch comes back through customPickLauncher's callback.
        customPickLauncher.launch(
            PickerViewHelper.buildCustomIntent(this)
        )
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onStoreChoosed(event: StoreSelectorResultEvent) {
        // Each branch resets sortType to "DESC" but keeps sortKey, then reloads from page 0.
        if (event.param.resultUid == storeRequestGUid) {
            when (event.param.rootNode.nodeType) {
                CommonSelectorNodeType.NODE_GROUP -> {
                    // A group with a null nodeId clears groupId to "" instead of keeping the
                    // previous group.
                    event.param.rootNode.nodeId?.also { mStoreFilter.groupId = it }
                            ?: kotlin.run {
                                mStoreFilter.groupId = ""
                            }
                    val groupName = event.param.rootNode.nodeName
                    mStoreFilter.groupName = groupName ?: ""
                    findViewById<TextView>(R.id.store_filter_tv)?.text = groupName ?: ""
                    sortType = "DESC"
                    getData()
                }
                CommonSelectorNodeType.NODE_STORE -> {
                    // In this branch, the label shows mStoreFilter.groupName after the leaf ids
                    // are applied.
                    mStoreFilter.setCurrentFilter(event.param.rootNode.getSelectedLeaveNodeIdList())
                    findViewById<TextView>(R.id.store_filter_tv)?.text = mStoreFilter.groupName
                    sortType = "DESC"
                    getData()
                }
                else -> {
                    // 不需要处理
                }
            }
        }
    }

    /**
     * The current selection is pre-checked, or nothing when realFilter is null. Only one node can
     * be chosen, it must be a group, and groups with no devices or no stores are hidden.
     */
    fun packStoreRequestEvent(): SelectorRequestEvent {
        val param = SelectorRequestParam(
                mStoreFilter.realFilter ?: emptyList(),
                requestUid = storeRequestGUid
        )

        param.filterParam = StoreSelectorActivity.StoreSlectorFilterParam().apply {
            singleChoose = true
            showStoreData = false
            filterNoDeviceGroup = true
            filterNoStore = true
            selectAbleSet = hashSetOf(CommonSelectorNodeType.NODE_GROUP)
            // 能力值 门店有该能力才返回
            cabList = arrayListOf(capabilities)
        }
        return SelectorRequestEvent(param)
    }

    /**
     * Assigned in initView; the sort listener and the formData observer both use it.
     */
    private lateinit var cusFlowRankFormAdapter: CusFlowRankFormAdapter

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // CusFlowRankIndexSelectionActivity.RESULT_CODE is the result code this screen accepts from
        // the index selection screen. Any other code leaves the selection unchanged.
        if (requestCode == REQUEST_CODE && resultCode == CusFlowRankIndexSelectionActivity.RESULT_CODE) {
            val indexResultStrs = data?.getStringExtra("SelectResults")



            val list:List<CusFlowIndexLabelModel> = Gson().fromJson<List<CusFlowIndexLabelModel>>(indexResultStrs, object : TypeToken<List<CusFlowIndexLabelModel?>?>() {}.type);
            val indexNames = mutableListOf<String>()
            val indexTypes = mutableListOf<String>()
            for (i in list) {
                if (i.isChecked ) {
                    indexTypes.add(i.id)
                    indexNames.add(i.name)
                }
            }
            // List equality depends on order, so going from [A,B] to [B,A] counts as a change and
            // makes B the sort key; an identical selection skips the reload.
            if (indexTypes!= this.indexTypes) {
                this.indexTypes.clear()
                this.indexTypes.addAll(indexTypes)
                findViewById<TextView>(R.id.filter_txt_2).text =
                        indexNames.toString()
                            .replace("[", "").replace("]", "")
                sortType = "DESC"
                // At least one index must be checked, since first() throws on an empty list.
                sortKey = this.indexTypes.first()
                getData()
            }
        }
    }


    override fun onDestroy() {
        super.onDestroy()
        // Matches the register call in setUpViewAndData.
        EventBus.getDefault().unregister(this)
    }

    companion object {
        /**
         * Intent extra keys: SELECT_DATE holds a PickerDateBaseModel, DEFAULT_INDEX_TYPE holds a
         * single index id, and REQUEST_CODE marks the index selection request.
         */
        const val SELECT_DATE = "SELECT_DATE"
        const val INDOOR_COUNT = "INDOOR_COUNT"
        const val CHECKED_INDEXS_TYPES = "indexTypes"
        const val REQUEST_CODE = 10001
        const val ENTERPRISE_ID = "enterpriseId"
        const val DEFAULT_INDEX_TYPE = "DEFAULT_INDEX_TYPE"
    }
}
