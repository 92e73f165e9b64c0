/*
 * Shows patrol result statistics for a date range, a set of stores and groups, a patrol type and
 * further screen filters. It displays main indicator rates with their change against the previous
 * period, the top five problem check items and stores, a twelve-month trend line chart, and
 * snapshot and cashier counts with pie charts. Filter state lives in five request maps (main
 * indicators, check-item rank, store rank, monthly trend, other) plus screenData. setRequestParams
 * and removeParam write a key into all five maps, while filterDataByDate writes only four, so the
 * trend map never carries a date range. Every filter change edits those maps and then calls
 * refreshAllData, and the Rx observers here write each response straight into the layout.
 * onViewCreated must run initData before initView, because initView reads typeList and screenData
 * and its chooseData call starts the first load.
 */
package com.norbetro.online.fragment.patrolstatistics

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.lifecycleScope

import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.uber.autodispose.AutoDispose
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider
import com.norbetro.online.R
import com.norbetro.online.aachartcore.AAChartConfiger.AAChartView
import com.norbetro.online.aachartcore.AAChartConfiger.AASeriesElement
import com.norbetro.online.aachartcore.AAOptionsModel.AAOptions
import com.norbetro.online.aachartcore.local.AAChartTools
import com.norbetro.online.activity.SelectTimeActivity
import com.norbetro.online.activity.patrolstatistics.PatrilStatisticsScreenActivity
import com.norbetro.online.activity.patrolstatistics.PatrolLiablePersonDetailsActivity
import com.norbetro.online.activity.patrolstatistics.PatrolScoreImportanceDetailsActivity
import com.norbetro.online.activity.patrolstatistics.PatrolStatisticsCheckItemDetailActivity
import com.norbetro.online.activity.patrolstatistics.PatrolStatisticsIndicationDetailActivity
import com.norbetro.online.activity.patrolstatistics.PatrolStatisticsOtherDetailActivity
import com.norbetro.online.activity.patrolstatistics.PatrolStatisticsStoreProblemDetailActivity
import com.norbetro.online.activity.patrolstatistics.ScreenData
import com.norbetro.online.activity.selector.StoreSelectorActivity
import com.norbetro.online.api.PagingData
import com.norbetro.online.api.RetrofitManagerNew
import com.norbetro.online.api.queryparam.PagingParams
import com.norbetro.online.base.BaseFragment
import com.norbetro.online.constant.AuthModules
import com.norbetro.online.constant.ScoreImportanceType
import com.norbetro.online.data.DataManager
import com.norbetro.online.event.PatrolStatisticsResultDetailEvent
import com.norbetro.online.event.SelectorRequestEvent
import com.norbetro.online.event.StoreSelectorResultEvent
import com.norbetro.online.model.activityparam.SelectorRequestParam
import com.norbetro.online.model.patrolstatistics.PatrolResultStatisticsOther
import com.norbetro.online.model.patrolstatistics.PatrolStatisticsCheckItem
import com.norbetro.online.model.patrolstatistics.PatrolStatisticsMainIndicators
import com.norbetro.online.model.patrolstatistics.PatrolStatisticsMonthResultTrend
import com.norbetro.online.model.patrolstatistics.PatrolStatisticsStoreProblem
import com.norbetro.online.mpchart.ChartContainer
import com.norbetro.online.retrofit.api.PatrolStatApi
import com.norbetro.online.rx.CommonObserver
import com.norbetro.online.rx.ObservableThreadSwitch
import com.norbetro.online.util.Arith
import com.norbetro.online.util.DateToolModel
import com.norbetro.online.util.DateUtil
import com.norbetro.online.util.findStrByResId
import com.norbetro.online.util.getDaysOfSelection
import com.norbetro.online.widget.chart.PieChartWithTitle
import com.norbetro.online.widget.graphical.Triangle
import com.norbetro.online.widget.patrolstatistics.PatrolFilterView
import com.norbetro.online.widget.patrolstatistics.PatrolStatisticsModuleTitle
import com.norbetro.online.widget.patrolstatistics.PatrolStatisticsProblemItem

import kotlinx.coroutines.launch

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import java.util.Calendar

import kotlin.math.abs

/**
 * Registers with EventBus between onViewCreated and onDestroyView and keeps all filter state in
 * fields that initData fills from DataManager and from the host activity's intent.
 */
class PatrolResultStatisticsFragment : BaseFragment() {

    companion object {
        @JvmStatic
        val TAG = "PatrolResultStatisticsFragment"
        @JvmStatic
        private val REQUEST_CODE_SELECT_DATE = 0
    }

    /**
     * Current filter snapshot handed to PatrilStatisticsScreenActivity. initData creates it,
     * chooseData and customDate update its date, and a ScreenData returned under 202193 replaces
     * it wholesale.
     */
    internal lateinit var screenData: ScreenData
    /**
     * Only 0 (last seven days) and 1 (last 30 days) are ever stored. A custom range leaves the
     * previous value in place, and onActivityResult uses it to restore the popup highlight when
     * the picker is cancelled.
     */
    private var selectDatePopupPosition = 0 // 记录日期选择器的选项
    private lateinit var typePopup: PopupWindow
    private lateinit var datePopup: PopupWindow
    /**
     * Order is fixed by initData: index 0 is the all-types entry, which is screenData's default
     * type and the label filterDataByType treats as no patrol model filter.
     */
    private lateinit var typeList: List<String>
    private lateinit var dateList: List<String>
    /**
     * Built in initData by joining five tip string resources in order, with no separator.
     */
    internal lateinit var infoStr: String

    /**
     * Besides its own request, this map is sent to the indicator, importance and liable-person
     * detail screens, and its START_TIME and END_TIME entries seed SelectTimeActivity.
     */
    internal val mainIndicatorsParams = HashMap<String, Any>() // 主要指标请求参数
    private val checkItemProblemParams = HashMap<String, Any>() // 问题检查项排名请求参数
    private val storeProblemParams = HashMap<String, Any>() // 问题门店排名请求参数
    /**
     * filterDataByDate skips this map, so the trend request never carries START_TIME or END_TIME,
     * and date changes call refreshAllData(true) to skip reloading it.
     */
    private val monthResultTrendParams = HashMap<String, Any>() // 每月巡检结果分布趋势请求参数
    private val otherParams = HashMap<String, Any>() // 巡检请求

    /**
     * Created in initView and placed into its ChartContainer; getMonthResultTrend draws into it,
     * so that callback needs initView to have run first.
     */
    private lateinit var aaCt: AAChartView

    internal var importanceChartView: AAChartView? = null

    /**
     * These lists default to every non-null store id and group id in
     * DataManager.instance.allStoreList. Intent extras, the store selector event or the screen
     * activity result can later replace them.
     */
    private var selectedStoreIdList = ArrayList<String>()
    private var selectedGroupIdList = ArrayList<String>()
    /**
     * Filled with every non-null template id from DataManager.instance.patrolTemplateList; sent as
     * TEMPLATE_IDS only when the screen activity picks the with-template option.
     */
    private var selectedTemplateList = ArrayList<String>()

