/*
 * Shows patrol behaviour statistics for a chosen date range, area and set of users, lets the user
 * change those three filters, and opens detail screens. loadData resets a pending-request counter,
 * opens a wait dialog and starts one background task per statistics block through Anko's doAsync,
 * handing each task this fragment; three of those tasks start only when
 * PatrolProcessManager.processInspectionCommon is set. The internal refresh methods turn result
 * models into counts, pie charts, a coverage bar and top-five rankings, and checkRefreshComplete
 * counts down to closing the dialog. Area and user choices go to selector screens as sticky
 * EventBus events and return as result events matched by TAG, while a custom date range returns
 * through onActivityResult. Every filter change ends in loadData, and detail screens receive the
 * same filter state as a sticky request event or as Intent extras.
 */
package com.norbetro.online.fragment.patrolstatistics

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.RelativeLayout

import com.norbetro.online.R
import com.norbetro.online.activity.SelectTimeActivity
import com.norbetro.online.activity.patrolreport.PatrolReportStatListActivity
import com.norbetro.online.activity.patrolreport.StaffPatrolOverdueListActivity
import com.norbetro.online.activity.patrolstatistics.PatrolBehaviorDetailBaseActivity
import com.norbetro.online.activity.patrolstatistics.PatrolBehaviorDurationDetailActivity
import com.norbetro.online.activity.patrolstatistics.PatrolBehaviorStoreCoverageDetailActivity
import com.norbetro.online.activity.patrolstatistics.PatrolBehaviorTaskCategoryDetailActivity
import com.norbetro.online.activity.patrolstatistics.PatrolBehaviorTaskFinishDetailActivity
import com.norbetro.online.activity.selector.StoreSelectorActivity
import com.norbetro.online.activity.selector.UserSelectorActivity
import com.norbetro.online.base.BaseFragment
import com.norbetro.online.constant.CommonSelectorNodeType
import com.norbetro.online.data.DataManager
import com.norbetro.online.data.NativeTreeRequestParam
import com.norbetro.online.data.StoreAreaDataManager
import com.norbetro.online.event.SelectorRequestEvent
import com.norbetro.online.event.StoreSelectorResultEvent
import com.norbetro.online.event.UserSelectorResultEvent
import com.norbetro.online.manager.PatrolProcessManager
import com.norbetro.online.model.activityparam.SelectorRequestParam
import com.norbetro.online.retrofit.model.patrolstatistic.PatrolActionCategory
import com.norbetro.online.retrofit.model.patrolstatistic.PatrolActionDuration
import com.norbetro.online.retrofit.model.patrolstatistic.PatrolActionFinishOnTime
import com.norbetro.online.retrofit.model.patrolstatistic.PatrolActionStatisticStatus
import com.norbetro.online.retrofit.model.patrolstatistic.PatrolActionStoreCover
import com.norbetro.online.retrofit.model.patrolstatistic.PatrolStepOverdueModel
import com.norbetro.online.util.AlertDialogUtil
import com.norbetro.online.util.DateToolModel
import com.norbetro.online.util.DateUtil
import com.norbetro.online.util.FormatUtils
import com.norbetro.online.util.buildColorfulStrSpan
import com.norbetro.online.util.dip2px
import com.norbetro.online.util.formatNumWithDefault
import com.norbetro.online.util.getDateStr
import com.norbetro.online.util.getDaysOfSelection
import com.norbetro.online.util.kotDivide
import com.norbetro.online.util.kotDivideStr
import com.norbetro.online.util.kotDivideStrWithExceptionStr
import com.norbetro.online.util.longToString
import com.norbetro.online.util.setGone
import com.norbetro.online.widget.NoContentLoadView
import com.norbetro.online.widget.chart.ChartLegendView
import com.norbetro.online.widget.chart.PieChartWithTitle
import com.norbetro.online.widget.graphical.Triangle
import com.norbetro.online.widget.patrolstatistics.PatrolStatisticsModuleTitle
import com.norbetro.online.widget.patrolstatistics.PatrolStatisticsProblemItem

import kotlin.math.abs

import kotlinx.android.synthetic.main.patrol_statistics_fragment_behavior.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.doAsync

class PatrolBehaviorStatisticsFragment : BaseFragment() {
    companion object {
        /**
         * Sent as requestClassName in every selector request, and compared against
         * requestClassName in both result handlers so that results meant for other screens are
         * ignored.
         */
        @JvmStatic
        val TAG = "PatrolBehaviorStatisticsFragment"
    }

    private lateinit var stepByStatusList: List<String>
    /**
     * Maps a step status key to a hex colour. Both the slices and the legend entries of the
     * step-status pie take their colours from it, so a status returned by the server but missing
     * here has no colour.
     */
    private lateinit var colorMap: Map<String, String>
    /**
     * Maps a step status key to its display label, taken from PatrolProcessManager. It supplies
     * the status text in the step-status pie legend.
     */
    private lateinit var stepByStatusMap: Map<String, String>
    /**
     * Date filter popup, created in initView. Filter slot 0 opens it, and onActivityResult resets
     * its selection when the custom-range picker is cancelled, so initView must run before either
     * of those can happen.
     */
    private lateinit var datePopup: PopupWindow
    /**
     * Labels of the date options. In the popup callback, index 0 selects the last 7 days, index 1
     * the last 30 days, and any other index opens the custom range picker.
     */
    private lateinit var dataList: List<String>

