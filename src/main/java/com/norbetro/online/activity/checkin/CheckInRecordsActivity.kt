/*
 * Shows the signed-in user's attendance history as a month calendar above a list of one day's
 * records. A month's records are fetched in the background and sorted newest first. The calendar
 * marks days that have abnormal records, and the list is rebuilt for whichever day is selected.
 * monthRecordList holds the raw month data. filterRecords() copies the chosen day's records,
 * grouped by store, into attendanceRecordList, which the adapter shows. Month changes trigger a
 * reload, and day selections trigger a refilter.
 */
package com.norbetro.online.activity.checkin

import android.graphics.Color
import android.os.Bundle
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.TextUtils
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.haibin.calendarview.Calendar
import com.haibin.calendarview.CalendarLayout
import com.haibin.calendarview.CalendarView
import com.norbetro.online.R
import com.norbetro.online.activity.PhotoViewActivity
import com.norbetro.online.base.BaseAppCompatActivity
import com.norbetro.online.data.DataManager
import com.norbetro.online.retrofit.api.AttendanceApi
import com.norbetro.online.retrofit.model.attendance.AttendanceRecord
import com.norbetro.online.retrofit.model.attendance.AttendanceRecordParams
import com.norbetro.online.util.DateToolModel
import com.norbetro.online.util.buildColorfulStrSpan
import com.norbetro.online.util.commonImgLoad
import com.norbetro.online.util.koToast
import com.norbetro.online.util.longToString
import com.norbetro.online.util.setGone
import com.norbetro.online.widget.MyImageSpan
import com.norbetro.online.widget.NoContentLoadView
import com.norbetro.online.widget.lerrycalendar.CalendarTool

import java.util.Locale

import kotlinx.android.synthetic.main.activity_checkinrecords.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import org.jetbrains.anko.textColor