    internal val statApi = PatrolStatApi()

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View {
        // Inflates with attachToRoot false, leaving the fragment manager to attach the returned
        // view.
        return LayoutInflater.from(container?.context).inflate(
                R.layout.patrol_statistics_fragment_result,
                container,
                false
        )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Paired with the unregister in onDestroyView, so onSelectStoreEvent only runs while a
        // view exists for its requireView() calls.
        EventBus.getDefault().register(this)
        // Order matters: initView reads typeList and screenData, and its chooseData call writes
        // screenData.date and starts the first load.
        initData()
        initView()
        setListener()
    }

    private fun initView() {
        // The chart view is built in code and handed to the ChartContainer that hosts it; aaCt
        // keeps the reference for later redraws.
        aaCt = AAChartView(requireContext())
        requireView().findViewById<ChartContainer>(R.id.aa_container_trend_chart).setChartView(aaCt)
        requireView().findViewById<ChartContainer>(R.id.aa_container_trend_chart)
                .showTopLable(false)

        requireView().findViewById<PatrolFilterView>(R.id.result_filter_view).apply {
            // Mirrors the preset from initData into slot 0. Slot 1, the store count, was already
            // filled in initData; slot 2 gets the all-types label and slot 3 the more-filters
            // label.
            when (selectDatePopupPosition) {
                0 -> setContent(0, getString(R.string.last_seven_day))
                1 -> setContent(0, getString(R.string.last_30_days))
            }
            setContent(2, getString(R.string.str_all_type))
            setContent(3, getString(R.string.str_more_screen))
            this.setShowLay4()
        }

        // 日期弹窗
        datePopup = requireView().findViewById<PatrolFilterView>(R.id.result_filter_view).addPopup(
                DateUtil.getDateList(requireContext()),
                selectDatePopupPosition,
                arrayListOf(2)
        ) { position, _ ->
            when (position) {
                // Positions 0 and 1 map to 7 and 30 days. chooseData runs before the position is
                // saved, and it reloads every section except the monthly trend.
                0 -> {
                    chooseData(7)
                    selectDatePopupPosition = position
                }
                1 -> {
                    chooseData(30)
                    selectDatePopupPosition = position
                }
                else -> {
                    // 自定义
                    val intent = Intent(requireContext(), SelectTimeActivity::class.java)
                    // Seeds the picker with the current range. The casts need START_TIME and
                    // END_TIME to be set already, which the chooseData call at the end of initView
                    // does before any tap can reach here.
                    intent.putExtra(
                            "startTime",
                            mainIndicatorsParams[ParamKeys.START_TIME.key] as Long
                    )
                    // The end handed over is 2 * 60 * 1000 = 120000 ms, two minutes earlier than
                    // the stored end time.
                    intent.putExtra(
                            "endTime",
                            (mainIndicatorsParams[ParamKeys.END_TIME.key] as Long) - 2 * 60 * 1000
                    )
                    intent.putExtra("maxSelectCount", 90L)
                    intent.putExtra(SelectTimeActivity.TIME_TYPE, 65282)
                    // The chosen range comes back in onActivityResult under
                    // REQUEST_CODE_SELECT_DATE and goes through customDate;
                    // selectDatePopupPosition is left unchanged here.
                    startActivityForResult(intent, REQUEST_CODE_SELECT_DATE)
                }
            }
        }

        // 巡检类型弹窗
        typePopup = requireView().findViewById<PatrolFilterView>(R.id.result_filter_view).addPopup(
                typeList
        ) { position, _ ->
            requireView().findViewById<PatrolFilterView>(
                    R.id.result_filter_view
            ).setContent(2, typeList[position])
            // Keeps screenData.type in step so the screen activity opens on the same type;
            // filterDataByType matches by label text, so typeList entries must equal the resource
            // strings it compares against.
            screenData.type = typeList[position]
            filterDataByType(typeList[position])
            // Full refresh, including the monthly trend, because the patrol model key is also
            // written to monthResultTrendParams.
            refreshAllData()
        }

        // 设置智能刷新布局
        requireView().findViewById<SmartRefreshLayout>(R.id.patrol_result_statistics_refresh_layout)
                .setEnableLoadMore(false)

        // First data load for the preset range; it skips the trend because initData already
        // requested it.
        when (selectDatePopupPosition) {
            0 -> {
                chooseData(7)
            }
            1 -> {
                chooseData(30)
            }
        }
    }