    /**
     * Date range used by every request and detail screen. Presets replace the whole object, but a
     * custom range from onActivityResult overwrites its fields in place.
     */
    internal var currentChoosenDate = DateToolModel.getPastDay(7)
    /**
     * Ids of the users included in the statistics. It starts as all contacts and is replaced as a
     * whole by the user selector result. Its size is shown in filter slot 2.
     */
    internal var selectedUserIdList = arrayListOf<String>()
    /**
     * Passed to the store selector as its preselection and into every detail request parameter. In
     * the code shown here nothing adds to it.
     */
    private var selectedStoreIdList = arrayListOf<String>()
    /**
     * Area filter. initData and the store selector result each set it to a one-element list
     * holding a node id, with "" standing in for a null id.
     */
    internal var selectedGroupList = arrayListOf<String>()
    private var areaName: String? = null
    /**
     * Number of request completions still awaited before the wait dialog closes. loadData resets
     * it and checkRefreshComplete decrements it.
     */
    private var refreshCount = 5
    /**
     * Number of contacts found by initData. The detail intents add SELECT_USERS only when the
     * current selection is a strict subset of this. For example, with 10 contacts and 3 selected
     * the extra is sent, but with 10 of 10 selected it is left out.
     */
    internal var totalUserSize = 0

    /**
     * Index of the last preset (0 or 1) picked in the date popup. The custom-range entry does not
     * update it, so a cancelled picker can put the popup back on the preset that is still in
     * effect.
     */
    private var selectDatePopupPosition = 0
    /**
     * Request code for SelectTimeActivity. onActivityResult reads the returned range only when the
     * code matches this value.
     */
    val requestDate = 103

    /**
     * Inflates the layout without attaching it. Attaching is left to the fragment manager.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
            LayoutInflater.from(container?.context).inflate(R.layout.patrol_statistics_fragment_behavior, container, false)

    /**
     * The order of the calls matters. initData fills the lists and area that initView shows, and
     * initView creates datePopup before initListener wires filter slot 0 to show it. The first
     * loadData runs only after the filters hold their defaults.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Registered here and unregistered in onDestroyView, so selector results are received
        // only while the view exists.
        EventBus.getDefault().register(this)
        initData()
        initView()
        patrol_behavior_pull_refresh.setEnableLoadMore(false)
        initListener()
        loadData()
    }

    /**
     * Sets the default filter state. The area is the default area stored for a non-multi-select
     * tree request. If no default exists, selectedGroupList stays empty and areaName stays null,
     * so slot 1 shows the "please choose" text. The user filter starts with every contact, and
     * null uuids become "".
     */
    private fun initData() {
        colorMap = mapOf(
                "FINISH_ON_TIME" to "#3A97FF",
                "FINISH_OVERDUE" to "#54CD85",
                "OVERTIME" to "#FF586A",
                "PROCESSING" to "#FFC63D",
                "LAPSED" to "#B97CE8",
                "TERMINATION" to "#FF6100")
        stepByStatusList = listOf("FINISH_ON_TIME", "FINISH_OVERDUE", "OVERTIME", "PROCESSING", "LAPSED", "TERMINATION")
        // Needs a Context, so this runs from onViewCreated and not from a field initializer.
        stepByStatusMap = PatrolProcessManager.getStatusStrMap(requireContext())
        val departmentIdList = hashSetOf<String>()
        dataList = DateUtil.getDateList(requireContext())

        val defaultParam = NativeTreeRequestParam(centerCheckAble = false,
                multiSelectModel = false)
        StoreAreaDataManager.getDefaultArea(defaultParam.paramKey)?.apply {
            selectedGroupList = arrayListOf(this.id ?: "")
            areaName = this.context?.name
        }
        DataManager.instance.contactList.forEach {
            selectedUserIdList.add(it.uuid ?: "")
        }
        // Recorded once, before any user selection, so that later selections can be compared
        // against the full contact count.
        totalUserSize = selectedUserIdList.size
    }

    /**
     * Sets up the filter bar. Slot 0 is the date, slot 1 the area and slot 2 the users.
     */
    private fun initView() {
        step_by_status_pie.showTitle(false)
        // Visibility of the process statistics section follows the same processInspectionCommon
        // flag that makes loadData send the three process requests.
        process_patrol_stat_lay.setGone(PatrolProcessManager.processInspectionCommon)
        step_by_status_pie_empty_lay.initNocentView()
        filter_view.setContent(0, getString(R.string.last_seven_day))
        refreshStoreAndUserFilterView()
        datePopup = filter_view.addPopup(dataList, 0, arrayListOf(2)) { index, selectText ->
            when (index) {
                0 -> {
                    currentChoosenDate = DateToolModel.getPastDay(7)
                    filter_view.setContent(0, selectText)
                    selectDatePopupPosition = index
                }
                1 -> {
                    currentChoosenDate = DateToolModel.getPastDay(30)
                    filter_view.setContent(0, selectText)
                    selectDatePopupPosition = index
                }
                else -> {
                    val intent = Intent(requireContext(), SelectTimeActivity::class.java)
                    intent.putExtra("startTime", currentChoosenDate.startDateLong)
                    // The picker receives an end time 2 × 60 × 1000 = 120000 ms (two minutes)
                    // before the end of the current range's last day.
                    intent.putExtra("endTime", currentChoosenDate.samedayEndlLongDate - 2 * 60 * 1000)
                    intent.putExtra("maxSelectCount", 90L)
                    intent.putExtra(SelectTimeActivity.TIME_TYPE, 65282)
                    // The range chosen in the picker arrives in onActivityResult, which reloads
                    // again. The loadData call below also runs right away for this branch, with
                    // the range still unchanged.
                    startActivityForResult(intent, requestDate)
                }
            }
            // Runs after every popup choice, presets and custom range alike.
            loadData()
        }
    }

