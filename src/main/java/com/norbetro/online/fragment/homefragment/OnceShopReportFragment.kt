/*
 * Shows a paged, filterable list of inspection reports. In scan mode a tapped row opens a detail
 * screen, and in edit mode rows are checked for deletion. Each filter change writes into
 * filterModel, resets pageNum to 0 and calls getData, which hands the page to LoadReportsTask on a
 * single-thread executor. After a load, refreshViewWhenDataLoaded recounts deletable rows, updates
 * the total and ends the refresh or load-more animation. The store selector and the extra-filter
 * screen receive their request as a sticky EventBus event and answer with MAIN-thread events, so
 * the fragment stays registered from onViewCreated to onDestroyView.
 */
package com.norbetro.online.fragment.homefragment

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import androidx.activity.result.contract.ActivityResultContracts
import androidx.recyclerview.widget.LinearLayoutManager
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener
import com.norbetro.online.R
import com.norbetro.online.activity.filter.PatrolOnceReportFilterActivity
import com.norbetro.online.activity.newactivity.NewShopReportDetailsActivity
import com.norbetro.online.activity.patrolreport.CashierInspectionReportDetailsActivity
import com.norbetro.online.activity.patrolreport.PatrolReportDetailActivityV2
import com.norbetro.online.activity.selector.StoreSelectorActivity
import com.norbetro.online.base.BaseFragment
import com.norbetro.online.constant.AuthModules
import com.norbetro.online.constant.AuthModulesUtil
import com.norbetro.online.constant.ReportStatus
import com.norbetro.online.constant.getPatrolNameByType
import com.norbetro.online.event.SelectorRequestEvent
import com.norbetro.online.event.StoreSelectorResultEvent
import com.norbetro.online.model.activityparam.SelectorRequestParam
import com.norbetro.online.model.filter.PatrolReportFilterModel
import com.norbetro.online.retrofit.model.patrolreportupload.PatrolReportUploadModel
import com.norbetro.online.util.DateToolModel
import com.norbetro.online.util.DateUtil
import com.norbetro.online.util.FormatUtils
import com.norbetro.online.util.PickerViewHelper
import com.norbetro.online.util.getDaysOfSelection
import com.norbetro.online.util.longToFormedMHstr
import com.norbetro.online.util.longToFormedstr
import com.norbetro.online.util.setGone
import com.norbetro.online.util.koToast
import com.norbetro.online.util.findColorByColorId
import com.norbetro.online.util.authority.AuthorityHelper
import com.norbetro.online.util.authority.AuthorityTypes
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import kotlinx.android.synthetic.main.fragment_report_list.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.startActivity

/**
 * 单店上报（单店巡检）
 */
open class OnceShopReportFragment : BaseFragment() {

    /**
     * switchMode cycles the mode with modulo 2, so these two values must stay 0 and 1.
     */
    companion object {

        /**
         * 切换到普通模式
         *
         */
        const val MODE_SCAN = 0

        /**
         * 切换到删除模式
         *
         */
        const val MODE_EDIT = 1

        /**
         * Intent 中“与我相关”筛选项的键
         *
         */
        const val REPORT_ABOUT_MINE_OPTION = "reportAboutMineOption"
    }


    /**
     * The adapter reads this when binding rows and the item click listener reads it when routing a
     * tap; only switchMode changes it.
     */
    var currentMode = MODE_SCAN
    var areaId: String? = null
    var storeId: String? = null
    var patrolType: String? = null
    var subType: String? = null
    var startDateTime: Long? = null
    var endDateTime: Long? = null
    var groupId: String? = null

    /**
     * When true, the filter bar is hidden and initFilter is skipped, and the flag is passed on to
     * the V2 detail screen. It must be set before onViewCreated to have any effect.
     */
    protected var isCheckDraft: Boolean = false

    /**
     * The total number of reports. refreshViewWhenDataLoaded compares it with the loaded list size
     * to decide whether more pages remain, and deleteDataInCache lowers it by the number of
     * checked ids, never below 0.
     */
    var currentTotal: Int = 0
    var recAdapter: ReportListAdapter? = null
    /**
     * The count of loaded rows whose canBeDeleted is true. When checkSet reaches this size through
     * single checks, select-all is switched on.
     */
    var selectAbleTotalSize: Int = 0