    private fun setListener() {
        // Pull-to-refresh re-requests main indicators, both rankings, the monthly trend and the
        // other-patrol section using the current maps. finishRefresh(2000) closes the header after
        // a 2000 ms delay and does not wait for the responses.
        requireView().findViewById<SmartRefreshLayout>(R.id.patrol_result_statistics_refresh_layout)
                .setOnRefreshListener {
                    requireView().findViewById<SmartRefreshLayout>(
                            R.id.patrol_result_statistics_refresh_layout
                    )
                            .finishRefresh(2000)
                    getMainIndicators()
                    getCheckItemRank()
                    getStoreProblemRank()
                    getMonthResultTrend()
                    getOtherPatrol()
                }


        requireView().findViewById<PatrolFilterView>(R.id.result_filter_view)
                .setFilterClickListener {
                    // Slot indices match the filter view's contents: 0 opens the date popup, 1 the
                    // store selector, 2 the type popup and 3 the full screen activity.
                    when (it) {
                        0 -> {
                            requireView().findViewById<PatrolFilterView>(
                                    R.id.result_filter_view
                            ).showPopup(datePopup)
                        }
                        1 -> {
                            // The request goes out as a sticky event so StoreSelectorActivity can
                            // read it after it starts. requestCode 101 is what onSelectStoreEvent
                            // matches on the way back, and the request carries the current
                            // selectedStoreIdList.
                            val param = SelectorRequestParam(selectedStoreIdList).apply {
                                requestCode = 101
                                filterParam = StoreSelectorActivity.StoreSlectorFilterParam(
                                ).apply {
                                    filterNoStore = true
                                    authModules = listOf(
                                            AuthModules.INSPECTION_MANAGEMENT.name,
                                            AuthModules.PROCESS_INSPECTION_COMMON.name
                                    )
                                }
                            }

                            EventBus.getDefault().postSticky(SelectorRequestEvent(param))
                            val intent = Intent(context, StoreSelectorActivity::class.java)
                            startActivity(intent)
                        }
                        2 -> {
                            requireView().findViewById<PatrolFilterView>(
                                    R.id.result_filter_view
                            ).showPopup(typePopup)
                        }
                        3 -> {
                            val intent =
                                    Intent(requireContext(), PatrilStatisticsScreenActivity::class.java)
                            // ScreenData goes as a Serializable extra; the edited copy comes back
                            // under 202193 and replaces screenData in onActivityResult.
                            intent.putExtra("screen_data", screenData)
                            startActivityForResult(intent, 202193)
                        }
                    }
                }


        requireView().findViewById<PatrolStatisticsModuleTitle>(R.id.main_result_title)
                .onClickDetailListener = object :
                        PatrolStatisticsModuleTitle.OnClickDetailListener {
                    override fun onClickDetail() {
                        // Unlike the two ranking titles below, this passes mainIndicatorsParams
                        // itself rather than a copy.
                        EventBus.getDefault()
                                .postSticky(PatrolStatisticsResultDetailEvent(mainIndicatorsParams))
                        startActivity(
                                Intent(
                                        context,
                                        PatrolStatisticsIndicationDetailActivity::class.java
                                )
                        )
                    }
                }

        // The rectification tip is handled by RectificationRateTipListener, which receives the
        // fragment.
        requireView().findViewById<PatrolStatisticsModuleTitle>(R.id.main_result_title)
                .onClickTipListener = RectificationRateTipListener(this)

        requireView().findViewById<PatrolStatisticsModuleTitle>(R.id.check_item_problem_rank_title)
                .onClickDetailListener = object :
                        PatrolStatisticsModuleTitle.OnClickDetailListener {
                    override fun onClickDetail() {
                        // The map is copied into a fresh HashMap before posting, so the detail
                        // screen's map is separate from checkItemProblemParams. The copy is
                        // shallow, so the store and group arrays inside are shared.
                        val map = HashMap<String, Any>()
                        map.putAll(checkItemProblemParams)
                        EventBus.getDefault().postSticky(PatrolStatisticsResultDetailEvent(map))
                        startActivity(
                                Intent(
                                        context,
                                        PatrolStatisticsCheckItemDetailActivity::class.java
                                )
                        )
                    }
                }

        requireView().findViewById<PatrolStatisticsModuleTitle>(R.id.store_problem_rank_title)
                .onClickDetailListener = object :
                        PatrolStatisticsModuleTitle.OnClickDetailListener {
                    override fun onClickDetail() {
                        // Same shallow copy as the check-item title, here of storeProblemParams.
                        val map = HashMap<String, Any>()
                        map.putAll(storeProblemParams)
                        EventBus.getDefault().postSticky(PatrolStatisticsResultDetailEvent(map))
                        startActivity(
                                Intent(
                                        context,
                                        PatrolStatisticsStoreProblemDetailActivity::class.java
                                )
                        )
                    }
                }

        // The trend title only gets a tip listener; no detail screen is attached to it.
        requireView().findViewById<PatrolStatisticsModuleTitle>(
                R.id.month_patrol_result_distribution_trend_title
        ).onClickTipListener = MonthlyTrendTipListener(this)

        requireView().findViewById<PatrolStatisticsModuleTitle>(R.id.other_patrol_title)
                .onClickDetailListener = object :
                        PatrolStatisticsModuleTitle.OnClickDetailListener {
                    override fun onClickDetail() {
                        // otherParams goes out uncopied, as with the main indicators title.
                        EventBus.getDefault()
                                .postSticky(PatrolStatisticsResultDetailEvent(otherParams))
                        startActivity(Intent(context, PatrolStatisticsOtherDetailActivity::class.java))
                    }
                }

        requireView().findViewById<PatrolStatisticsModuleTitle>(R.id.red_condition_patrol_title)
                .onClickDetailListener = object :
                        PatrolStatisticsModuleTitle.OnClickDetailListener {
                    override fun onClickDetail() {
                        val intent =
                                Intent(context, PatrolScoreImportanceDetailsActivity::class.java)
                        // Both bottom titles pass mainIndicatorsParams as an intent extra under
                        // KEY_PARAMS instead of a sticky event, so they share the main indicators
                        // filters, including any group ids setRequestParams has added.
                        intent.putExtra("KEY_PARAMS", mainIndicatorsParams)
                        startActivity(intent)
                    }
                }

        requireView().findViewById<PatrolStatisticsModuleTitle>(R.id.person_liable_patrol_title)
                .onClickDetailListener = object :
                        PatrolStatisticsModuleTitle.OnClickDetailListener {
                    override fun onClickDetail() {
                        val intent =
                                Intent(context, PatrolLiablePersonDetailsActivity::class.java)
                        intent.putExtra("KEY_PARAMS", mainIndicatorsParams)
                        startActivity(intent)
                    }
                }
    }