    /**
     * Updates the text of filter slots 1 and 2 from the current area name and user selection. For
     * example, 12 selected users show as "12" followed by the personnel unit string.
     */
    private fun refreshStoreAndUserFilterView() {
        if (!TextUtils.isEmpty(areaName)) {
            filter_view.setContent(1, areaName.toString())
        } else {
            filter_view.setContent(1, getString(R.string.pls_choose))
        }
        filter_view.setContent(2, "${selectedUserIdList.size}" + getString(R.string.str_personnel_individual))
    }

    override fun onDestroyView() {
        // Unregisters before super so that no selector result is delivered once the view is being
        // torn down.
        EventBus.getDefault().unregister(this)
        super.onDestroyView()
    }

    internal fun refreshTaskStatusView(taskStatusList: List<PatrolActionStatisticStatus>) {
        var todoNum: Double = 0.0
        var doingNum: Double = 0.0
        var doneNum: Double = 0.0
        taskStatusList.forEach {
            val status = it.status ?: return@forEach
            when (status) {
                "TODO" -> todoNum = it.count
                "PROCESSING", "VALIDATING" -> doingNum += it.count
                "FINISH" -> doneNum = it.count
            }
        }
        // The divisor of 1.0 leaves each count unchanged, so only the formatting of kotDivideStr
        // applies to it.
        task_done_num.text = kotDivideStr(doneNum, 1.0, 0)
        task_doing_num.text = kotDivideStr(doingNum, 1.0, 0)
        task_todo_num.text = kotDivideStr(todoNum, 1.0, 0)
    }

