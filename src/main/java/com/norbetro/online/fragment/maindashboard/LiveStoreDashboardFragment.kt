/*
 * Shows a store-level live table under a date filter. onViewCreated runs initData, initView,
 * initListener and refreshFilterView in that order. initData must come first because it fills
 * dateAr and the lateinit currentSelectedDate that refreshFilterView reads. The popup's item index
 * is used directly as a dateAr key, so the popup list and the four presets must stay in the same
 * order. The table rows are filled once with fixed values and do not follow the chosen date.
 */
package com.norbetro.online.fragment.maindashboard

import android.os.Bundle
import android.util.SparseArray
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import com.norbetro.online.R
import com.norbetro.online.base.BaseFragment
import com.norbetro.online.util.DateToolModel
import com.norbetro.online.util.DateUtils
import com.norbetro.online.widget.patrolstatistics.PatrolTableRowItem
import com.norbetro.online.widget.patrolstatistics.PatrolTableRowItemView
import com.norbetro.online.widget.popup.PopupSelectorBuilder
import java.util.Calendar

class LiveStoreDashboardFragment : BaseFragment() {
    /**
     * Four presets keyed 0 to 3 (today, yesterday, this week, this month), matching the popup item
     * order.
     */
    var dateAr = SparseArray<DateToolModel>()
    /**
     * Starts as today and is changed only by the popup selection.
     */
    lateinit var currentSelectedDate: DateToolModel
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.live_dashboard_store, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initData()
        initView()
        initListener()
        refreshFilterView()
    }

    private fun initData() {
        // getDay(0) and getDay(1) give today and yesterday. Each label is the start date followed
        // by the day name.
        val tool_1 = DateToolModel.getDay(0)
        tool_1.describ =
            DateUtils.longToStringNew(tool_1.startDateLong, "yyyy-MM-dd") + "  " + "今天"
        val tool_2 = DateToolModel.getDay(1)
        tool_2.describ =
            DateUtils.longToStringNew(tool_2.startDateLong, "yyyy-MM-dd") + "  " + "昨天"

        val temporaryCalendar = Calendar.getInstance()
        val tool_3 = DateToolModel.getThisWeek()

        // Week numbering follows ISO rules: weeks start on Monday, and week 1 is the first week
        // with at least four days in the new year.
        temporaryCalendar.clear()
        temporaryCalendar.minimalDaysInFirstWeek = 4
        temporaryCalendar.firstDayOfWeek = Calendar.MONDAY
        temporaryCalendar[Calendar.DAY_OF_WEEK] = Calendar.THURSDAY

        temporaryCalendar.timeInMillis = tool_3.startDateLong
        // Moving to the Thursday of that week makes YEAR the week's own year. For example, a week
        // starting in late December whose Thursday falls in January reads as week 1 of the new
        // year.
        temporaryCalendar[Calendar.DAY_OF_WEEK] = Calendar.THURSDAY
        // The label shows year and week number, then start and end as month/day. The end is taken
        // one second before endDateLong, so when that value is a midnight boundary the range shows
        // the week's last day.
        tool_3.describ = "${temporaryCalendar[Calendar.YEAR]}年第${
            temporaryCalendar[Calendar.WEEK_OF_YEAR]
        }周(${
            DateUtils.longToStringNew(
                tool_3.startDateLong,
                "MM/dd"
            )
        }~${DateUtils.longToStringNew(tool_3.endDateLong - 1000, "MM/dd")})"

        // The month preset is labelled by year and month only.
        val tool_4 = DateToolModel.getPastMonth(0)
        tool_4.describ = DateUtils.longToStringNew(tool_4.startDateLong, "yyyy年MM月")
        dateAr.put(0, tool_1)
        dateAr.put(1, tool_2)
        dateAr.put(2, tool_3)
        dateAr.put(3, tool_4)

        currentSelectedDate = dateAr.get(0)
    }

    private fun initListener() {
        // Opens a four-item dropdown under the filter. The chosen index picks the matching dateAr
        // entry, and the label is then refreshed.
        requireView().findViewById<RelativeLayout>(R.id.filter_lay_1).setOnClickListener {
            PopupSelectorBuilder().build(
                requireContext(), arrayListOf(
                    PopupSelectorBuilder.PopupSelectorItem("今天"),
                    PopupSelectorBuilder.PopupSelectorItem("昨天"),
                    PopupSelectorBuilder.PopupSelectorItem("本周"),
                    PopupSelectorBuilder.PopupSelectorItem("本月"),
                ), object : PopupSelectorBuilder.ItemSelectListener { override fun onItemSelected(chooseIndex: Int) {
                // Any exception from the lookup or refresh is printed and dropped instead of
                // propagating out of the listener.
                try {
                    currentSelectedDate = dateAr.get(chooseIndex)
                    refreshFilterView()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            } }).showAsDropDown(requireView().findViewById<RelativeLayout>(R.id.filter_lay_1), 0, 0)
        }

    }

    /**
     * Requires initData to have run, since currentSelectedDate is lateinit.
     */
    fun refreshFilterView() {
        requireView().findViewById<TextView>(R.id.filter_txt_1).setText(currentSelectedDate.describ)
    }

    /**
     * Every row has three equal-weight cells. The header's first cell is empty so its two titles
     * sit over the value columns. Each data row puts a left-aligned label in the first cell and
     * grey fixed values in the other two.
     */
    private fun initView() {
        requireView().findViewById<PatrolTableRowItemView>(R.id.describe_row).setContentRowList(
            arrayListOf(
                PatrolTableRowItem("", 1f),
                PatrolTableRowItem("进店客流", 1f),
                PatrolTableRowItem("销售额", 1f),
            )
        )

        requireView().findViewById<PatrolTableRowItemView>(R.id.store_daily_row)
            .setContentRowList(
                arrayListOf(
                    PatrolTableRowItem("门店日均", 1f).setGravity(Gravity.START),
                    PatrolTableRowItem("5000", 1f).setTextColor("#666666"),
                    PatrolTableRowItem("5000", 1f).setTextColor("#666666"),
                )
            )

        requireView().findViewById<PatrolTableRowItemView>(R.id.area_average_row)
            .setContentRowList(
                arrayListOf(
                    PatrolTableRowItem("所在区域日店均", 1f).setGravity(Gravity.START),
                    PatrolTableRowItem("5000", 1f).setTextColor("#666666"),
                    PatrolTableRowItem("5000", 1f).setTextColor("#666666"),
                )
            )

        requireView().findViewById<PatrolTableRowItemView>(R.id.total_average_row)
            .setContentRowList(
                arrayListOf(
                    PatrolTableRowItem("企业日店均", 1f).setGravity(Gravity.START),
                    PatrolTableRowItem("5000", 1f).setTextColor("#666666"),
                    PatrolTableRowItem("5000", 1f).setTextColor("#666666"),
                )
            )

        requireView().findViewById<PatrolTableRowItemView>(R.id.area_rank_row).setContentRowList(
            arrayListOf(
                PatrolTableRowItem("所在区域排名", 1f).setGravity(Gravity.START),
                PatrolTableRowItem("5000", 1f).setTextColor("#666666"),
                PatrolTableRowItem("5000", 1f).setTextColor("#666666"),
            )
        )

        requireView().findViewById<PatrolTableRowItemView>(R.id.total_rank_row)
            .setContentRowList(
                arrayListOf(
                    PatrolTableRowItem("企业排名", 1f).setGravity(Gravity.START),
                    PatrolTableRowItem("5000", 1f).setTextColor("#666666"),
                    PatrolTableRowItem("5000", 1f).setTextColor("#666666"),
                )
            )
    }
}