    /**
     * Mirrors whether every deletable row is checked. It drives the select-all icon, and toggling
     * it rebuilds checkSet.
     */
    var flagSelectAll = false

    //list
    var pageNum: Int = 0
    /**
     * This same list instance is given to the adapter, so deleteDataInCache clears and refills it
     * in place instead of replacing it.
     */
    var mOnceReportListModel: ArrayList<PatrolReportUploadModel> = ArrayList()
    /**
     * Holds the ids of the checked reports, with a null id stored as "". It is cleared on
     * pull-to-refresh and when select-all is turned off.
     */
    var checkSet: HashSet<String> = HashSet()

    /**
     * A single thread, so page loads run one at a time in the order they were submitted. onDestroy
     * shuts it down.
     */
    var netWorkThreadPool: ExecutorService = Executors.newSingleThreadExecutor()

    /**
     * 筛选条件
     */
    var filterModel: PatrolReportFilterModel = PatrolReportFilterModel()
    /**
     * The last preset chosen in the date popup (0 = 7 days, 1 = 30 days). It starts at 1 to match
     * the initial "last 30 days" label, and it is used to restore the highlight when a custom
     * range is cancelled or unavailable.
     */
    private var selectDatePopupPosition = 1
    /**
     * Key 0 holds the "about me" popup and key 1 the date popup; the filter click listener shows
     * them by the same indices.
     */
    private val popups = HashMap<Int, PopupWindow>()

    // “与我相关”筛选项
    private var optionsAboutMine: java.util.ArrayList<String> = java.util.ArrayList()