    /**
     * A null model counts as zero covered and zero uncovered stores. The covered share, rounded to
     * 4 places, sets the width of the progress bar as a fraction of its parent. For example, 30
     * covered and 10 uncovered give a ratio of 0.75, so a 400 px parent gives a 300 px bar.
     */
    internal fun refeshStoreCoverView(coverModel: PatrolActionStoreCover?) {
        val coveredTotal = coverModel?.coveredTotal ?: 0.0
        val notCoveredTotal = coverModel?.notCoveredTotal ?: 0.0
        val storeTotal = coveredTotal + notCoveredTotal
        val coveredRatio = kotDivide(coveredTotal, storeTotal.toDouble(), 4).toDouble()


        // The parent width is read at call time, so the bar width is only meaningful once the
        // parent has been laid out.
        progress_parent_lay.let {
            cover_progress.layoutParams = RelativeLayout.LayoutParams((it.width * coveredRatio).toInt(), RelativeLayout.LayoutParams.MATCH_PARENT)
        }

        // Each label shows its count and its share of the total. For example, 30 × 100 / 40 gives
        // 75 with "%", at 2 decimal places, and "--" is passed to the helper as its fallback text.
        store_covered_txt.text = "${getString(R.string.str_store_covered)}   ${coveredTotal.toInt()} (${kotDivideStrWithExceptionStr(
                coveredTotal * 100, storeTotal.toDouble(), "%", 2, "--")})"

        store_not_cover_txt.text = "${getString(R.string.str_store_not_cover)}   ${notCoveredTotal.toInt()} (${kotDivideStrWithExceptionStr(
                notCoveredTotal * 100, storeTotal.toDouble(), "%", 2, "--")})"
    }

    /**
     * Rebuilds the duration ranking. An empty list shows a no-content view in a container fixed at
     * 200 dp. Otherwise at most the first five entries are added and the container switches to
     * wrap_content (-2). Each entry shows a 1-based rank and its duration truncated to Long, and
     * the first three are flagged.
     */
    internal fun refreshPatrolDuration(durationList: List<PatrolActionDuration>) {
        working_hour_rank_lay.removeAllViews()
        if (durationList.isEmpty()) {
            val contentView = NoContentLoadView(requireContext())
            contentView.setBgColor(Color.WHITE)
            contentView.setTxtVis(1)
            working_hour_rank_lay.addView(contentView)
            working_hour_rank_lay.layoutParams.height = dip2px(200f)
            contentView.layoutParams = LinearLayout.LayoutParams(-1, -1)
        } else {
            for (i in durationList.indices) {
                if (i >= 5) break
                val item = PatrolStatisticsProblemItem(requireContext())
                val durationModel = durationList[i]
                // The name is looked up by userId in the entry's own nameMap. A missing key gives
                // the fixed fallback literal, while a key mapped to null gives an empty name.
                val name = if (durationModel.nameMap.containsKey(durationModel.userId))
                    durationModel.nameMap[durationModel.userId] ?: ""
                else "未知"
                working_hour_rank_lay.layoutParams.height = -2
                working_hour_rank_lay.addView(item)
                // The last argument is true for indices 0 to 2, so it marks the top three ranks.
                item.show("${i + 1}", name, getDateStr(durationModel.duration.toLong()).toString(), i <= 2)
            }
        }
    }

    /**
     * Feeds three pies, each with its own denominator: task against free patrols, real-time
     * against video against live patrols, and template against custom patrols. A null model turns
     * every value into 0.0. For example, task 6 and free 2 give slices of 0.75 and 0.25.
     */
    internal fun refreshTaskTypeView(data: PatrolActionCategory?) {
        val taskPatrol = data?.taskPatrol ?: 0.0
        val freePatrol = data?.freePatrol ?: 0.0
        val realTimePatrol = data?.realTimePatrol ?: 0.0
        val videoPatrol = data?.videoPatrol ?: 0.0
        val livePatrol = data?.livePatrol ?: 0.0
        val templatePatrol = data?.templatePatrol ?: 0.0
        val customPatrol = data?.customPatrol ?: 0.0

        val taskProportion = (kotDivide(taskPatrol, (taskPatrol + freePatrol))).toFloat()
        val freeProportion = (kotDivide(freePatrol, (taskPatrol + freePatrol))).toFloat()
        val realTimePatrolProportion = (kotDivide(realTimePatrol, (realTimePatrol + videoPatrol + livePatrol), 5)).toFloat()
        val videoPatrolProportion = (kotDivide(videoPatrol, (realTimePatrol + videoPatrol + livePatrol), 5)).toFloat()
        val livePatrolProportion = (kotDivide(livePatrol, (realTimePatrol + videoPatrol + livePatrol), 5)).toFloat()
        val templatePatrolProportion = (kotDivide(templatePatrol, (templatePatrol + customPatrol), 5)).toFloat()
        val customPatrolProportion = (kotDivide(customPatrol, (templatePatrol + customPatrol), 5)).toFloat()

        // colors1 has three entries for the three-slice pie and colors2 has two for the two-slice
        // pies. The legend colours below repeat the same hex values in the same order, so a change
        // to one must also be made in the other.
        val colors1 = arrayListOf(Color.parseColor("#2E89FA"), Color.parseColor("#5EBE67"), Color.parseColor("#FDC201"))
        val colors2 = arrayListOf(Color.parseColor("#2E89FA"), Color.parseColor("#5EBE67"))
        val dataList1 = arrayListOf(taskProportion, freeProportion)
        val dataList2 = arrayListOf(realTimePatrolProportion, videoPatrolProportion, livePatrolProportion)
        val dataList3 = arrayListOf(templatePatrolProportion, customPatrolProportion)
        // The pies are patrol_category1 to 3 in this order. initListener opens their details with
        // showType 0, 1 and 2 to match.
        patrol_category1.getPie().show(dataList1, colors2, getString(R.string.associated_task))
        patrol_category2.getPie().show(dataList2, colors1, getString(R.string.inspection_way))
        patrol_category3.getPie().show(dataList3, colors2, getString(R.string.use_templates))

        val legendList1 = arrayListOf<ChartLegendView.LegendModel>()
        // The legend percentage is the part × 100 divided by the same group total as its slice,
        // and the count is truncated with toInt. For example, 6 of 8 shows 75 with "%" and the
        // count 6.
        legendList1.add(buildLegend("#2E89FA", getString(R.string.task_p_shop), kotDivideStrWithExceptionStr(taskPatrol * 100, taskPatrol + freePatrol, "%"), taskPatrol.toInt().toString()))
        legendList1.add(buildLegend("#5EBE67", getString(R.string.nontask_inspection), kotDivideStrWithExceptionStr(freePatrol * 100, taskPatrol + freePatrol, "%"), freePatrol.toInt().toString()))

        val legendList2 = arrayListOf<ChartLegendView.LegendModel>()
        legendList2.add(buildLegend("#2E89FA", getString(R.string.realtime_inspection), kotDivideStrWithExceptionStr(realTimePatrol * 100, realTimePatrol + videoPatrol + livePatrol, "%"), realTimePatrol.toInt().toString()))
        legendList2.add(buildLegend("#5EBE67", getString(R.string.video_inspection), "${kotDivideStrWithExceptionStr(videoPatrol * 100, realTimePatrol + videoPatrol + livePatrol, "%")}", videoPatrol.toInt().toString()))
        legendList2.add(buildLegend("#FDC201", getString(R.string.onsite_store_inspection), "${kotDivideStrWithExceptionStr(livePatrol * 100, realTimePatrol + videoPatrol + livePatrol, "%")}", livePatrol.toInt().toString()))

        val legendList3 = arrayListOf<ChartLegendView.LegendModel>()
        legendList3.add(buildLegend("#2E89FA", "${getString(R.string.inspection_with_template)}    ", "${kotDivideStrWithExceptionStr(templatePatrol * 100, templatePatrol + customPatrol, "%")}", templatePatrol.toInt().toString()))
        legendList3.add(buildLegend("#5EBE67", getString(R.string.custom_inspection), "${kotDivideStrWithExceptionStr(customPatrol * 100, templatePatrol + customPatrol, "%")}", customPatrol.toInt().toString()))

        patrol_category1.getLegend().setLegendList(legendList1)
        patrol_category2.getLegend().setLegendList(legendList2)
        patrol_category3.getLegend().setLegendList(legendList3)

    }

    /**
     * The pie shows a single slice, finishOnTime / taskPatrol, with the percentage to 2 places as
     * its centre text. The two rates below the pie show only the size of the change against the
     * previous period, and each triangle shows its direction. Null models count as zero.
     */
    internal fun refreshTaskOnTimeView(data: PatrolActionFinishOnTime?, dataLastTerm: PatrolActionFinishOnTime?) {
        task_finish_rate_pie.show(arrayListOf((kotDivide(data?.finishOnTime ?: 0.0, data?.taskPatrol ?: 0.0)).toFloat()),
                arrayListOf(Color.parseColor("#2E89FA")), kotDivideStrWithExceptionStr((data?.finishOnTime
                ?: 0.0) * 100, data?.taskPatrol ?: 0.0, "%", 2))

        patrol_times_of_task_count.text = kotDivideStr(data?.taskPatrol ?: 0.0, 1.0, 0)
        finish_in_time_count.text = kotDivideStr(data?.finishOnTime ?: 0.0, 1.0, 0)
        // The rate is |current − previous| × 100 / previous. For example, 12 task patrols against
        // 8 gives |4| × 100 / 8 = 50, shown with "%". A previous value of 0 makes the divisor
        // zero, and the helper's handling applies.
        patrol_times_of_task_rate.text = kotDivideStrWithExceptionStr(abs((data?.taskPatrol ?: 0.0) - (dataLastTerm?.taskPatrol ?: 0.0)) * 100, (dataLastTerm?.taskPatrol
                ?: 0.0), "%")

        finish_in_time_rate.text = kotDivideStrWithExceptionStr(abs((data?.finishOnTime ?: 0.0) - (dataLastTerm?.finishOnTime ?: 0.0)) * 100, (dataLastTerm?.finishOnTime
                ?: 0.0), "%")

        // A difference of zero counts as a rise, so equal values show the first colour with an
        // upward triangle.
        if (((data?.taskPatrol ?: 0.0) - (dataLastTerm?.taskPatrol ?: 0.0)) >= 0) {
            task_finish_triangle.setColor(Color.parseColor("#EB3E4E"), Triangle.DIRECTION_UP)
        } else {
            task_finish_triangle.setColor(Color.parseColor("#2FC672"), Triangle.DIRECTION_DOWN)
        }

        if (((data?.finishOnTime ?: 0.0) - (dataLastTerm?.finishOnTime ?: 0.0)).toDouble() >= 0) {
            finish_in_time_triangle.setColor(Color.parseColor("#EB3E4E"), Triangle.DIRECTION_UP)
        } else {
            finish_in_time_triangle.setColor(Color.parseColor("#2FC672"), Triangle.DIRECTION_DOWN)
        }
    }

    /**
     * Builds a legend entry as a spannable: the head text in a darker grey, followed by the second
     * and third values, each preceded by five spaces, in a lighter grey.
     */
    private fun buildLegend(legendColor: String, head: String, sencond: String, third: String): ChartLegendView.LegendModel {
        val model = ChartLegendView.LegendModel()
        model.showSpannableStr = true
        model.legendColor = legendColor
        val builder = SpannableStringBuilder()
        buildColorfulStrSpan(head, "#333333").let {
            builder.append(it)
        }
        buildColorfulStrSpan("     $sencond     $third", "#666666").let {
            builder.append(it)
        }
        model.spannableSb = builder
        return model
    }

    /**
     * Shows the step-status pie when the list has entries and the empty layout when it is null or
     * empty. Each map is read for "count" as a Double and "status" as a string key. A count that
     * is not a Double counts as 0.
     */
    internal fun refreshStepByStatusPieView(dataList: List<Map<String, Any>>?) {
        step_by_status_pie.setGone(dataList != null && dataList.isNotEmpty())
        step_by_status_pie_empty_lay.setGone(dataList == null || dataList.isEmpty())
        if (dataList != null && dataList.isNotEmpty()) {
            FormatUtils.getCustomNumberFormatter(2, 2)
            val valueList = arrayListOf<Float>()
            val colorList = arrayListOf<Int>()
            val legendList = arrayListOf<ChartLegendView.LegendModel>()
            var totalCount: Double = 0.0
            dataList.forEach {
                totalCount += (it["count"] as? Double ?: 0.0)
            }
            // Slices use counts truncated to whole numbers, while the total keeps the fractions.
            // For example, counts 2.7 and 1.3 give a total of 4.0 and slices of 2/4 = 0.5 and 1/4
            // = 0.25.
            dataList.forEach {
                // counts are truncated to whole numbers for both the slice and the legend
                val itemValue = ((it["count"] as? Double)?.toLong() ?: 0L).toDouble()
                valueList.add(kotDivide(itemValue, totalCount, 5).toFloat())
                colorList.add(Color.parseColor(colorMap[it["status"]?.toString() ?: ""]))

                val legendModel = ChartLegendView.LegendModel()
                legendModel.showSpannableStr = false
                legendModel.legendStr = " ${stepByStatusMap[it["status"]?.toString() ?: ""]} | ${formatNumWithDefault(itemValue * 100, totalCount, "%")}"
                // A status missing from colorMap gets "#FF0000" in the legend.
                legendModel.legendColor = colorMap[it["status"]?.toString() ?: ""] ?: "#FF0000"
                legendList.add(legendModel)
            }
            // The pie and legend are looked up inside step_by_status_pie by their ids pie_view and
            // legend_view.
            step_by_status_pie.findViewById<PieChartWithTitle>(R.id.pie_view).show(valueList, colorList)
            step_by_status_pie.findViewById<ChartLegendView>(R.id.legend_view).setLegendList(legendList)
        }
    }

    /**
     * Same layout rules as refreshPatrolDuration: an empty or null list shows a 200 dp no-content
     * view, otherwise at most five entries are shown, with the first three flagged. Each entry
     * shows overdueFinishCount, defaulting to 0, followed by a unit string. A null userName gives
     * the fixed fallback literal.
     */
    internal fun refreshOverdueCompleteRankView(dataList: List<PatrolStepOverdueModel>?) {
        overtime_complete_rank_lay.removeAllViews()
        if (dataList == null || dataList.isEmpty()) {
            val contentView = NoContentLoadView(requireContext())
            contentView.setBgColor(Color.WHITE)
            contentView.setTxtVis(1)
            overtime_complete_rank_lay.addView(contentView)
            overtime_complete_rank_lay.layoutParams.height = dip2px(200f)
            contentView.layoutParams = LinearLayout.LayoutParams(-1, -1)
        } else {
            for (i in dataList.indices) {
                if (i >= 5) break
                val item = PatrolStatisticsProblemItem(requireContext())
                val overdueFinishModel = dataList[i]
                val name = overdueFinishModel.userName ?: "未知"
                overtime_complete_rank_lay.layoutParams.height = -2
                overtime_complete_rank_lay.addView(item)
                item.show("${i + 1}", name, "${overdueFinishModel.overdueFinishCount ?: 0}${getString(R.string.to_store_next)}", i <= 2)
            }
        }
    }

    /**
     * Mirrors refreshOverdueCompleteRankView, but shows overdueCount for each entry.
     */
    internal fun refreshOvertimeIncompleteRankView(dataList: List<PatrolStepOverdueModel>?) {
        overtime_incomplete_rank_lay.removeAllViews()
        if (dataList == null || dataList.isEmpty()) {
            val contentView = NoContentLoadView(requireContext())
            contentView.setBgColor(Color.WHITE)
            contentView.setTxtVis(1)
            overtime_incomplete_rank_lay.addView(contentView)
            overtime_incomplete_rank_lay.layoutParams.height = dip2px(200f)
            contentView.layoutParams = LinearLayout.LayoutParams(-1, -1)
        } else {
            for (i in dataList.indices) {
                if (i >= 5) break
                val item = PatrolStatisticsProblemItem(requireContext())
                val overdueFinishModel = dataList[i]
                val name = overdueFinishModel.userName ?: "未知"
                overtime_incomplete_rank_lay.layoutParams.height = -2
                overtime_incomplete_rank_lay.addView(item)
                item.show("${i + 1}", name, "${overdueFinishModel.overdueCount
                        ?: 0}${getString(R.string.to_store_next)}", i <= 2)
            }
        }
    }

    private fun initListener() {
        // The refresh indicator is finished with 2000 right away and not from any request
        // callback. The progress of the reload is shown by the wait dialog that loadData opens.
        patrol_behavior_pull_refresh.setOnRefreshListener {
            patrol_behavior_pull_refresh.finishRefresh(2000)
            loadData()
        }

        filter_view.setFilterClickListener {
            when (it) {
                0 -> {
                    filter_view.showPopup(datePopup)
                }
                1 -> {
                    // The request is posted as a sticky event before the selector starts, so the
                    // new screen can still receive it after it registers. Request code 100 and TAG
                    // are what onStoreSelectorResultEvent checks when the result comes back. The
                    // filter allows a single choice among group nodes only.
                    val intent = Intent(context, StoreSelectorActivity::class.java)
                    val requestParam = SelectorRequestParam(selectedStoreIdList)
                    requestParam.requestCode = 100
                    val storeSelectorFilter = StoreSelectorActivity.StoreSlectorFilterParam()
                    storeSelectorFilter.singleChoose = true
                    storeSelectorFilter.showStoreData = false
                    storeSelectorFilter.filterNoStore = true
                    storeSelectorFilter.selectAbleSet = hashSetOf(CommonSelectorNodeType.NODE_GROUP)
                    requestParam.filterParam = storeSelectorFilter
                    requestParam.requestClassName = TAG
                    EventBus.getDefault().postSticky(SelectorRequestEvent(requestParam))
                    startActivity(intent)
                }
                2 -> {
                    val intent = Intent(context, UserSelectorActivity::class.java)
                    // Passes the current user selection as the preselected nodes. The result comes
                    // back in onUserSelectorResultEvent.
                    EventBus.getDefault().postSticky(SelectorRequestEvent(SelectorRequestParam(selectNodeIdList = selectedUserIdList, requestClassName = TAG)))
                    startActivity(intent)
                }
            }
        }

        mission_status_title.onClickTipListener = object : PatrolStatisticsModuleTitle.OnClickTipListener {
            override fun onClickTip() {
                var tipsResId: Int
                // Each tip dialog picks its message by processInspectionCommon and shows only one
                // button.
                if (PatrolProcessManager.processInspectionCommon) {
                    tipsResId = R.string.the_mission_statics_tips_for_data_version_2
                } else {
                    tipsResId = R.string.the_mission_statics_tips_for_data
                }
                activity?.let {
                    AlertDialogUtil(it).build()
                            .setTitle(R.string.tips)
                            .setBtnVisibility(AlertDialogUtil.VISIBLE, AlertDialogUtil.GONE)
                            .setMessage(tipsResId)
                            .show()
                }
            }
        }

        store_coverage_status_title.onClickDetailListener = object : PatrolStatisticsModuleTitle.OnClickDetailListener {
            override fun onClickDetail() {
                // Each detail screen gets a request parameter built from the filters in effect at
                // the moment of the click, posted as a sticky event before the activity starts.
                EventBus.getDefault().postSticky(PatrolBehaviorDetailBaseActivity.PatrolBehaviorDetailRequestEvent(buildDetailRequestParam()))
                startActivity(Intent(context, PatrolBehaviorStoreCoverageDetailActivity::class.java))
            }
        }

        store_coverage_status_title.onClickTipListener = object : PatrolStatisticsModuleTitle.OnClickTipListener {
            override fun onClickTip() {
                val tipsResId: Int
                if (PatrolProcessManager.processInspectionCommon) {
                    tipsResId = R.string.store_coverage_tips_2
                } else {
                    tipsResId = R.string.store_coverage_tips
                }
                activity?.let {
                    AlertDialogUtil(it).build()
                            .setTitle(R.string.tips)
                            .setBtnVisibility(AlertDialogUtil.VISIBLE, AlertDialogUtil.GONE)
                            .setMessage(tipsResId)
                            .show()
                }
            }
        }

        working_hour_title.onClickDetailListener = object : PatrolStatisticsModuleTitle.OnClickDetailListener {
            override fun onClickDetail() {
                EventBus.getDefault().postSticky(PatrolBehaviorDetailBaseActivity.PatrolBehaviorDetailRequestEvent(buildDetailRequestParam()))
                startActivity(Intent(context, PatrolBehaviorDurationDetailActivity::class.java))
            }
        }

        working_hour_title.onClickTipListener = object : PatrolStatisticsModuleTitle.OnClickTipListener {
            override fun onClickTip() {
                var tipsResId: Int
                if (PatrolProcessManager.processInspectionCommon) {
                    tipsResId = R.string.working_hour_tips_2
                } else {
                    tipsResId = R.string.working_hour_tips
                }
                activity?.let {
                    AlertDialogUtil(it).build()
                            .setTitle(R.string.tips)
                            .setMessage(tipsResId)
                            .setBtnVisibility(AlertDialogUtil.VISIBLE, AlertDialogUtil.GONE)
                            .show()
                }
            }
        }

        finish_rate_title.onClickDetailListener = object : PatrolStatisticsModuleTitle.OnClickDetailListener {
            override fun onClickDetail() {
                EventBus.getDefault().postSticky(PatrolBehaviorDetailBaseActivity.PatrolBehaviorDetailRequestEvent(buildDetailRequestParam()))
                startActivity(Intent(context, PatrolBehaviorTaskFinishDetailActivity::class.java))
            }
        }

        patrol_category1.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val taskDetailRequestParam = buildDetailRequestParam()
                // showType picks which category breakdown the detail screen shows: 0 here, 1 and 2
                // for the next two pies, matching the order of the pies in refreshTaskTypeView.
                taskDetailRequestParam.showType = 0
                EventBus.getDefault().postSticky(PatrolBehaviorDetailBaseActivity.PatrolBehaviorDetailRequestEvent(taskDetailRequestParam))
                startActivity(Intent(context, PatrolBehaviorTaskCategoryDetailActivity::class.java))
            }
        })

        patrol_category2.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val taskDetailRequestParam = buildDetailRequestParam()
                taskDetailRequestParam.showType = 1
                EventBus.getDefault().postSticky(PatrolBehaviorDetailBaseActivity.PatrolBehaviorDetailRequestEvent(taskDetailRequestParam))
                startActivity(Intent(context, PatrolBehaviorTaskCategoryDetailActivity::class.java))
            }
        })

        patrol_category3.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val taskDetailRequestParam = buildDetailRequestParam()
                taskDetailRequestParam.showType = 2
                EventBus.getDefault().postSticky(PatrolBehaviorDetailBaseActivity.PatrolBehaviorDetailRequestEvent(taskDetailRequestParam))
                startActivity(Intent(context, PatrolBehaviorTaskCategoryDetailActivity::class.java))
            }
        })

        step_by_status_title.onClickDetailListener = object : PatrolStatisticsModuleTitle.OnClickDetailListener {
            override fun onClickDetail() {
                // This screen gets the filters as Intent extras rather than a sticky event.
                // SELECT_USERS is added only when some, but not all, contacts are selected, or
                // when totalUserSize is 0.
                val intent = Intent(context, PatrolReportStatListActivity::class.java).apply {
                    putExtra("SELECT_DATE", currentChoosenDate)
                    putExtra("GROUP_IDS", selectedGroupList)
                    if (selectedUserIdList.isNotEmpty() && (totalUserSize == 0 || selectedUserIdList.size < totalUserSize)) {
                        putExtra("SELECT_USERS", selectedUserIdList)
                    }
                }
                startActivity(intent)
            }
        }

        overtime_complete_title.let {
            it.onClickDetailListener = object : PatrolStatisticsModuleTitle.OnClickDetailListener {
                override fun onClickDetail() {
                    val intent = Intent(context, StaffPatrolOverdueListActivity::class.java).apply {
                        putExtra("SELECT_DATE", currentChoosenDate)
                        putExtra("GROUP_IDS", selectedGroupList)
                        // SORT_COLUMN differs between the two overdue rankings: 2 here and 3 for
                        // the incomplete ranking below. Both open the same list activity.
                        putExtra("SORT_COLUMN", 2)
                        if (selectedUserIdList.isNotEmpty() && (totalUserSize == 0 || selectedUserIdList.size < totalUserSize)) {
                            putExtra("SELECT_USERS", selectedUserIdList)
                        }
                    }
                    startActivity(intent)
                }
            }
        }

        overtime_incomplete_title.let {
            it.onClickDetailListener = object : PatrolStatisticsModuleTitle.OnClickDetailListener {
                override fun onClickDetail() {
                    val intent = Intent(context, StaffPatrolOverdueListActivity::class.java).apply {
                        putExtra("SELECT_DATE", currentChoosenDate)
                        putExtra("GROUP_IDS", selectedGroupList)
                        putExtra("SORT_COLUMN", 3)
                        if (selectedUserIdList.isNotEmpty() && (totalUserSize == 0 || selectedUserIdList.size < totalUserSize)) {
                            putExtra("SELECT_USERS", selectedUserIdList)
                        }
                    }
                    startActivity(intent)
                }
            }
        }

    }

    /**
     * Built again on every click so that it reflects the current date range, users, stores and
     * groups. Callers may set showType on the result before posting it.
     */
    private fun buildDetailRequestParam(): PatrolBehaviorDetailBaseActivity.PatrolBehaviorDetailRquestParam {
        val taskDetailRequestParam = PatrolBehaviorDetailBaseActivity.PatrolBehaviorDetailRquestParam(currentChoosenDate,
                selectedUserIdList, selectedStoreIdList, selectedGroupList)
        return taskDetailRequestParam
    }

    /**
     * The wait dialog closes on the call that brings the counter to zero or below. For example, in
     * processInspectionCommon mode loadData sets 8, so the eighth call closes it and any further
     * calls keep closing it.
     */
    internal fun checkRefreshComplete() {
        refreshCount--
        if (refreshCount <= 0) cancleDialog()
    }

    private fun loadData() {
        // Sets the counter to 8 in processInspectionCommon mode and 5 otherwise. The three extra
        // requests below are started only in that mode.
        refreshCount = if (PatrolProcessManager.processInspectionCommon) 8 else 5
        // The dialog opens before any request starts, and only checkRefreshComplete closes it
        // again.
        showWaitDialog()
        getPatrolActionStatus()
        getStoreCovers()
        getPatrolActionDuration()
        getPatrolFinishOnTime()
        getTaskType()

        if (PatrolProcessManager.processInspectionCommon) {
            getPatrolActionStepByStatus()
            // Two separate requests that differ only in the type string. Both count toward the
            // total of 8.
            getPatrolActionStepOverdue("FINISH_OVERDUE")
            getPatrolActionStepOverdue("OVERDUE")
        }
    }

    private fun getTaskType() {
        // Each get method starts one task on Anko's background executor and hands it this
        // fragment.
        doAsync(task = TaskTypeTask(this))
    }

    /**
     * Computes the previous period for the current range and shows it above the on-time block. A
     * range of more than one day shows as start "to" end, otherwise only the start date is shown,
     * both in yyyy-MM-dd. The previous period is passed to the task together with the fragment.
     */
    private fun getPatrolFinishOnTime() {
        val lastDateModel = DateToolModel.getLastTermDate(currentChoosenDate.startDateLong, currentChoosenDate.samedayEndlLongDate)
        if (getDaysOfSelection(currentChoosenDate.startDateLong, currentChoosenDate.samedayEndlLongDate) > 1) {
            date_of_last_term_txt.text = "${getString(R.string.str_previous_period)}${longToString(lastDateModel.startDateLong, "yyyy-MM-dd")}${getString(R.string.str_to)}${longToString(lastDateModel.samedayEndlLongDate, "yyyy-MM-dd")}"
        } else {
            date_of_last_term_txt.text = "${getString(R.string.str_previous_period)}${longToString(lastDateModel.startDateLong, "yyyy-MM-dd")}"
        }
        doAsync(task = PatrolFinishOnTimeTask(this, lastDateModel))
    }

    private fun getPatrolActionDuration() {
        doAsync(task = PatrolActionDurationTask(this))
    }

    private fun getStoreCovers() {
        doAsync(task = StoreCoversTask(this))
    }

    private fun getPatrolActionStatus() {
        doAsync(task = PatrolActionStatusTask(this))
    }

    private fun getPatrolActionStepByStatus() {
        doAsync(task = PatrolActionStepByStatusTask(this))
    }

    private fun getPatrolActionStepOverdue(overdueType: String) {
        doAsync(task = PatrolActionStepOverdueTask(this, overdueType))
    }

    /**
     * Runs on the main thread. Events from other requesters and other request codes are ignored. A
     * matching result replaces the area with the chosen root node, a null id becoming "", then
     * refreshes the filter labels and reloads.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onStoreSelectorResultEvent(storeSelectorResultEvent: StoreSelectorResultEvent) {
        if (storeSelectorResultEvent.param.requestClassName != TAG) return
        storeSelectorResultEvent.param.copy().let {
            if (it.requestCode == 100) {
                selectedGroupList = arrayListOf(it.rootNode.nodeId ?: "")
                areaName = it.rootNode.nodeName
                refreshStoreAndUserFilterView()
                loadData()
            }
        }
    }

    /**
     * Runs on the main thread. The selected leaf node ids replace the user list, while
     * totalUserSize is left unchanged so that later checks can tell whether a subset was chosen.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onUserSelectorResultEvent(userSelectorResultEvent: UserSelectorResultEvent) {
        if (userSelectorResultEvent.param.requestClassName != TAG) return
        userSelectorResultEvent.param.copy().let {
            selectedUserIdList = it.rootNode.selectedLeaveNodeIdList
            refreshStoreAndUserFilterView()
            loadData()
        }
    }

    /**
     * On RESULT_OK for requestDate, the returned start and end times, each defaulting to 0, are
     * written into the current range object, and slot 0 shows the day count. For example, a 10-day
     * range shows the x_total_days text filled with "10". Any other result code puts the popup
     * back on the last preset.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == this.requestDate) {
                val sTime = data?.getLongExtra("startTime", 0L) ?: 0L
                val eTime = data?.getLongExtra("endTime", 0L) ?: 0L
                currentChoosenDate.startDateLong = sTime
                currentChoosenDate.endDateLong = eTime
                filter_view.setContent(0,
                        String.format(getString(R.string.x_total_days), getDaysOfSelection(sTime, eTime).toString()))
                loadData()
            }
        } else {
            filter_view.setSelectPopup(datePopup, selectDatePopupPosition)
        }
    }

}