    private fun initData() {
        infoStr = getString(R.string.monthly_inpection_trend_tip1) +
                getString(R.string.monthly_inpection_trend_tip2) +
                getString(R.string.monthly_inpection_trend_tip3) +
                getString(R.string.monthly_inpection_trend_tip4) +
                getString(R.string.monthly_inpection_trend_tip5)

        // Only the first entry is read in this file, as screenData's initial date.
        dateList = arrayListOf(
                getString(R.string.last_seven_day),
                getString(R.string.last_30_days),
                getString(R.string.custom_xml)
        )

        typeList = arrayListOf(
                getString(R.string.str_all_type),
                getString(R.string.str_live_tour),
                getString(R.string.str_video_inspection),
                getString(R.string.str_on_site_inspection)
        )

        // A store with a null id or a null groupId is skipped for that list only. A group shared
        // by several stores is added once per store; for example, three stores in group G put G
        // into the list three times.
        for (store in DataManager.instance.allStoreList) {
            // 添加所有门店
            store.id?.let { selectedStoreIdList.add(it) }
            // 添加所有分组
            store.groupId?.let { selectedGroupIdList.add(it) }
        }

        // A caller's preset: 0 the last seven days, 1 the last 30 days.
        selectDatePopupPosition = activity?.intent?.getIntExtra("selectDatePopupPosition", 0) ?: 0
        (activity?.intent?.getSerializableExtra("selectedStoreIdList") as? ArrayList<String>)?.let {
            // A selectedStoreIdList extra replaces the DataManager default entirely; if the extra
            // is missing or is not an ArrayList, the default stays.
            selectedStoreIdList.clear()
            selectedStoreIdList.addAll(it)
        }
        (activity?.intent?.getSerializableExtra("selectedGroupIdList") as? ArrayList<String>)?.let {
            // Same replacement rule for group ids. The store and group extras are read
            // independently, so one can be overridden without the other.
            selectedGroupIdList.clear()
            selectedGroupIdList.addAll(it)
        }
        // Slot 1 shows the count followed by the to_store_home_store suffix; for example, 12
        // stores give "12" plus that string.
        requireView().findViewById<PatrolFilterView>(R.id.result_filter_view).setContent(
                1,
                "${selectedStoreIdList.size}${getString(R.string.to_store_home_store)}"
        )

        for (template in DataManager.instance.patrolTemplateList) {
            template.id?.let { selectedTemplateList.add(it) }
        }

        // Each map gets its own toTypedArray snapshot, so later edits to the selected lists reach
        // requests only through setRequestParams. mainIndicatorsParams and otherParams get no
        // group ids here; they receive them only when setRequestParams writes GROUP_IDS.
        mainIndicatorsParams[ParamKeys.STORE_IDS.key] = selectedStoreIdList.toTypedArray()
        checkItemProblemParams.apply {
            // Both ranking maps ask for ordering by PROBLEM_ITEM, DESC; getCheckItemRank and
            // getStoreProblemRank then show page 0 of size 5 in the order returned.
            put(ParamKeys.ORDER_COLUMN.key, "PROBLEM_ITEM")
            put(ParamKeys.ORDER_DIRECTION.key, "DESC")
            put(ParamKeys.STORE_IDS.key, selectedStoreIdList.toTypedArray())
            put(ParamKeys.GROUP_IDS.key, selectedGroupIdList.toTypedArray())
        }
        storeProblemParams.apply {
            put(ParamKeys.ORDER_COLUMN.key, "PROBLEM_ITEM")
            put(ParamKeys.ORDER_DIRECTION.key, "DESC")
            put(ParamKeys.STORE_IDS.key, selectedStoreIdList.toTypedArray())
            put(ParamKeys.GROUP_IDS.key, selectedGroupIdList.toTypedArray())
        }
        monthResultTrendParams.apply {
            put(ParamKeys.STORE_IDS.key, selectedStoreIdList.toTypedArray())
            put(ParamKeys.GROUP_IDS.key, selectedGroupIdList.toTypedArray())
        }
        // The trend is fetched here once, since the date paths skip it; its callback draws into
        // aaCt, which initView creates right after this method.
        getMonthResultTrend()

        otherParams.apply {
            put(ParamKeys.STORE_IDS.key, selectedStoreIdList.toTypedArray())
        }

        // Starts from the first date and type labels and the fragment's three selected lists,
        // before any preset date has been applied.
        screenData =
                ScreenData().apply {
                    date = dateList.first()
                    type = typeList.first()
                    selectedStoreIdList = this@PatrolResultStatisticsFragment.selectedStoreIdList
                    selectedGroupIdList = this@PatrolResultStatisticsFragment.selectedGroupIdList
                    selectedTemplateList = this@PatrolResultStatisticsFragment.selectedTemplateList
                }
        // Re-reads the preset and clamps it: 1 stays 1, and anything else, such as 0, 5 or a
        // missing extra, becomes 0, so the when blocks in initView always match a branch.
        val selectDatePopupPosition = activity?.intent?.getIntExtra("selectDatePopupPosition", 0)
        if (selectDatePopupPosition != null && selectDatePopupPosition == 1) {
            this.selectDatePopupPosition = 1
        } else {
            this.selectDatePopupPosition = 0
        }
    }

    /**
     * The all-types label removes PATROL_MODEL from all five maps, and each other option sets it
     * to a one-element list. Matching is by exact resource text, so a label that matches none
     * leaves PATROL_MODEL as it was.
     */
    private fun filterDataByType(type: String) {
        when (type) {
            findStrByResId(R.string.str_all_type) -> {
                removeParam(ParamKeys.PATROL_MODEL.key)
            }
            findStrByResId(R.string.str_live_tour) -> {
                setRequestParams(ParamKeys.PATROL_MODEL.key, arrayListOf("PATROL_REALTIME"))
            }
            findStrByResId(R.string.str_video_inspection) -> {
                setRequestParams(ParamKeys.PATROL_MODEL.key, arrayListOf("PATROL_LIVE"))
            }
            findStrByResId(R.string.str_on_site_inspection) -> {
                setRequestParams(ParamKeys.PATROL_MODEL.key, arrayListOf("PATROL_VIDEO"))
            }
        }
    }

    /**
     * Writes the range to four maps only; monthResultTrendParams is left out, which is why both
     * date paths refresh with isByDate = true.
     */
    private fun filterDataByDate(startTime: Long, endTime: Long) {
        mainIndicatorsParams[ParamKeys.START_TIME.key] = startTime
        mainIndicatorsParams[ParamKeys.END_TIME.key] = endTime

        checkItemProblemParams[ParamKeys.START_TIME.key] = startTime
        checkItemProblemParams[ParamKeys.END_TIME.key] = endTime

        storeProblemParams[ParamKeys.START_TIME.key] = startTime
        storeProblemParams[ParamKeys.END_TIME.key] = endTime

        otherParams[ParamKeys.START_TIME.key] = startTime
        otherParams[ParamKeys.END_TIME.key] = endTime
    }

    /**
     * Writes one value into all five maps, including the trend map; callers follow with
     * refreshAllData() without the date flag so the trend reloads too.
     */
    private fun setRequestParams(name: String, value: Any) {
        mainIndicatorsParams[name] = value
        checkItemProblemParams[name] = value
        storeProblemParams[name] = value
        monthResultTrendParams[name] = value
        otherParams[name] = value
    }

    /**
     * Removing an absent key changes nothing, so repeated calls have no extra effect.
     */
    private fun removeParam(name: String) {
        mainIndicatorsParams.remove(name)
        checkItemProblemParams.remove(name)
        storeProblemParams.remove(name)
        monthResultTrendParams.remove(name)
        otherParams.remove(name)
    }

    /**
     * isByDate true skips only the monthly trend. The importance and liable-person loads run in
     * lifecycleScope coroutines and the rest as AutoDispose-bound Rx requests; none of these calls
     * awaits another's result.
     */
    private fun refreshAllData(isByDate: Boolean = false) {
        getMainIndicators()
        getCheckItemRank()
        getStoreProblemRank()
        if (!isByDate) {
            getMonthResultTrend()
        }
        getPatrolStatImportanceCount()
        getPatrolStatLiablePerson()
        getOtherPatrol()
    }

    private fun getPatrolStatImportanceCount() {
        // A new loader is built on each call and launched in the fragment's lifecycleScope, which
        // cancels the coroutine when that lifecycle is destroyed.
        lifecycleScope.launch { ImportanceCountLoader(this@PatrolResultStatisticsFragment).load() }
    }

    private fun getPatrolStatLiablePerson() {
        lifecycleScope.launch { LiablePersonLoader(this@PatrolResultStatisticsFragment).load() }
    }

    /**
     * Maps a ScoreImportanceType name to its display text: ORDINARY to the green-line string, and
     * RED_LINE and YELLOW_LINE to theirs. Any other value, including a name in another case, gives
     * an empty string.
     */
    internal fun getImportanceStr(importance: String): String {
        return when {
            importance == ScoreImportanceType.ORDINARY.name -> {
                getString(R.string.str_green_line)
            }
            importance == ScoreImportanceType.RED_LINE.name -> {
                getString(R.string.str_red_line)
            }
            importance == ScoreImportanceType.YELLOW_LINE.name -> {
                getString(R.string.str_yellow_line)
            }
            else -> {
                ""
            }
        }
    }