    /**
     * Created as a property initializer, so it is registered before the fragment starts, as
     * AndroidX requires. OK stores the picked range as custom option 2 and reloads through
     * refreshFilterData; any other result puts the popup highlight back on the last preset.
     */
    private val timeSelectorLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        if (result.resultCode == Activity.RESULT_OK) {
            filterModel.patrolFinishTimeOption = 2
            filterModel.patrolFinishTime = PickerViewHelper.makeDate(result.data)
            refreshFilterData()
        } else {
            report_filter.setSelectPopup(popups[1], selectDatePopupPosition)
        }
    }

    /**
     * Inflated with a null parent, so the root's XML layout params are not applied against the
     * container.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return View.inflate(requireContext(), R.layout.fragment_report_list, null)
    }

    /**
     * initView must run before initListener: the item click listener is attached through
     * recAdapter?. and would be skipped while the adapter is still null.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Stays registered until onDestroyView, so results posted while a selector activity is on
        // top still arrive on the main thread.
        EventBus.getDefault().register(this)
        initView()
        if (!isCheckDraft) {
            initFilter()
        }
        initListener()
    }

    /**
     * Paired with the register call in onViewCreated, so events are no longer delivered once the
     * views behind the synthetic properties are gone.
     */
    override fun onDestroyView() {
        EventBus.getDefault().unregister(this)
        super.onDestroyView()
    }

    /**
     * shutdown stops new loads from being accepted, but tasks already submitted still run to
     * completion.
     */
    override fun onDestroy() {
        netWorkThreadPool.shutdown()
        super.onDestroy()
    }

    /**
     * Every return to this screen, for example from a detail, selector or filter screen, reloads
     * the list from the first page with the current filters.
     */
    override fun onResume() {
        super.onResume()
        pageNum = 0
        getData(pageNum)
    }


    /**
     * The filter bar's visibility depends on isCheckDraft and the manage button's on the delete
     * permission. The adapter wraps mOnceReportListModel and its rows are spaced by
     * ReportItemDecoration.
     */
    open fun initView() {
        report_filter.setGone(!isCheckDraft)
        manage_tv.setGone(AuthorityHelper.checkAuthority(AuthorityTypes.patrol_report_delete))
        no_content_view.initNocentView()
        recAdapter = ReportListAdapter(mOnceReportListModel)
        report_list_recycler.layoutManager = LinearLayoutManager(context)
        report_list_recycler.adapter = recAdapter
        report_list_recycler.addItemDecoration(ReportItemDecoration())
    }

    /**
     * Starts from reset filters. A "storeId" extra on the host Intent becomes the only selected
     * store, and a REPORT_ABOUT_MINE_OPTION extra picks the initial "about me" label, falling back
     * to the first option. indexOf maps that label back to its position.
     */
    private fun initFilter() {
        filterModel.resetData()
        activity?.let {
            it.intent?.let {
                val storeId = it.getStringExtra("storeId")
                storeId?.let {
                    val mutableList = filterModel.storeIds
                    mutableList.clear()
                    mutableList.add(storeId)
                }
            }
        }
        optionsAboutMine = PatrolReportFilterModel.getOptionsAboutMine(requireContext())
        val tips = activity?.intent?.getStringExtra(REPORT_ABOUT_MINE_OPTION)
            ?: optionsAboutMine.first()
        filterModel.reportAboutMineOption = optionsAboutMine.indexOf(tips)

        report_filter.apply {
            setContent(0, tips)
            // The 30-day label matches both the popup's initial selection of 1 and
            // selectDatePopupPosition.
            setContent(1, getString(R.string.last_30_days))
            setContent(3, getString(R.string.str_more_screen))
            setShowLay4()
            popups[0] = addPopup(optionsAboutMine, filterModel.reportAboutMineOption) { position, selectText ->
                report_filter.setContent(0, selectText)
                filterModel.reportAboutMineOption = position
                pageNum = 0
                getData(pageNum)
            }
            // Positions 0 and 1 are presets: 0 calls chooseDate(7) and 1 calls chooseDate(30). Any
            // other position opens the custom range picker seeded with the current range.
            // selectDatePopupPosition records only presets, so cancelling the picker restores the
            // last preset.
            popups[1] = addPopup(DateUtil.getDateList(requireContext()), 1, arrayListOf(2)) { position, selectText ->
                if (position == 0 || position == 1) {
                    filterModel.patrolFinishTimeOption = position
                    report_filter.setContent(1, selectText)
                    // The range is filled in before getData so the reload already uses the new
                    // dates.
                    chooseDate(if (position == 0) 7 else 30)
                    pageNum = 0
                    getData(pageNum)
                    selectDatePopupPosition = position
                } else {
                    // Without an existing range there is nothing to seed the picker with, so the
                    // selection snaps back instead.
                    val dateEntity = filterModel.patrolFinishTime
                    if (dateEntity != null) {
                        timeSelectorLauncher.launch(
                            PickerViewHelper.buildCustomIntent(
                                requireContext(),
                                dateEntity.startDateLong,
                                dateEntity.endDateLong,
                                0xff03
                            )
                        )
                    } else {
                        report_filter.setSelectPopup(popups[1], selectDatePopupPosition)
                    }
                }
            }
            // The third slot shows how many stores are selected.
            setContent(2, filterModel.storeIds.size.toString() + getString(R.string.to_store_home_store))
            setFilterClickListener {
                when (it) {
                    0, 1 -> {
                        popups[it]?.let { popup -> report_filter.showPopup(popup) }
                    }
                    2 -> {
                        // The request is posted as a sticky event before the selector starts, so
                        // the selector can still read it after it comes up. The answer arrives in
                        // onSelectStoreEvent.
                        EventBus.getDefault().postSticky(packStoreRequestEvent())
                        startActivity(Intent(activity, StoreSelectorActivity::class.java))
                    }
                    3 -> {
                        // Same pattern as the store selector; the edited filters come back through
                        // onPatrolReportFilter.
                        EventBus.getDefault().postSticky(PatrolOnceReportFilterActivity.PatrolReportRequest(filterModel))
                        requireContext().startActivity<PatrolOnceReportFilterActivity>()
                    }
                }
            }
        }
    }

    /**
     * Replaces the whole filter model with the returned one, then redraws every filter label and
     * reloads from page 0.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onPatrolReportFilter(event: PatrolOnceReportFilterActivity.PatrolReportResp) {
        filterModel = event.data
        refreshFilterData()
    }

    private fun initListener() {
        /**
         * 删除
         */
        report_delete_btn.setOnClickListener(DeleteClickListener(this))

        /**
         * 全选初始化
         */
        select_all_lay.setOnClickListener {
            // checkSet must be rebuilt before the redraw so the rows bind with the new check
            // state.
            flagSelectAll = !flagSelectAll
            refreshSelectedData()
            onSelectAllStateChange()
        }

        manage_tv.setOnClickListener {
            switchMode()
        }

        // In edit mode a tap toggles the row's check. In scan mode the user needs at least one of
        // the two inspection modules for that row's store. V2 and V3 reports open the cashier
        // detail when the type is CASHIER_INSPECT and the V2 detail otherwise; any other version
        // opens NewShopReportDetailsActivity.
        recAdapter?.setOnItemClickListener { _, _, position ->
            if (currentMode == MODE_EDIT) {
                onItemCheck(mOnceReportListModel[position])

            } else {
                if (mOnceReportListModel.size > 0) {

                    // 检查是否有权限进入该上报
                    val positionModel = mOnceReportListModel[position]
                    if (!AuthModulesUtil.hasAuthModulesUnion(
                            positionModel.storeId,
                            AuthModules.INSPECTION_MANAGEMENT.name,
                            AuthModules.PROCESS_INSPECTION_COMMON.name
                        )
                    ) {
                        koToast(getString(R.string.str_no_service_store))
                        return@setOnItemClickListener
                    }

                    if (positionModel.ver == "V2" || positionModel.ver == "V3") {
                        if (positionModel.type == "CASHIER_INSPECT") {
                            startActivity(
                                Intent(requireContext(), CashierInspectionReportDetailsActivity::class.java).apply {
                                    // A null id is sent as an empty uuid.
                                    putExtra("uuid", positionModel.id ?: "")
                                }
                            )
                        } else {
                            val reportDetailIntent = Intent(activity, PatrolReportDetailActivityV2::class.java).apply {
                                putExtra("REPORT_VER", mOnceReportListModel[position].ver)
                                putExtra("rePortId", mOnceReportListModel[position].id)
                                putExtra("isCheckDraft", isCheckDraft)

                            }
                            activity?.startActivity(reportDetailIntent)
                        }
                    } else {
                        val intent = Intent(activity, NewShopReportDetailsActivity::class.java)
                        intent.putExtra("rePortId", mOnceReportListModel[position].id)
                        activity?.startActivity(intent)
                    }
                }
            }
        }
        // Load-more fetches the next page. Refresh starts again at page 0 and also drops every
        // checked id.
        smart_refresh.setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            override fun onLoadMore(p0: RefreshLayout) {
                pageNum += 1
                getData(pageNum)

            }

            override fun onRefresh(p0: RefreshLayout) {
                pageNum = 0
                checkSet.clear()
                getData(pageNum)
            }
        })
    }

    /**
     * Cycles the mode: 0 becomes (0+1)%2 = 1 and 1 becomes (1+1)%2 = 0.
     */
    fun switchMode() {
        currentMode = (currentMode + 1) % 2
        onModeChange()
    }

    private fun onModeChange() {
        // Every visible row is rebound so check icons and spacers switch with the mode.
        recAdapter?.notifyDataSetChanged()
        report_edit_lay.setGone(currentMode == MODE_EDIT)
        when (currentMode) {
            MODE_SCAN -> {
                manage_tv.text = getString(R.string.str_manage)
            }
            MODE_EDIT -> {
                manage_tv.text = getString(R.string.btn_complete)

            }
        }
    }

    /**
     * Brings the filter bar in line with filterModel after it was replaced or changed by the
     * picker, then reloads page 0. Option 2 uses !! on both range ends, so it expects
     * patrolFinishTime to be filled whenever option 2 is set, as the picker result path does.
     */
    private fun refreshFilterData() {
        val optionsAboutMineStr = optionsAboutMine[filterModel.reportAboutMineOption]
        report_filter.setContent(0, optionsAboutMineStr)
        report_filter.setSelectPopup(popups[0], filterModel.reportAboutMineOption)

        val patrolFinishTime = filterModel.patrolFinishTimeOption
        when (patrolFinishTime) {
            0 -> {
                report_filter.setContent(1, getString(R.string.last_seven_day))
            }
            1 -> {
                report_filter.setContent(1, getString(R.string.last_30_days))
            }
            2 -> {
                val totalDays = getDaysOfSelection(filterModel.patrolFinishTime?.startDateLong!!, filterModel.patrolFinishTime?.endDateLong!!)
                report_filter.setContent(1, String.format(getString(R.string.x_total_days), totalDays.toString()))
            }
        }
        report_filter.setSelectPopup(popups[1], filterModel.patrolFinishTimeOption)
        report_filter.setContent(2, filterModel.storeIds.size.toString() + getString(R.string.to_store_home_store))
        pageNum = 0
        getData(pageNum)

    }

    /**
     * Passes the stores already chosen as the preselection. The selector is limited to stores with
     * one of the two inspection modules. Request code 201 tags the request so onSelectStoreEvent
     * ignores results meant for other screens.
     */
    private fun packStoreRequestEvent(): SelectorRequestEvent {
        val storeRequestParam = SelectorRequestParam(filterModel.storeIds)
        val filterParam = StoreSelectorActivity.StoreSlectorFilterParam().apply {
            showNoDeviceStore = false
            filterNoStore = true
            mUseNewInterface = true
            authModules = listOf(
                AuthModules.INSPECTION_MANAGEMENT.name,
                AuthModules.PROCESS_INSPECTION_COMMON.name
            )
        }
        storeRequestParam.requestCode = 201
        storeRequestParam.filterParam = filterParam
        return SelectorRequestEvent(storeRequestParam)
    }

    /**
     * When a range object exists it is updated in place rather than replaced. Both ends come from
     * DateToolModel.getPastDay(day).
     */
    private fun chooseDate(day: Int) {
        if (filterModel.patrolFinishTime == null) {
            filterModel.patrolFinishTime = PickerViewHelper.makeDate(DateToolModel.getPastDay(day).startDateLong, DateToolModel.getPastDay(day).samedayEndlLongDate)
        } else {
            filterModel.patrolFinishTime?.startDateLong = DateToolModel.getPastDay(day).startDateLong
            filterModel.patrolFinishTime?.endDateLong = DateToolModel.getPastDay(day).samedayEndlLongDate
        }
    }

    private fun onSelectAllStateChange() {
        refreshSelectAllView()
        recAdapter?.notifyDataSetChanged()
    }

    /**
     * Turning select-all on adds only loaded rows that can be deleted. Turning it off clears every
     * check, including single checks made earlier.
     */
    private fun refreshSelectedData() {
        if (flagSelectAll) {
            for (it in mOnceReportListModel) {
                if (it.canBeDeleted == true) {
                    checkSet.add(it.id ?: "")
                }
            }
        } else {
            checkSet.clear()
        }
    }

    private fun refreshSelectAllView() {
        if (flagSelectAll) {
            select_all_icon.setImageResource(R.drawable.checked)
        } else {
            select_all_icon.setImageResource(R.drawable.uncheck_)
        }
    }

    /**
     * The empty view and the list get opposite flags, so exactly one of them is visible.
     */
    fun refreshNoContentView() {
        (no_content_view as View).setGone(mOnceReportListModel.isEmpty())
        (report_list_recycler as View).setGone(mOnceReportListModel.isNotEmpty())
    }

    /**
     * An inner class, so binding can read currentMode and checkSet and call the fragment's status,
     * date and score helpers.
     */
    inner class ReportListAdapter(dataList: List<PatrolReportUploadModel?>) :
        BaseQuickAdapter<PatrolReportUploadModel, BaseViewHolder>(R.layout.item_newshopreport, dataList) {
        override fun convert(helper: BaseViewHolder?, item: PatrolReportUploadModel) {
            helper?.run {
                setText(R.id.Tv_Title_Name, item.name)
                setText(R.id.Tv_Title_Time, item.getDateStr())
                setText(R.id.Tv_Title_score, getScore(item))
                setText(R.id.Tv_Title_staff, item.nameMap?.get(item.creator) ?: "")
                // context!! requires the fragment to be attached whenever rows are bound.
                setText(R.id.Tv_Title_Type, getPatrolNameByType(item.patrolType ?: "", this@OnceShopReportFragment.context!!))
                setText(R.id.Tv_Title_task, item?.nameMap?.get(item.taskId) ?: "--")

                // In scan mode the spacers are toggled; in edit mode the check icon is.
                setGone(R.id.left_empty, currentMode == MODE_SCAN)
                setGone(R.id.right_empty, currentMode == MODE_SCAN)
                setGone(R.id.selected_icon_iv, currentMode == MODE_EDIT)
                setText(R.id.tv_state, (item.status ?: "").getDescribeByStatus())
                setTextColor(R.id.tv_state, (item.status ?: "").getColorByStatus())

                // A row that cannot be deleted always shows the disabled icon, even if its id is
                // somehow in checkSet.
                when {
                    item.canBeDeleted != true -> {
                        setImageResource(R.id.selected_icon_iv, R.drawable.check_unable)
                    }
                    checkSet.contains(item.id) -> {
                        setImageResource(R.id.selected_icon_iv, R.drawable.checked)
                    }
                    else -> {
                        setImageResource(R.id.selected_icon_iv, R.drawable.uncheck_)
                    }
                }

                // A value that cannot be converted falls back to 0, which leaves the rectify icon
                // off.
                val rectifyNumber = try {
                    item.rectifyNumber?.toInt() ?: 0
                } catch (e: Exception) {
                    e.printStackTrace()
                    0
                }
                setGone(R.id.rectify_icon_iv, rectifyNumber > 0)
                // A fresh listener is attached on every bind, so a recycled view always refers to
                // the item it currently shows.
                getView<View>(R.id.selected_icon_iv).setOnClickListener(ItemCheckClickListener(this@ReportListAdapter, item))
            }
        }

    }

    /**
     * Checked in order. Scoring, scoring-draft and self-checking reports show "--". A customized
     * report with an actual score that is not UNCOMMITTED is formatted with formatter 2. Otherwise
     * a present score is formatted with formatter 1 unless the report is UNCOMMITTED. Everything
     * else, or a conversion error, shows "--".
     */
    private fun getScore(bean: PatrolReportUploadModel): String {
        return if ((bean.status == "SCORING")
            || (bean.status == ReportStatus.SCORING_DRAFTS.name)
            || (bean.status == "SELF_CHECKING")
        ) {
            "--"
        } else if (bean.customizedReport == true && bean.customizedActualScore != null && bean.status != "UNCOMMITTED") {
            try {
                FormatUtils.getNumberFormatter(2).format(bean.customizedActualScore?.toDouble() ?: 0)
            } catch (e: Exception) {
                e.printStackTrace()
                "--"
            }
        } else if (bean.score != null && bean.status != "UNCOMMITTED") {
            try {
                FormatUtils.getNumberFormatter(1).format(bean.score?.toDouble() ?: 0)
            } catch (e: Exception) {
                e.printStackTrace()
                "--"
            }
        } else {
            "--"
        }
    }

    /**
     * A null status reaches here as "", which falls through to the unknown label like any unlisted
     * status.
     */
    private fun String.getDescribeByStatus(): String {
        return when (this) {
            "VALIDATING" -> getString(R.string.txt_to_audit)
            "CORRECTING" -> getString(R.string.txt_to_rectification)
            "UNCOMMITTED" -> getString(R.string.txt_patrolling_the_store)
            "COMMITTED" -> getString(R.string.txt_done)
            "TERMINATION" -> getString(R.string.txt_report_termination)
            ReportStatus.SCORING.name, ReportStatus.SCORING_DRAFTS.name -> getString(R.string.str_status_scoring)
            "SELF_CHECKING" -> getString(R.string.str_self_checking)
            ReportStatus.FILL_FORM.name -> getString(R.string.str_fill_form_todo)
            ReportStatus.FILL_FORM_DRAFTS.name -> getString(R.string.str_fill_form_doing)
            ReportStatus.LAPSED.name -> getString(R.string.str_lapsed)
            else -> getString(R.string.str_unknown)
        }
    }

    /**
     * Uses the same status keys as getDescribeByStatus; any other status gets the default dark
     * text color.
     */
    private fun String.getColorByStatus(): Int {
        return when (this) {
            "VALIDATING", "SCORING", ReportStatus.SCORING_DRAFTS.name -> findColorByColorId(R.color.txt_color_ffaa06)
            "CORRECTING" -> findColorByColorId(R.color.txt_color_f15252)
            "UNCOMMITTED", "SELF_CHECKING" -> findColorByColorId(R.color.theme_color)
            "COMMITTED" -> findColorByColorId(R.color.txt_color_45b428)
            "TERMINATION" -> findColorByColorId(R.color.txt_color_A566E5)
            ReportStatus.FILL_FORM.name, ReportStatus.FILL_FORM_DRAFTS.name -> findColorByColorId(R.color.color_9BB9CC)
            ReportStatus.LAPSED.name -> findColorByColorId(R.color.color_999999)
            else -> findColorByColorId(R.color.black_333333)
        }
    }

    /**
     * Committed reports show an end time alone when there is no start, or a "start - end" span
     * when both exist. Failing both, they fall back to createdTime, and then to "--". Other
     * statuses show the start date or "--". Dashes in the formatted text become dots.
     */
    private fun PatrolReportUploadModel.getDateStr(): String {
        return when {
            status == "COMMITTED" -> {
                when {
                    inspectEndTime != null -> {
                        when {
                            inspectStartTime == null -> {
                                inspectEndTime!!.longToFormedstr().replace("-", ".")
                            }
                            else -> {
                                "${inspectStartTime!!.longToFormedMHstr().replace("-", ".")} - ${inspectEndTime!!.longToFormedMHstr().replace(
                                    "-",
                                    "."
                                )}"
                            }
                        }
                    }
                    createdTime != null -> {
                        createdTime!!.toLong().longToFormedstr().replace("-", ".")
                    }
                    else -> {
                        "--"
                    }
                }
            }
            else -> {
                inspectStartTime?.longToFormedstr()?.replace("-", ".") ?: "--"
            }
        }
    }

    /**
     * Rows that cannot be deleted ignore the check. Example: with 3 deletable rows, checking the
     * third makes checkSet.size 3 equal selectAbleTotalSize and turns select-all on; unchecking
     * any row turns it off again.
     */
    internal fun onItemCheck(item: PatrolReportUploadModel) {
        if (item.canBeDeleted == true) {
            if (checkSet.contains(item.id)) {
                checkSet.remove(item.id)
                flagSelectAll = false
                onSelectAllStateChange()
            } else {
                checkSet.add(item.id ?: "")
                if (checkSet.size == selectAbleTotalSize) {
                    flagSelectAll = true
                    onSelectAllStateChange()
                }
            }
            recAdapter?.notifyDataSetChanged()
        }
    }

    /**
     * Rebuilds the list without the checked ids and lowers both counts by checkSet.size. Example:
     * a currentTotal of 12 with 3 checked becomes 9.
     */
    fun deleteDataInCache() {
        val tList = ArrayList<PatrolReportUploadModel>()
        tList.addAll(mOnceReportListModel)
        mOnceReportListModel.clear()
        tList.forEach {
            if (!checkSet.contains(it.id ?: "")) {
                mOnceReportListModel.add(it)
            }
        }
        currentTotal -= checkSet.size
        selectAbleTotalSize -= checkSet.size
        if (currentTotal < 0) {
            currentTotal = 0
        }
        refreshTotalView()
    }

    /**
     * The wait dialog is shown first, then DeleteSelectedReportsTask runs on Anko's default
     * background executor, not on netWorkThreadPool.
     */
    open fun deleteSelectedReports() {
        showWaitDialog()
        doAsync(task = DeleteSelectedReportsTask(this))
    }

    /**
     * Submitting to netWorkThreadPool queues requests from refresh, load-more and filter changes
     * so they run one after another.
     */
    open fun getData(page: Int) {
        doAsync(null, netWorkThreadPool, task = LoadReportsTask(this, page))
    }

    /**
     * Touches views, so it must run on the main thread. Example: with 20 of 35 reports loaded,
     * load-more stays enabled; with 35 of 35 it is marked as having no more data.
     */
    internal fun refreshViewWhenDataLoaded() {
        selectAbleTotalSize = 0
        for (item in mOnceReportListModel) {
            if (item.canBeDeleted == true) {
                selectAbleTotalSize++
            }
        }
        refreshTotalView()

        if (mOnceReportListModel.size < currentTotal) {
            smart_refresh.finishLoadMore()
        } else {
            smart_refresh.finishLoadMoreWithNoMoreData()
        }
        smart_refresh.finishRefresh()
        refreshNoContentView()
        recAdapter?.notifyDataSetChanged()
    }

    /**
     * The total comes from currentTotal, so it must be updated before this runs, as
     * deleteDataInCache and refreshViewWhenDataLoaded both do.
     */
    private fun refreshTotalView() {
        count_tv.text = String.format(getString(R.string.str_items_num), "${currentTotal}")
    }

    /**
     * Only results tagged 201 by packStoreRequestEvent are accepted, and the selected leaf ids
     * replace the stores. Nothing is reloaded here; onResume reloads page 0 when this screen comes
     * back to the front.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onSelectStoreEvent(event: StoreSelectorResultEvent) {
        if (event.param.copy().requestCode == 201) {
            filterModel.storeIds.clear()
            filterModel.storeIds.addAll(event.param.rootNode.selectedLeaveNodeIdList)
            report_filter.setContent(2, filterModel.storeIds.size.toString() + getString(R.string.to_store_home_store))
        }
    }
}
