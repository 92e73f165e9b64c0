/*
 * Lets the user edit opening hours either as one set of time periods that applies every day or as
 * groups of weekdays, each group with its own periods, and returns the edited list as the activity
 * result. The incoming list is split by whether an entry's loopType contains EVERYDAY, and
 * selectCycleType (0 for every day, 1 for week groups) decides which adapter the shared
 * RecyclerView shows and which list is validated and returned. DayRecAdapter edits a list of
 * Duration rows and is reused inside each WeekRecAdapter row for that group's periods. Day and
 * time pickers write the user's choices straight into the shown BusinessTimeInfo and Duration
 * objects, and the confirm action runs checkBusinessTime before returning.
 */
package com.norbetro.online.activity.store

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.norbetro.online.R
import com.norbetro.online.base.BaseAppCompatActivity
import com.norbetro.online.retrofit.model.BusinessTimeInfo
import com.norbetro.online.retrofit.model.Duration
import com.norbetro.online.retrofit.model.Week
import com.norbetro.online.util.DateUtils
import com.norbetro.online.util.dip2px
import com.norbetro.online.util.koToast
import com.norbetro.online.util.setGone
import com.norbetro.online.widget.TopActionBar
import com.norbetro.online.widget.date.DayOfWeekPicker
import com.norbetro.online.widget.date.TimeQuantumPicker
import java.io.Serializable
import java.util.Calendar
import org.jetbrains.anko.topPadding

class BusinessTimeSelectorActivity : BaseAppCompatActivity() {

    companion object {
        /**
         * Key for both the incoming list extra and the result extra, so callers read the result
         * back under the same name.
         */
        const val BUSINESS_TIME = "BUSINESS_TIME"
    }

    private val dayBusinessTimeList = ArrayList<BusinessTimeInfo>()
    val weekBusinessTimeList = ArrayList<BusinessTimeInfo>()
    private lateinit var dayAdapter: DayRecAdapter
    private lateinit var weekAdapter: WeekRecAdapter
    /**
     * 0 shows the single every-day entry, and 1 shows the weekday groups; the radio listener
     * updates it, and the confirm action reads it to pick which list to check and return.
     */
    private var selectCycleType = 0
    private lateinit var weekStrList: List<String>

    override fun setUpViewAndData(savedInstanceState: Bundle?) {
        setContentView(R.layout.activity_businesstimeselector)
        // setContentView must run first because initData checks a radio button, and initData must
        // run before initListener so that checking it does not trigger the group listener.
        initData()
        initView()
        initListener()
    }

    private fun initData() {
        // Unchecked cast of the extra; the activity throws here if it is started without a list
        // under BUSINESS_TIME.
        val week = intent.getSerializableExtra(BUSINESS_TIME) as List<BusinessTimeInfo>
        week.forEach {
            if (it.loopType.contains(Week.EVERYDAY.name)) dayBusinessTimeList.add(it)
            else weekBusinessTimeList.add(it)
        }

        // Index n-1 holds the name for picker day n, so day 1 gives "MON" and day 7 gives "SUN";
        // these strings must match Week enum names because Week.valueOf is later called on them.
        weekStrList = listOf("MON", "TUE", "WED", "THU", "FRI", "SAT", "SUN")

        // Week mode is chosen whenever any non-EVERYDAY entry arrived, even if EVERYDAY entries
        // arrived too.
        selectCycleType = if (weekBusinessTimeList.isNotEmpty()) {
            findViewById<RadioButton>(R.id.rb_week).isChecked = true
            1
        } else {
            findViewById<RadioButton>(R.id.rb_day).isChecked = true
            0
        }

        // Placeholders ensure both lists have a first element, which the dayAdapter line below and
        // the first-row rules in both adapters rely on.
        if (dayBusinessTimeList.isEmpty()) {
            dayBusinessTimeList.add(
                BusinessTimeInfo(
                    arrayListOf(Duration("22:00", "10:00")),
                    arrayListOf(Week.EVERYDAY.name)
                )
            )
        }

        if (weekBusinessTimeList.isEmpty()) {
            weekBusinessTimeList.add(
                BusinessTimeInfo(
                    arrayListOf(Duration("22:00", "10:00")),
                    arrayListOf(Week.MON.name)
                )
            )
        }

        // Only the first every-day entry's periods are edited; any further EVERYDAY entries stay
        // in the list but are not shown.
        dayAdapter = DayRecAdapter(dayBusinessTimeList[0].duration)
        weekAdapter = WeekRecAdapter(weekBusinessTimeList)
    }