    private fun getMainIndicators() {
        // AutoDispose ties the subscription to this fragment's lifecycle, so it is disposed at the
        // matching end event and the callback below no longer runs after that.
        RetrofitManagerNew.getInstance().getPatrolStatisticsService().mainIndicators(mainIndicatorsParams)
            .compose(ObservableThreadSwitch())
            .`as`(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
            .subscribe(object : CommonObserver<PatrolStatisticsMainIndicators>() {
                // All four indicators follow one pattern. The value shows as an integer when it is
                // exactly 0.0 ("0%") and as the raw double otherwise ("12.5%"). The change is the
                // absolute value of Arith.subtract(current, last cycle): a positive result gets
                // the #EB3E4E up triangle, zero shows "- -" with a transparent triangle, and a
                // negative one gets the #2EB76B down triangle.
                override fun onHandleSuccess(mainIndicators: PatrolStatisticsMainIndicators) {
                    // 问题检查项占比
                    if (mainIndicators.problemItemRate == 0.0) {
                        requireView().findViewById<TextView>(R.id.problem_check_item_percent).text = "${mainIndicators.problemItemRate.toInt()}%"
                    } else {
                        requireView().findViewById<TextView>(R.id.problem_check_item_percent).text = "${mainIndicators.problemItemRate}%"
                    }
                    // If this returns -2.5, the label reads "2.5 %" and the last branch shows the
                    // down triangle; this label alone has a space before the percent sign.
                    val problemItemRate = Arith.subtract(mainIndicators.problemItemRate.toString(), mainIndicators.problemItemRateLastCycle.toString())
                    requireView().findViewById<TextView>(R.id.problem_check_item_percent_number).text = "${abs(problemItemRate)} %"
                    if (problemItemRate > 0) {
                        // 红色
                        requireView().findViewById<Triangle>(R.id.problem_check_item_triangle).setColor(Color.parseColor("#EB3E4E"), Triangle.DIRECTION_UP)
                    } else if (problemItemRate == 0.0) {
                        // A zero difference overwrites the number text set just above with "- -".
                        requireView().findViewById<TextView>(R.id.problem_check_item_percent_number).text = "- -"
                        requireView().findViewById<Triangle>(R.id.problem_check_item_triangle).setColor(Color.TRANSPARENT, Triangle.DIRECTION_DOWN)
                    } else {
                        // 绿色
                        requireView().findViewById<Triangle>(R.id.problem_check_item_triangle).setColor(Color.parseColor("#2EB76B"), Triangle.DIRECTION_DOWN)
                    }
                    // 评分率
                    if (mainIndicators.scoreRate == 0.0) {
                        requireView().findViewById<TextView>(R.id.scoring_rate).text = "${mainIndicators.scoreRate.toInt()}%"
                    } else {
                        requireView().findViewById<TextView>(R.id.scoring_rate).text = "${mainIndicators.scoreRate}%"
                    }
                    val scoreRate = Arith.subtract(mainIndicators.scoreRate.toString(), mainIndicators.scoreRateLastCycle.toString())
                    requireView().findViewById<TextView>(R.id.scoring_rate_number).text = "${abs(scoreRate)}%"
                    // Same rule as above, so a rising score rate also gets the red up triangle.
                    if (scoreRate > 0) {
                        // 红色
                        requireView().findViewById<Triangle>(R.id.scoring_rate_triangle).setColor(Color.parseColor("#EB3E4E"), Triangle.DIRECTION_UP)
                    } else if (scoreRate == 0.0) {
                        requireView().findViewById<TextView>(R.id.scoring_rate_number).text = "- -"
                        requireView().findViewById<Triangle>(R.id.scoring_rate_triangle).setColor(Color.TRANSPARENT, Triangle.DIRECTION_DOWN)
                    } else {
                        // 绿色
                        requireView().findViewById<Triangle>(R.id.scoring_rate_triangle).setColor(Color.parseColor("#2EB76B"), Triangle.DIRECTION_DOWN)
                    }
                    // 整改率
                    if (mainIndicators.rectifyRate == 0.0) {
                        requireView().findViewById<TextView>(R.id.rectification_rate).text = "${mainIndicators.rectifyRate.toInt()}%"
                    } else {
                        requireView().findViewById<TextView>(R.id.rectification_rate).text = "${mainIndicators.rectifyRate}%"
                    }
                    val rectifyRate = Arith.subtract(mainIndicators.rectifyRate.toString(), mainIndicators.rectifyRateLastCycle.toString())
                    requireView().findViewById<TextView>(R.id.rectification_rate_title_number).text = "${abs(rectifyRate)}%"
                    if (rectifyRate > 0) {
                        // 红色
                        requireView().findViewById<Triangle>(R.id.rectification_rate_triangle).setColor(Color.parseColor("#EB3E4E"), Triangle.DIRECTION_UP)
                    } else if (rectifyRate == 0.0) {
                        requireView().findViewById<TextView>(R.id.rectification_rate_title_number).text = "- -"
                        requireView().findViewById<Triangle>(R.id.rectification_rate_triangle).setColor(Color.TRANSPARENT, Triangle.DIRECTION_DOWN)
                    } else {
                        // 绿色
                        requireView().findViewById<Triangle>(R.id.rectification_rate_triangle).setColor(Color.parseColor("#2EB76B"), Triangle.DIRECTION_DOWN)
                    }
                    // 整改完成率
                    if (mainIndicators.rectifyTotal == 0) {
                        // When rectifyTotal is 0, completion shows "- -" instead of any rate; the
                        // change below is still computed from rectifyDoneRate and its last-cycle
                        // value.
                        requireView().findViewById<TextView>(R.id.rectification_complete_rate).text = "- -"
                    } else {
                        requireView().findViewById<TextView>(R.id.rectification_complete_rate).text = "${mainIndicators.rectifyDoneRate}%"
                    }
                    val rectifyDoneRate = Arith.subtract(mainIndicators.rectifyDoneRate.toString(), mainIndicators.rectifyDoneRateLastCycle.toString())
                    requireView().findViewById<TextView>(R.id.rectification_complete_rate_title_number).text = "${abs(rectifyDoneRate)}%"
                    if (rectifyDoneRate > 0) {
                        // 红色
                        requireView().findViewById<Triangle>(R.id.rectification_complete_rate_triangle).setColor(Color.parseColor("#EB3E4E"), Triangle.DIRECTION_UP)
                    } else if (rectifyDoneRate == 0.0) {
                        requireView().findViewById<TextView>(R.id.rectification_complete_rate_title_number).text = "- -"
                        requireView().findViewById<Triangle>(R.id.rectification_complete_rate_triangle).setColor(Color.TRANSPARENT, Triangle.DIRECTION_DOWN)
                    } else {
                        // 绿色
                        requireView().findViewById<Triangle>(R.id.rectification_complete_rate_triangle).setColor(Color.parseColor("#2EB76B"), Triangle.DIRECTION_DOWN)
                    }
                }
            })
    }

    private fun getCheckItemRank() {
        // Only page 0 with size 5 is requested; the full list is left to
        // PatrolStatisticsCheckItemDetailActivity.
        PagingParams().apply {
            page = 0
            size = 5
        }.also {
            RetrofitManagerNew.getInstance().getPatrolStatisticsService().checkItemRank(checkItemProblemParams, it.page, it.size)
                .compose(ObservableThreadSwitch())
                .`as`(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
                .subscribe(object : CommonObserver<PagingData<PatrolStatisticsCheckItem>>() {
                    override fun onHandleSuccess(data: PagingData<PatrolStatisticsCheckItem>) {
                        // Old rows are cleared first, so each refresh replaces the list rather
                        // than adding to it; an empty page leaves the section blank.
                        requireView().findViewById<LinearLayout>(R.id.check_item_problem_rank_layout).removeAllViews()
                        if (data.empty.not()) {
                            for (index in data.content.indices) {
                                val patrolStatisticsProblemItem = PatrolStatisticsProblemItem(context!!)
                                // Indices 0 to 2 are shown with the last flag true and the rest
                                // with false. Ranks are 1-based, so index 3 is shown as "4".
                                if (index < 3) {
                                    patrolStatisticsProblemItem.show(
                                            (index + 1).toString(),
                                            data.content[index].checkItem,
                                            data.content[index].problemItem.toString() + getString(R.string.to_store_next),
                                            true
                                    )
                                } else {
                                    patrolStatisticsProblemItem.show(
                                            (index + 1).toString(),
                                            data.content[index].checkItem,
                                            data.content[index].problemItem.toString() + getString(R.string.to_store_next),
                                            false
                                    )
                                }

                                requireView().findViewById<LinearLayout>(R.id.check_item_problem_rank_layout).addView(patrolStatisticsProblemItem)
                            }
                        }
                    }
                })
        }
    }

    private fun getStoreProblemRank() {
        PagingParams().apply {
            page = 0
            size = 5
        }.also {
            RetrofitManagerNew.getInstance().getPatrolStatisticsService().storeProblemRank(storeProblemParams, it.page, it.size)
                .compose(ObservableThreadSwitch())
                .`as`(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
                .subscribe(object : CommonObserver<PagingData<PatrolStatisticsStoreProblem>>() {
                    override fun onHandleSuccess(data: PagingData<PatrolStatisticsStoreProblem>) {
                        // Same layout rules as the check-item list. Each row's title is looked up
                        // in nameMap by that row's storeId, and a missing entry passes null to
                        // show.
                        requireView().findViewById<LinearLayout>(R.id.store_problem_rank_layout).removeAllViews()
                        if (data.empty.not()) {
                            for (index in data.content.indices) {
                                val patrolStatisticsProblemItem = PatrolStatisticsProblemItem(context!!)
                                if (index < 3) {
                                    patrolStatisticsProblemItem.show(
                                            (index + 1).toString(),
                                            data.content[index].nameMap[data.content[index].storeId],
                                            data.content[index].problemItem.toString() + getString(
                                                    R.string.to_store_next
                                            ),
                                            true
                                    )
                                } else {
                                    patrolStatisticsProblemItem.show(
                                            (index + 1).toString(),
                                            data.content[index].nameMap[data.content[index].storeId],
                                            data.content[index].problemItem.toString() + getString(
                                                    R.string.to_store_next
                                            ),
                                            false
                                    )
                                }

                                requireView().findViewById<LinearLayout>(R.id.store_problem_rank_layout).addView(patrolStatisticsProblemItem)
                            }
                        }
                    }
                })
        }
    }

    private fun getMonthResultTrend() {
        RetrofitManagerNew.getInstance().getPatrolStatisticsService().monthResultTrend(monthResultTrendParams)
            .compose(ObservableThreadSwitch())
            .`as`(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
            .subscribe(object : CommonObserver<List<PatrolStatisticsMonthResultTrend>>() {
                override fun onHandleSuccess(trendBeansDataArray: List<PatrolStatisticsMonthResultTrend>) {
                    // Builds twelve month slots labelled by DateUtil.formatYM: index 0 for 0
                    // months before now and index 11 for 11 months before, as
                    // DateUtil.dateBeforeMonths reports them.
                    val demoList = ArrayList<PatrolStatisticsMonthResultTrend>()

                    for (index in 0..11) {
                        demoList.add(
                                PatrolStatisticsMonthResultTrend(
                                        DateUtil.formatYM(DateUtil.dateBeforeMonths(Calendar.getInstance().timeInMillis, index))
                                )
                        )
                    }
                    // Each server entry is matched to a slot by exact month string, and break
                    // stops at the first match. A later entry for the same month overwrites an
                    // earlier one, and months outside the twelve slots are dropped. Slots with no
                    // match keep what PatrolStatisticsMonthResultTrend's constructor sets.
                    for (trendData in trendBeansDataArray.indices) {
                        for (trend in demoList.indices) {
                            if (TextUtils.equals(trendBeansDataArray[trendData].month, demoList[trend].month)) {
                                demoList[trend].scoreRate = trendBeansDataArray[trendData].scoreRate
                                demoList[trend].problemItemRate = trendBeansDataArray[trendData].problemItemRate
                                break
                            }
                        }
                    }

                    val passageWayValueArr = ArrayList<Double>()
                    val inspectValueArr = ArrayList<Double>()
                    val categories = ArrayList<String>()
                    // The list is reversed so the chart runs from oldest to newest: slot 11
                    // becomes the first category and the current month the last.
                    demoList.reversed().forEach {
                        passageWayValueArr.add(it.problemItemRate)
                        inspectValueArr.add(it.scoreRate)
                        categories.add(it.month)
                    }
                    // inspectElement carries the problem-item rates collected in
                    // passageWayValueArr under the unqualified-items title, and passageWayElement
                    // carries the score rates; both follow the categories order.
                    val inspectElement: AASeriesElement =
                            AAChartTools.packElements(
                                    getString(R.string.Proportion_of_unqualified_scoring_items),
                                    "#2E89FA",
                                    passageWayValueArr
                            )
                    val passageWayElement =
                            AAChartTools.packElements(
                                    getString(R.string.score_rate),
                                    "#5EBE67",
                                    inspectValueArr
                            )

                    val options: AAOptions =
                            AAChartTools.makeDefaultLineOptions(
                                    categories,
                                    arrayListOf(inspectElement, passageWayElement),
                                    "%",
                                    2
                            )
                    // The whole chart is redrawn from these options each time a response arrives.
                    aaCt.aa_drawChartWithChartOptions(options)
                }
            })
    }

    private fun getOtherPatrol() {
        RetrofitManagerNew.getInstance().getPatrolStatisticsService().otherPatrol(otherParams)
            .compose(ObservableThreadSwitch())
            .`as`(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
            .subscribe(object : CommonObserver<PatrolResultStatisticsOther>() {
                override fun onHandleSuccess(data: PatrolResultStatisticsOther) {
                    
                    // When both handle counts are 0, the divider, title, chart and count views are
                    // hidden. Any non-zero count makes all four visible again before they are
                    // filled.
                    if (data.snapHandle == 0 && data.posHandle == 0) {
                        requireView().findViewById<View>(R.id.other_patrol_divider).visibility = View.GONE
                        requireView().findViewById<PatrolStatisticsModuleTitle>(R.id.other_patrol_title).visibility = View.GONE
                        requireView().findViewById<LinearLayout>(R.id.other_patrol_chart_container).visibility = View.GONE
                        requireView().findViewById<ConstraintLayout>(R.id.other_patrol_count_container).visibility = View.GONE
                    } else {
                        if (requireView().findViewById<View>(R.id.other_patrol_divider).visibility == View.GONE) {
                            requireView().findViewById<View>(R.id.other_patrol_divider).visibility = View.VISIBLE
                        }
                        if (requireView().findViewById<PatrolStatisticsModuleTitle>(R.id.other_patrol_title).visibility == View.GONE) {
                            requireView().findViewById<PatrolStatisticsModuleTitle>(R.id.other_patrol_title).visibility = View.VISIBLE
                        }
                        if (requireView().findViewById<LinearLayout>(R.id.other_patrol_chart_container).visibility == View.GONE) {
                            requireView().findViewById<LinearLayout>(R.id.other_patrol_chart_container).visibility = View.VISIBLE
                        }
                        if (requireView().findViewById<ConstraintLayout>(R.id.other_patrol_count_container).visibility == View.GONE) {
                            requireView().findViewById<ConstraintLayout>(R.id.other_patrol_count_container).visibility = View.VISIBLE
                        }
                        // 抽查
                        requireView().findViewById<TextView>(R.id.patrol_shot_total_handle_count).text = "${data.snapHandle}"
                        requireView().findViewById<TextView>(R.id.patrol_shot_problem_count).text = "${data.snapProblem}"
                        val percentageList = ArrayList<Float>()
                        // The pie takes a fraction, so snapProblemRate 25.0 becomes 0.25f while
                        // the text stays "25.0%"; exactly 0.0 shows "0%".
                        percentageList.add((data.snapProblemRate / 100).toFloat())
                        val snapPercentText = when {
                            data.snapProblemRate == 0.0 -> {
                                "0%"
                            }
                            else -> {
                                "${data.snapProblemRate}%"
                            }
                        }
                        requireView().findViewById<PieChartWithTitle>(R.id.patrol_shot_pie_chart).show(
                                percentageList,
                                arrayListOf(Color.parseColor("#2E89FA")),
                                snapPercentText,
                                getString(R.string.snapshot_inspection)
                        )
                        // 收银员
                        requireView().findViewById<TextView>(R.id.patrol_cash_register_total_handle_count).text = "${data.posHandle}"
                        requireView().findViewById<TextView>(R.id.patrol_cash_register_problem_count).text = "${data.posProblem}"
                        val percentageList2 = ArrayList<Float>()
                        // The cashier pie follows the same rule with the branches written the
                        // other way round: a non-zero rate gives the raw value plus %, and zero
                        // gives "0%".
                        percentageList2.add((data.posProblemRate / 100).toFloat())
                        val posPercentText = when {
                            data.posProblemRate != 0.0 -> {
                                "${data.posProblemRate}%"
                            }
                            else -> {
                                "0%"
                            }
                        }
                        requireView().findViewById<PieChartWithTitle>(R.id.patrol_cash_register_pie_chart).show(
                                percentageList2,
                                arrayListOf(Color.parseColor("#FDC201")),
                                posPercentText,
                                getString(R.string.cashier_polling_title)
                        )
                    }
                }
            })
    }

    /**
     * Keys shared by the request maps. START_TIME and END_TIME also name the extras read back from
     * SelectTimeActivity, and TEMPLATE_IDS, PATROL_SUB_TYPE and TASK_TYPE are set only from the
     * screen activity's result.
     */
    enum class ParamKeys(val key: String) {
        START_TIME("startTime"),
        END_TIME("endTime"),
        STORE_IDS("storeIds"),
        ORDER_COLUMN("orderColumn"),
        ORDER_DIRECTION("orderDirection"),
        GROUP_IDS("groupIds"),
        PATROL_MODEL("patrolModel"),
        TEMPLATE_IDS("templateIds"),
        PATROL_SUB_TYPE("patrolSubType"),
        TASK_TYPE("taskType")
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // -1 is Activity.RESULT_OK. Any other result, or a null intent, falls to the else branch
        // for either request code.
        if (resultCode == -1 && data != null) {
            when (requestCode) {
                REQUEST_CODE_SELECT_DATE -> {
                    // Missing extras read as 0, and customDate then uses that 0 as the range
                    // bound.
                    customDate(
                            data.getLongExtra(ParamKeys.START_TIME.key, 0),
                            data.getLongExtra(ParamKeys.END_TIME.key, 0)
                    )
                }

                202193 -> {
                    // The returned ScreenData supplies stores, groups, template type, type, date
                    // range and task filter, applied in that order.
                    val mScreenData = data.getSerializableExtra("screen_data") as ScreenData
                    // Null lists in the result keep the current selection.
                    mScreenData.selectedStoreIdList?.let { selectedStoreIdList = it }
                    mScreenData.selectedGroupIdList?.let { selectedGroupIdList = it }

                    requireView().findViewById<PatrolFilterView>(R.id.result_filter_view).setContent(
                            1,
                            "${selectedStoreIdList.size}${getString(R.string.to_store_home_store)}"
                    )

                    setRequestParams(
                            ParamKeys.STORE_IDS.key,
                            selectedStoreIdList.toTypedArray()
                    )
                    setRequestParams(
                            ParamKeys.GROUP_IDS.key,
                            selectedGroupIdList.toTypedArray()
                    )
                    // The template type decides PATROL_SUB_TYPE and TEMPLATE_IDS. All removes
                    // both; with-template sets PATROL_TEMPLATE plus the template ids; custom sets
                    // PATROL_USER_DEFINED and drops the ids. Any other label leaves both as they
                    // were.
                    when (mScreenData.templateType) {
                        getString(R.string.txt_all) -> {
                            removeParam(ParamKeys.PATROL_SUB_TYPE.key)
                            removeParam(ParamKeys.TEMPLATE_IDS.key)
                        }
                        getString(R.string.inspection_with_template) -> {
                            mScreenData.selectedTemplateList?.let {
                                selectedTemplateList = it
                            }

                            setRequestParams(
                                    ParamKeys.PATROL_SUB_TYPE.key,
                                    "PATROL_TEMPLATE"
                            )
                            setRequestParams(
                                    ParamKeys.TEMPLATE_IDS.key,
                                    selectedTemplateList.toTypedArray()
                            )
                        }
                        getString(R.string.txt_custom_shop) -> {
                            setRequestParams(
                                    ParamKeys.PATROL_SUB_TYPE.key,
                                    "PATROL_USER_DEFINED"
                            )
                            removeParam(ParamKeys.TEMPLATE_IDS.key)
                        }
                    }

                    // type!! requires the screen activity to return a type; a null type throws
                    // here before the date, type and task filters are applied.
                    requireView().findViewById<PatrolFilterView>(R.id.result_filter_view).setContent(
                            2,
                            mScreenData.type!!
                    )
                    // A span of exactly 7 or 30 days counts as a preset and any other as custom.
                    // Either path already refreshes with isByDate true, before the type and task
                    // filters below are written.
                    val day = getDaysOfSelection(mScreenData.startTime, mScreenData.endTime)
                    if (day == 7 || day == 30) {
                        chooseData(day)
                    } else {
                        customDate(mScreenData.startTime, mScreenData.endTime)
                    }

                    mScreenData.type?.let { filterDataByType(it) }

                    // A null inspection value leaves TASK_TYPE untouched. Otherwise the all option
                    // removes it, and the two task options set it to true or false.
                    mScreenData.inspection?.let {
                        when (it) {
                            getString(R.string.txt_all) -> {
                                removeParam(ParamKeys.TASK_TYPE.key)
                            }
                            getString(R.string.inspection_with_task) -> {
                                setRequestParams(ParamKeys.TASK_TYPE.key, true)
                            }
                            getString(R.string.un_inspection_with_task) -> {
                                setRequestParams(ParamKeys.TASK_TYPE.key, false)
                            }
                        }
                    }
                    // 重新刷新数据
                    screenData = mScreenData
                    // Runs without the date flag, so the trend map, which received the store,
                    // type, template and task changes, reloads too.
                    refreshAllData()
                }
            }
        } else {
            // Re-highlights the saved preset in the date popup, for example after the custom-date
            // picker is cancelled.
            requireView().findViewById<PatrolFilterView>(R.id.result_filter_view)
                    .setSelectPopup(datePopup, selectDatePopupPosition)
        }
    }

    /**
     * Called only with 7 or 30 in this file; each value sets the matching label in slot 0.
     */
    private fun chooseData(day: Int) {
        when (day) {
            7 -> {
                requireView().findViewById<PatrolFilterView>(R.id.result_filter_view)
                        .setContent(0, getString(R.string.last_seven_day))
            }
            30 -> {
                requireView().findViewById<PatrolFilterView>(R.id.result_filter_view)
                        .setContent(0, getString(R.string.last_30_days))
            }
        }

        // screenData.date is read back from the label just set, so it matches what slot 0 shows.
        screenData.date = requireView().findViewById<PatrolFilterView>(R.id.result_filter_view).txtList[0].text.toString()
        // The range comes from DateToolModel.getPastDay(day); its start and same-day end become
        // START_TIME and END_TIME in four maps.
        val startTime: Long = DateToolModel.getPastDay(day).startDateLong
        val endTime: Long = DateToolModel.getPastDay(day).samedayEndlLongDate
        filterDataByDate(startTime, endTime)
        refreshAllData(true)

        // The previous-period line uses getLastTermDate over the same range and shows its start,
        // the str_to_format text, then its end.
        val dateTool = DateToolModel.getLastTermDate(
                DateToolModel.getPastDay(day).startDateLong,
                DateToolModel.getPastDay(day).samedayEndlLongDate
        )
        requireView().findViewById<TextView>(R.id.date_range).text =
                getString(R.string.str_previous_period) +
                        DateUtil.formatYMD(dateTool.startDateLong) +
                        getString(R.string.str_to_format) +
                        DateUtil.formatYMD(dateTool.samedayEndlLongDate)
    }

    private fun customDate(startTime: Long, endTime: Long) {
        // The day count from getDaysOfSelection fills x_total_days; for example, a count of 12
        // puts "12" into that string.
        val differDay = getDaysOfSelection(startTime, endTime)
        requireView().findViewById<PatrolFilterView>(R.id.result_filter_view).setContent(
                0,
                String.format(getString(R.string.x_total_days), differDay.toString())
        )
        // 判断是否为单天
        if (differDay == 1) {
            // A single-day range shows only the day before startTime as the previous period, not a
            // range.
            val time = DateUtil.dateBeforeDays(startTime, 1)
            requireView().findViewById<TextView>(R.id.date_range).text =
                    getString(R.string.str_previous_period) +
                            "${DateUtil.formatYMD(time)}"
        } else {
            // Longer ranges show the previous period from getLastTermDate, joined with a literal "
            // 至 " separator.
            val dateTool = DateToolModel.getLastTermDate(startTime, endTime)
            requireView().findViewById<TextView>(R.id.date_range).text =
                    getString(R.string.str_previous_period) +
                            "${DateUtil.formatYMD(dateTool.startDateLong)}" +
                            " 至 " +
                            "${DateUtil.formatYMD(dateTool.samedayEndlLongDate)}"
        }

        screenData.date = requireView().findViewById<PatrolFilterView>(
                R.id.result_filter_view
        ).txtList[0].text.toString()
        // Unlike chooseData, this custom path also stores the raw start and end in screenData. The
        // screen activity returns them, and onActivityResult passes them back through
        // getDaysOfSelection.
        screenData.startTime = startTime
        screenData.endTime = endTime

        filterDataByDate(startTime, endTime)
        refreshAllData(true)
    }

    override fun onDestroyView() {
        // Unregistering before the view is torn down keeps store-selector events from reaching
        // requireView() when there is no view.
        EventBus.getDefault().unregister(this)
        super.onDestroyView()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onSelectStoreEvent(eventData: StoreSelectorResultEvent) {
        // Works on a copy of the event's param. Only requestCode 101, the code posted from filter
        // slot 1, is handled; other codes are ignored.
        val selectorResultParam = eventData.param.copy()
        when (selectorResultParam.requestCode) {
            101 -> {
                // The selector's leaf ids become the stores and their parent ids the groups.
                // screenData is updated when it exists, then both lists go into all five maps and
                // every section reloads, the trend included.
                selectedStoreIdList = selectorResultParam.rootNode.selectedLeaveNodeIdList
                selectedGroupIdList = selectorResultParam.rootNode.selectedLeafParentIdList
                if (this::screenData.isInitialized) {
                    screenData.selectedStoreIdList = selectorResultParam.rootNode.selectedLeaveNodeIdList
                    screenData.selectedGroupIdList = selectorResultParam.rootNode.selectedLeafParentIdList
                }
                requireView().findViewById<PatrolFilterView>(R.id.result_filter_view).setContent(
                        1,
                        "${selectedStoreIdList.size}${getString(R.string.to_store_home_store)}"
                )
                setRequestParams(
                        ParamKeys.STORE_IDS.key,
                        selectedStoreIdList.toTypedArray()
                )
                setRequestParams(
                        ParamKeys.GROUP_IDS.key,
                        selectedGroupIdList.toTypedArray()
                )
                refreshAllData()
            }
        }
    }
}