//最近考勤
class CheckInRecordsActivity : BaseAppCompatActivity(), CalendarView.OnCalendarSelectListener,
        CalendarView.OnMonthChangeListener, CalendarView.OnViewChangeListener {

    companion object {
        const val DATE_FORMAT_1 = "yyyyMM"
        /**
         * Six days in milliseconds (518,400,000), which fits in an Int. It widens the fetch window
         * on both sides of the month so the results also cover days the month grid shows from
         * neighbouring months.
         */
        const val DAY_TIME_6 = 6 * 24 * 60 * 60 * 1000//6天的毫秒值
    }

    /**
     * Header date pattern, built from the localized year and month words in initData(). It must be
     * set before initView() formats the header.
     */
    private lateinit var dateFormatStr: String
    private var expandBtn: ImageView? = null
    private lateinit var adapter: RecAdapter
    /**
     * Holds the most recently selected calendar day, starting with the view's selection at
     * startup. loadData() uses its year and month to reject stale responses, and filterRecords()
     * uses it to pick the day.
     */
    private lateinit var todayCalendar: Calendar

    private val attendanceApi = AttendanceApi()
    /**
     * All fetched records for the current month, sorted newest sign-in first. It is the source for
     * both the calendar marks and the day list.
     */
    private val monthRecordList = ArrayList<AttendanceRecord>()
    private val attendanceRecordList = ArrayList<AttendanceRecord>()//显示数据

    /**
     * Order matters: initData() sets dateFormatStr and todayCalendar, initView() uses
     * dateFormatStr and creates the adapter, and the first loadData() reads todayCalendar.
     */
    override fun setUpViewAndData(savedInstanceState: Bundle?) {
        setContentView(R.layout.activity_checkinrecords)
        initData()
        initView()
        initListener()
        observeData()
        loadData(todayCalendar.year, todayCalendar.month)
    }

    private fun initData() {
        // For example, this yields a pattern like "yyyy <year word> MM <month word>", so the
        // header reads the same as the text built in onMonthChange().
        dateFormatStr = "yyyy " + getString(R.string.txt_years) + " MM " + getString(R.string.txt_month)
        todayCalendar = calendar_view.selectedCalendar
    }

    private fun initView() {
        tv_date.text = longToString(System.currentTimeMillis(), dateFormatStr)
        calendar_view.setOnCalendarSelectListener(this)
        calendar_view.setOnMonthChangeListener(this)
        calendar_view.setOnViewChangeListener(this)
        adapter = RecAdapter(attendanceRecordList)
        rv_check_records.layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        rv_check_records.adapter = adapter
        val emptyView = NoContentLoadView(this)
        emptyView.setTxtVis(1)
        emptyView.setWrapContent()
        // The empty view shows whenever attendanceRecordList is empty, for example on a day with
        // no records or after a failed request.
        adapter.emptyView = emptyView
    }

    private fun initListener() {
        tv_previous.setOnClickListener {
            calendar_view.scrollToPre()
        }
        tv_next.setOnClickListener {
            calendar_view.scrollToNext()
        }
        expand_btn.setOnClickListener {
            switchCalendarView()
        }
    }

    /**
     * month is taken as the calendar view gives it. It is reduced by one before
     * DateToolModel.getMonth, and the resulting range is then widened by DAY_TIME_6 on each side.
     */
    private fun loadData(year: Int, month: Int) {
        lifecycleScope.launch {
            monthRecordList.clear()
            val dateModel = DateToolModel.getMonth(year, month - 1)
            //获取月份考勤列表
            val resp = withContext(Dispatchers.IO) {
                val params = AttendanceRecordParams()
                val userId = DataManager.getInstance().mUserInfo?.id
                // With no logged-in user the request is still sent, with an empty user list.
                params.userIds = if (userId == null) emptyList() else listOf(userId)
                params.startTime = dateModel.startDateLong - DAY_TIME_6//时间戳
                params.endTime = dateModel.endDateLong + DAY_TIME_6
                attendanceApi.getAttendanceRecords(params)
            }
            // A response is applied only if the requested month is still the selected one. A
            // slower reply for a month the user has already left is dropped, so it cannot
            // overwrite newer data.
            if (year == todayCalendar.year && month == todayCalendar.month) {
                // Cleared again here because another request may have filled the list while this
                // one was waiting.
                monthRecordList.clear()
                if (resp != null && resp.isSucceed) {
                    monthRecordList.addAll(resp.data?.content ?: listOf())
                    // Sorting newest first also decides the order inside each store group in
                    // filterRecords().
                    if (monthRecordList.size > 1) {
                        //降序
                        monthRecordList.sortByDescending {
                            it.signInTime
                        }
                    }
                    filterRecords()
                } else {
                    attendanceRecordList.clear()
                    koToast(getString(R.string.str_request_error))
                }
                // This runs on failure too. monthRecordList is empty then, so the map is empty and
                // the day marks are cleared.
                calendar_view.setSchemeDate(getSchemeDateMap())
                adapter.notifyDataSetChanged()
            }
        }
    }

    private fun observeData() {

    }

    private fun switchCalendarView() {
        if (calendar_layout.isExpand) {
            calendar_layout.shrink()
        } else {
            calendar_layout.expand()
        }
    }

    override fun onViewChange(isMonthView: Boolean) {
        if (isMonthView) expand_btn.setImageResource(R.mipmap.un_expand_icon)
        else expand_btn.setImageResource(R.mipmap.expand_icon)
    }

    override fun onCalendarOutOfRange(calendar: Calendar?) {

    }

    /**
     * Selecting a day only refilters the already loaded month. If nothing is loaded, the list is
     * left as it is until loadData() finishes.
     */
    override fun onCalendarSelect(calendar: Calendar?, isClick: Boolean) {
        calendar?.let {
            todayCalendar = it
        }
        if (monthRecordList.isNotEmpty()) {
            filterRecords()
            adapter.notifyDataSetChanged()
        }
    }

    /**
     * Every month scroll starts a new request. Only the response for the month matching
     * todayCalendar is applied.
     */
    override fun onMonthChange(year: Int, month: Int) {
        tv_date.text = "$year " + getString(R.string.txt_years) + " $month " + getString(R.string.txt_month)
        loadData(year, month)
    }

    //要标识的考勤日期
    private fun getSchemeDateMap(): MutableMap<String, Calendar> {
        // Records are turned into days using the device's default time zone and calendar. The
        // month from java.util.Calendar is zero-based.
        val calendar = java.util.Calendar.getInstance(Locale.getDefault())
        val localMap = mutableMapOf<String, ArrayList<Int>>()
        //月份
        for (item in monthRecordList) {
            if (item.signInTime == null) {
                continue
            }
            calendar.timeInMillis = item.signInTime!!
            // For example, a record with YEAR Y, MONTH 2 and DAY_OF_MONTH 5 gives the key "Y_2_5".
            val key = "${calendar.get(java.util.Calendar.YEAR)}_${calendar.get(java.util.Calendar.MONTH)}_${calendar.get(java.util.Calendar.DAY_OF_MONTH)}"
            val abInfo = getAbnormalInfo(item)
            // Days with only normal records get no entry, so they are not marked.
            if (abInfo.isNotEmpty()) {
                if (!localMap.containsKey(key)) {
                    localMap[key] = ArrayList()
                }
                for (res in abInfo) {
                    // Duplicates are skipped, so a day with many missing-punch records keeps one
                    // text per kind. The list never holds more than the two kinds
                    // getAbnormalInfo() can return.
                    if (localMap[key]?.contains(res) == false) {
                        localMap[key]?.add(res)
                    }
                }
            }
        }
        val map = HashMap<String, Calendar>()
        for (entries in localMap.entries) {
            val timeArray = entries.key.split("_")
            val sb = StringBuilder()
            // Index 0 always exists because a key is only created just before at least one text is
            // added.
            sb.append(getString(entries.value[0]))
            //有两个异常情况
            if (entries.value.size > 1) {
                sb.append(",")
                sb.append(getString(entries.value[1]))
            }
            // The +1 turns the stored zero-based month back into the view's month, so "Y_2_5"
            // becomes month 3, day 5.
            val calendar = getSchemeCalendar(timeArray[0].toInt(), timeArray[1].toInt() + 1, timeArray[2].toInt(), ContextCompat.getColor(this, R.color.theme_color), sb.toString())
            // Keyed by the scheme calendar's own string form, which is the map shape setSchemeDate
            // takes.
            map[calendar.toString()] = calendar
        }

        return map
    }

    /**
     * Builds a marked day whose scheme text is the joined abnormal labels, in the theme color. It
     * also attaches one default scheme and two fixed-color labelled schemes.
     */
    private fun getSchemeCalendar(year: Int, month: Int, day: Int, color: Int, text: String): Calendar {
        val calendar = Calendar()
        calendar.year = year
        calendar.month = month
        calendar.day = day
        calendar.schemeColor = color//如果单独标记颜色、则会使用这个颜色
        calendar.scheme = text
        calendar.addScheme(Calendar.Scheme())
        calendar.addScheme(0xFF008800.toInt(), "假")
        calendar.addScheme(0xFF008800.toInt(), "节")
        return calendar
    }

    //筛选门店 每个门店 一个卡片
    fun filterRecords() {
        // Rebuilds the visible list from monthRecordList for the selected day. Records without a
        // sign-in time or store id are left out.
        attendanceRecordList.clear()
        val localMap = mutableMapOf<String, ArrayList<AttendanceRecord>>()
        for (item in monthRecordList) {
            if (item.signInTime == null || item.storeId == null) continue
            // Only records whose sign-in falls on the same day as todayCalendar, as
            // CalendarTool.isOneDay decides, are kept.
            if (CalendarTool.isOneDay(todayCalendar.timeInMillis, item.signInTime!!)) {
                if (!localMap.containsKey(item.storeId!!)) {
                    localMap[item.storeId!!] = ArrayList()
                }
                // The first record added to a store's group is flagged firstOfStore, which makes
                // the adapter show the store header once per group. Because the month list is
                // sorted newest first, this is the store's latest record that day.
                if (localMap[item.storeId]?.isEmpty() == true) {
                    item.firstOfStore = true
                }
                localMap[item.storeId]?.add(item)
            }
        }
        // mutableMapOf keeps insertion order, so stores appear in the order their newest record
        // was met.
        localMap.values.forEach {
            attendanceRecordList.addAll(it)
        }
    }

    //缺卡、超出范围的提示文字资源
    private fun getAbnormalInfo(item: AttendanceRecord): List<Int> {
        // Returns at most two resource ids: one if either punch is missing, one if either punch
        // was out of range. The order is fixed, so a day's mark text always lists the
        // missing-punch text first.
        val list = ArrayList<Int>()
        if (item.isSignInLack == true || item.isSignOutLack == true) {
            list.add(R.string.str_no_check_note)
        }
        if (item.signInIsExceeded == true || item.signOutIsExceeded == true) {
            list.add(R.string.toast_outof_range)
        }
        return list
    }

    inner class RecAdapter(data: List<AttendanceRecord>) : BaseQuickAdapter<AttendanceRecord, BaseViewHolder>(R.layout.item_checkin_record, data) {
        override fun convert(helper: BaseViewHolder, item: AttendanceRecord) {
            val storeNameLay = helper.getView<ViewGroup>(R.id.store_name_lay)
            val tvStoreName = helper.getView<TextView>(com.kunteng.eye.R.id.tv_store_name)
            val tvCheckIn = helper.getView<TextView>(R.id.tv_check_in)
            val tvCheckInAbnormal = helper.getView<TextView>(R.id.tv_check_in_abnormal)
            val tvCheckInLocation = helper.getView<TextView>(R.id.tv_check_in_location)
            val ivCheckInPhoto = helper.getView<ImageView>(R.id.iv_check_in_photo)
            val tvCheckInRemark = helper.getView<TextView>(R.id.tv_check_in_remark)
            val llCheckOutContainer = helper.getView<ViewGroup>(R.id.check_out_lay)
            val tvCheckOut = helper.getView<TextView>(R.id.tv_check_out)
            val tvCheckOutAbnormal = helper.getView<TextView>(R.id.tv_check_out_abnormal)
            val tvCheckOutLocation = helper.getView<TextView>(R.id.tv_check_out_location)
            val ivCheckOutPhoto = helper.getView<ImageView>(R.id.iv_check_out_photo)
            val tvCheckOutRemark = helper.getView<TextView>(R.id.tv_check_out_remark)
            // The divider is passed whether the row is not at position 0, so the top row is
            // treated differently from the rest.
            setGone(helper.getView(R.id.store_name_divider), helper.adapterPosition != 0)

            // The store header depends on firstOfStore, set in filterRecords() for the first
            // record of each store group.
            setGone(storeNameLay, item.firstOfStore)
            tvStoreName.text = item.storeName ?: ""

            tvCheckIn.text = makeCheckSpannableString(R.drawable.radiustext_bg_2e89fa, getString(R.string.str_check_in), getTimeStr(item.signInTime))
            tvCheckInAbnormal.text = getCheckInAbnormalInfo(item)
            tvCheckInAbnormal.textColor = Color.parseColor(getAbnormalInfoColor(item))
            tvCheckInLocation.text = item.signInAddress
            // The photo view depends on whether a sign-in image exists. The click opens the image
            // at index 0 of a one-item list.
            setGone(ivCheckInPhoto, !TextUtils.isEmpty(item.signInImage))
            if (!TextUtils.isEmpty(item.signInImage)) {
                this@CheckInRecordsActivity.commonImgLoad(ivCheckInPhoto, item.signInImage)
                ivCheckInPhoto.setOnClickListener {
                    PhotoViewActivity.gotoPhotoView(this@CheckInRecordsActivity, 0, arrayListOf(item.signInImage!!))
                }
            }
            tvCheckInRemark.text = getString(R.string.remark_xml) + (item.signInDesc ?: "")

            // The whole check-out block depends on signOutTime, so records with no sign-out leave
            // its fields unset.
            setGone(llCheckOutContainer, item.signOutTime != null)
            if (item.signOutTime != null) {
                tvCheckOut.text = makeCheckSpannableString(R.drawable.radiustext_bg_06bc7a, getString(R.string.str_check_out), getTimeStr(item.signOutTime))
                tvCheckOutAbnormal.text = getCheckOutAbnormalInfo(item)
                tvCheckOutAbnormal.textColor = Color.parseColor("#FFA22D")
                tvCheckOutLocation.text = item.signOutAddress
                setGone(ivCheckOutPhoto, !TextUtils.isEmpty(item.signOutImage))
                if (!TextUtils.isEmpty(item.signOutImage)) {
                    this@CheckInRecordsActivity.commonImgLoad(ivCheckOutPhoto, item.signOutImage)
                    ivCheckOutPhoto.setOnClickListener {
                        PhotoViewActivity.gotoPhotoView(this@CheckInRecordsActivity, 0, arrayListOf(item.signOutImage!!))
                    }
                }
                tvCheckOutRemark.text = getString(R.string.remark_xml) + (item.signOutDesc ?: "")
            }
        }

        /**
         * The two characters "01" are placeholders. The image span covers both, so the icon
         * replaces them, followed by the label and then the time in separate colors.
         */
        private fun makeCheckSpannableString(iconId: Int, text: String, time: String): SpannableStringBuilder {
            val builder = SpannableStringBuilder()
            val myImg = MyImageSpan(this@CheckInRecordsActivity, iconId)
            val span = SpannableString("01")
            span.setSpan(myImg, 0, 2, 1)
            builder.append(span)
            builder.append(" ")
            builder.append(buildColorfulStrSpan(text, "#333333"))
            builder.append(" ")
            builder.append(buildColorfulStrSpan(time, "#999999"))
            return builder
        }

        /**
         * A missing time shows "--" instead of a formatted time.
         */
        private fun getTimeStr(time: Long?): String {
            return if (time == null)
                "--"
            else {
                longToString(time, "HH:mm:ss")
            }
        }

        /**
         * Checks isSignOutLack first, so a record that is both missing its sign-out and out of
         * range shows only the missing text here.
         */
        private fun getCheckInAbnormalInfo(item: AttendanceRecord): String {
            return if (item.isSignOutLack == true) {
                getString(R.string.str_no_check_out_note)
            } else if (item.signInIsExceeded == true) {
                getString(R.string.toast_outof_range)
            } else
                ""
        }

        /**
         * Uses the same branch order as getCheckInAbnormalInfo(), so the color always matches the
         * text chosen there. The last branch applies when the text is empty.
         */
        private fun getAbnormalInfoColor(item: AttendanceRecord): String {
            return if (item.isSignOutLack == true) {
                "#FF3636"
            } else if (item.signInIsExceeded == true) {
                "#FFA22D"
            } else
                "#FF3636"
        }

        /**
         * The check-out row reports only out-of-range. It is drawn only when signOutTime is
         * present.
         */
        private fun getCheckOutAbnormalInfo(item: AttendanceRecord): String {
            return if (item.signOutIsExceeded == true) {
                getString(R.string.toast_outof_range)
            } else
                ""
        }
    }
}