    private fun initView() {
        findViewById<LinearLayout>(R.id.add_week_group_lay).setGone(weekBusinessTimeList.isNotEmpty())
        val rvBusinessDate: RecyclerView = findViewById(R.id.rv_business_date)
        rvBusinessDate.layoutManager = LinearLayoutManager(
            this@BusinessTimeSelectorActivity,
            LinearLayoutManager.VERTICAL,
            false
        )
        // Day mode uses a white background with 20dp top padding, and week mode uses the window
        // background with none; the radio listener repeats the same styling when the mode changes.
        if (selectCycleType == 0) {
            rvBusinessDate.adapter = dayAdapter
            findViewById<LinearLayout>(R.id.rv_business_lay).setBackgroundColor(
                ContextCompat.getColor(
                    this,
                    R.color.white
                )
            )
            findViewById<LinearLayout>(R.id.rv_business_lay).topPadding = dip2px(20f)
        } else {
            rvBusinessDate.adapter = weekAdapter
            findViewById<LinearLayout>(R.id.rv_business_lay).setBackgroundColor(
                ContextCompat.getColor(
                    this,
                    R.color.window_bg_color
                )
            )
            findViewById<LinearLayout>(R.id.rv_business_lay).topPadding = dip2px(0f)
        }
        // The final visibility of the add-group row depends on the mode, regardless of the call
        // made above.
        findViewById<LinearLayout>(R.id.add_week_group_lay).setGone(selectCycleType > 0)
    }

    private fun initListener() {
        val mTopBar: TopActionBar = findViewById(R.id.top_bar)
        val tvRightAction = mTopBar.findViewById<TextView>(R.id.action_right_txt)
        tvRightAction.setOnClickListener {
            if (!checkBusinessTime()) return@setOnClickListener
            val intent = Intent()
            // Only the list of the current mode is returned, so edits made in the other mode are
            // dropped.
            val timeList =
                if (selectCycleType == 0) dayBusinessTimeList else weekBusinessTimeList
            intent.putExtra(BUSINESS_TIME, timeList as Serializable)
            setResult(Activity.RESULT_OK, intent)
            finish()
        }
        // Switching modes only swaps the adapter and styling; both lists keep their edits, so
        // switching back shows them unchanged.
        findViewById<RadioGroup>(R.id.rg_period).setOnCheckedChangeListener { group, checkedId ->
            if (checkedId == com.kunteng.eye.R.id.rb_week) {
                selectCycleType = 1
                findViewById<RecyclerView>(R.id.rv_business_date).adapter = weekAdapter
                findViewById<LinearLayout>(R.id.rv_business_lay).setBackgroundColor(
                    ContextCompat.getColor(
                        this@BusinessTimeSelectorActivity,
                        R.color.window_bg_color
                    )
                )
                findViewById<LinearLayout>(R.id.rv_business_lay).topPadding = dip2px(0f)
            } else {
                selectCycleType = 0
                findViewById<RecyclerView>(R.id.rv_business_date).adapter = dayAdapter
                findViewById<LinearLayout>(R.id.rv_business_lay).setBackgroundColor(
                    ContextCompat.getColor(
                        this@BusinessTimeSelectorActivity,
                        R.color.white
                    )
                )
                findViewById<LinearLayout>(R.id.rv_business_lay).topPadding = dip2px(20f)
            }
            findViewById<LinearLayout>(R.id.add_week_group_lay).setGone(checkedId == com.kunteng.eye.R.id.rb_week)
        }

        findViewById<LinearLayout>(R.id.add_week_group_lay).setOnClickListener {
            // The set removes duplicate day names across groups, so a size of 7 means every
            // weekday already belongs to some group.
            val set = HashSet<String>()
            weekBusinessTimeList.forEach { set.addAll(it.loopType) }
            if (set.size == 7) {
                koToast(getString(R.string.str_no_add_group_tip))
                return@setOnClickListener
            }

            val selectDays = ArrayList<Int>()
            val unavailableDays = ArrayList<Int>()
            // Days already used by existing groups are passed to the picker as unavailable, and
            // nothing is preselected.
            weekBusinessTimeList.forEach { period ->
                period.loopType.forEach { unavailableDays.add(Week.valueOf(it).value) }
            }

            val builder = DayOfWeekPicker.Builder(this, object :
                    DayOfWeekPicker.OnDaySelectedListener {
                override fun onDaySelected(days: List<Int>) {
                    val businessTime = BusinessTimeInfo(
                        arrayListOf(Duration("22:00", "10:00")),
                        ArrayList()
                    )
                    businessTime.loopType.clear()
                    // Picker days are 1-based, so days [1, 3] become loopType ["MON", "WED"], and
                    // the new group starts with one 22:00~10:00 period.
                    days.forEach { businessTime.loopType.add(weekStrList[it.minus(1)]) }
                    weekBusinessTimeList.add(businessTime)
                    weekAdapter.notifyItemInserted(weekBusinessTimeList.size - 1)
                    findViewById<RecyclerView>(R.id.rv_business_date).scrollToPosition(
                        weekBusinessTimeList.size - 1
                    )
                }
            })
            builder.setDays(selectDays, unavailableDays).build().show()
        }
    }

    // Converts each period to minutes, sorts by start and rejects any period that overlaps the previous one
    private fun checkBusinessTime(): Boolean {
        // Week mode checks each group's periods separately, so periods in different groups are
        // never compared with each other.
        if (selectCycleType != 0) {
            val bList = ArrayList<Pair<Int, Int>>()
            val tempList = ArrayList<Int>()
            weekBusinessTimeList.forEach { businessTime ->
                bList.clear()
                tempList.clear()

                businessTime.duration.forEach {
                    val start = it.start.split(":")
                    val end = it.end.split(":")
                    // "HH:mm" becomes minutes since midnight; for example, "09:30" gives 9*60+30 =
                    // 570, and a string without a colon or with non-digits throws.
                    bList.add(Pair(start[0].toInt() * 60 + start[1].toInt(), end[0].toInt() * 60 + end[1].toInt()))
                }
                // Flattening sorted periods into start,end,start,end and requiring the sequence to
                // never decrease finds overlaps; for example, 09:00-12:00 and 11:00-14:00 give
                // [540, 720, 660, 840], and 660 < 720 fails.
                bList.sortedBy { it.first }.forEach { tempList.add(it.first);tempList.add(it.second) }
                // An empty or one-value list gives an empty range, so it passes.
                for (i in 1..tempList.lastIndex) {
                    if (tempList[i] < tempList[i - 1]) {
                        koToast(getString(R.string.str_exist_time_overlay))
                        return false
                    }
                }
            }
        } else {
            val bList = ArrayList<Pair<Int, Int>>()
            dayBusinessTimeList[0].duration.forEach {
                val start = it.start.split(":")
                val end = it.end.split(":")
                bList.add(Pair(start[0].toInt() * 60 + start[1].toInt(), end[0].toInt() * 60 + end[1].toInt()))
            }
            val tempList = ArrayList<Int>()
            bList.sortedBy { it.first }.forEach { tempList.add(it.first);tempList.add(it.second) }
            for (i in 1..tempList.lastIndex) {
                if (tempList[i] < tempList[i - 1]) {
                    koToast(getString(R.string.str_exist_time_overlay))
                    return false
                }
            }
        }
        return true
    }

    /**
     * Edits a list of Duration rows; it is used for the every-day periods and also created for
     * each weekday group's own duration list.
     */
    inner class DayRecAdapter(data: ArrayList<Duration>) :
            BaseQuickAdapter<Duration, DayViewHolder>(data) {
        override fun onCreateDefViewHolder(parent: ViewGroup, viewType: Int): DayViewHolder {
            return DayViewHolder(this@BusinessTimeSelectorActivity, parent)
        }

        override fun convert(helper: DayViewHolder, item: Duration) {
            // Shows the period as "start~end", for example "22:00~10:00".
            helper.timeTv.text = "${item.start}~${item.end}"
            helper.timeTv.setOnClickListener { inputTime(helper, item) }
            helper.addIv.setOnClickListener {
                // Each row's add icon appends a new default period at the end of the list, not
                // after that row.
                data.add(Duration("22:00", "10:00"))
                notifyItemInserted(data.size - 1)
            }
            helper.delIv.setOnClickListener {
                // The position is read before notifyItemRemoved, so the same index is removed from
                // the list and from the view.
                data.removeAt(helper.adapterPosition)
                notifyItemRemoved(helper.adapterPosition)
            }

            // The first row cannot be deleted, so each period list keeps at least one entry.
            helper.delIv.visibility =
                if (helper.adapterPosition != 0) View.VISIBLE else View.INVISIBLE
        }

        /**
         * Opens a range picker preset from the period's current start and end strings, then writes
         * the chosen times back into the same Duration object and rebinds its row.
         */
        fun inputTime(helper: DayViewHolder, item: Duration) {
            val start = Calendar.getInstance()
            start.set(Calendar.HOUR_OF_DAY, 0)
            start.set(Calendar.MINUTE, 0)
            start.set(Calendar.SECOND, 0)
            start.time = DateUtils.stringToDate(item.start, "HH:mm")
            val end = Calendar.getInstance()
            end.set(Calendar.HOUR_OF_DAY, 23)
            end.set(Calendar.MINUTE, 59)
            end.set(Calendar.SECOND, 0)
            end.time = DateUtils.stringToDate(item.end, "HH:mm")
            val builder =
                TimeQuantumPicker.Builder(
                    this@BusinessTimeSelectorActivity,
                    object : TimeQuantumPicker.OnTimeSelectListener {
                        override fun onTimeSelect(startTime: Calendar, endTime: Calendar) {
                            item.start = DateUtils.dateToString(startTime.time, "HH:mm")
                            item.end = DateUtils.dateToString(endTime.time, "HH:mm")
                            notifyItemChanged(helper.adapterPosition)
                        }
                    })
            builder.setRange(start, end).build().show()
        }
    }

    class DayViewHolder(context: Context, viewGroup: ViewGroup) :
            BaseViewHolder(LayoutInflater.from(context).inflate(R.layout.item_time_selector, viewGroup, false)) {
        val timeTv: TextView = itemView.findViewById(R.id.tv_day_time)
        val addIv: ImageView = itemView.findViewById(R.id.iv_day_time_add)
        val delIv: ImageView = itemView.findViewById(R.id.iv_day_time_del)
    }

    inner class WeekRecAdapter(data: ArrayList<BusinessTimeInfo>) :
            BaseQuickAdapter<BusinessTimeInfo, WeekViewHolder>(data) {
        override fun onCreateDefViewHolder(parent: ViewGroup, viewType: Int): WeekViewHolder {
            return WeekViewHolder(this@BusinessTimeSelectorActivity, parent)
        }

        override fun convert(helper: WeekViewHolder, item: BusinessTimeInfo) {
            // Labels groups by 1-based position, so the first group shows the grouping text
            // followed by 1.
            helper.groupTv.text =
                    "${getString(R.string.str_grouping)}${helper.adapterPosition + 1}"

            helper.delGroupTv.setOnClickListener {
                data.removeAt(helper.adapterPosition)
                notifyItemRemoved(helper.adapterPosition)
            }
            // The first group's delete button gets a different visibility call than the rest,
            // which keeps the group that initData guarantees.
            helper.delGroupTv.setGone(helper.adapterPosition != 0)

            val builder = StringBuilder()
            // Joins localized day names with "、" in loopType order; for example, ["MON", "WED"]
            // gives the Monday and Wednesday strings with "、" between them.
            item.loopType.forEachIndexed { index, week ->
                builder.append(getWeekString(Week.valueOf(week).value))
                if (index < item.loopType.size - 1) builder.append("、")
            }

            helper.weekGroupSelectTv.text =
                if (builder.isNotEmpty()) builder.toString() else getString(R.string.pls_choose)
            helper.weekGroupSelectTv.setOnClickListener { inputWeek(helper, item) }
            // A new nested DayRecAdapter is built on every bind, so that group's period edits go
            // into item.duration.
            helper.weekBusinessDateRv.adapter = DayRecAdapter(item.duration)
        }

        /**
         * Preselects this group's days and marks every other group's days as unavailable; choosing
         * replaces this group's loopType and rebinds the row.
         */
        fun inputWeek(helper: WeekViewHolder, item: BusinessTimeInfo) {
            val weekList = item.loopType.map { Week.valueOf(it).value }
            val selectWeek = ArrayList<Int>()
            data.forEach {
                if (it != item) {
                    it.loopType.forEach { week -> selectWeek.add(Week.valueOf(week).value) }
                }
            }
            val builder =
                    DayOfWeekPicker.Builder(this@BusinessTimeSelectorActivity, object :
                            DayOfWeekPicker.OnDaySelectedListener {
                        override fun onDaySelected(days: List<Int>) {
                            item.loopType.clear()
                            days.forEach { item.loopType.add(weekStrList[it.minus(1)]) }
                            notifyItemChanged(helper.adapterPosition)
                        }
                    })
            builder.setDays(weekList, selectWeek).build().show()
        }

        /**
         * Maps Week values 1 to 6 to Monday through Saturday, and any other value, including 7, to
         * Sunday.
         */
        private fun getWeekString(week: Int): String {
            return when (week) {
                1 -> getString(R.string.date_monday)
                2 -> getString(R.string.date_tuesday)
                3 -> getString(R.string.date_wednesday)
                4 -> getString(R.string.date_thursday)
                5 -> getString(R.string.date_friday)
                6 -> getString(R.string.date_saturday)
                else -> getString(R.string.date_sunday)
            }
        }

        /**
         * Returns the Week values named in week in the fixed order EVERYDAY, MON…SUN, each at most
         * once and with unknown names skipped; for example, ["SUN", "MON", "MON"] gives [MON,
         * SUN].
         */
        private fun sortWeek(week: List<String>): List<Week> {
            val weekArray = arrayOf(
                Week.EVERYDAY.name,
                Week.MON.name,
                Week.TUE.name,
                Week.WED.name,
                Week.THU.name,
                Week.FRI.name,
                Week.SAT.name,
                Week.SUN.name
            )
            val weekTemp = ArrayList<Week>()
            for (i in 0..7) {
                if (week.contains(weekArray[i])) {
                    weekTemp.add(Week.valueOf(weekArray[i]))
                }
            }
            return weekTemp
        }
    }

    /**
     * Holds one weekday group's views: its label, delete action, day selector and nested period
     * list.
     */
    class WeekViewHolder : BaseViewHolder {
        val groupTv: TextView
        val delGroupTv: TextView
        val weekGroupSelectTv: TextView
        val weekBusinessDateRv: RecyclerView

        constructor(context: Context, viewGroup: ViewGroup) : super(
            LayoutInflater.from(context).inflate(R.layout.item_week_time_selector, viewGroup, false)
        ) {
            groupTv = itemView.findViewById(R.id.tv_week_group_name)
            delGroupTv = itemView.findViewById(R.id.tv_group_delete)
            weekGroupSelectTv = itemView.findViewById(R.id.tv_week_select)
            weekBusinessDateRv = itemView.findViewById(R.id.rv_week_business_date)
            // The nested list refuses vertical scrolling, so vertical drags are left to the outer
            // list.
            weekBusinessDateRv.layoutManager = object :
                    LinearLayoutManager(context, RecyclerView.VERTICAL, false) {
                override fun canScrollVertically(): Boolean {
                    return false
                }
            }
            // The nested list can take neither normal focus nor touch focus.
            weekBusinessDateRv.isFocusable = false
            weekBusinessDateRv.setFocusableInTouchMode(false)
        }
    }
}
