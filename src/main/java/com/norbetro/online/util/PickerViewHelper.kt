/*
 * Turns a range-type code into a period model with start and end millis, then hands it to an
 * OnDatePickListener. The model is computed at once, chosen on a wheel picker, or produced later
 * by a separate time-selection screen. In pickDate the preset types (last 7 or 30 days, yesterday,
 * today, this week, this month) are built and delivered immediately. Natural day, week, month,
 * quarter and year types build nested option lists (years, then quarters, months or weeks, then
 * days) and drop periods that start after now or miss an optional dateRange. They show an
 * OptionsPickerView whose selection clamps the end to dateRange.last. The custom type only gives
 * the caller a SelectTimeActivity Intent plus REQUEST_FOR_CUSTOMER_DATE through onCustomPicked;
 * its result Intent must later go through onCustomResult or makeDate to become a model.
 */
package com.norbetro.online.util

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.View
import com.bigkoo.pickerview.OptionsPickerView
import com.norbetro.online.R
import com.norbetro.online.activity.SelectTimeActivity
import com.norbetro.online.model.pickerview.PickerDateBaseModel
import com.norbetro.online.model.pickerview.PickerDateCustomise
import com.norbetro.online.model.pickerview.PickerDateDayModel
import com.norbetro.online.model.pickerview.PickerDateMonthModel
import com.norbetro.online.model.pickerview.PickerDateQuarterModel
import com.norbetro.online.model.pickerview.PickerDateWeekModel
import com.norbetro.online.model.pickerview.PickerDateYearModel
import com.norbetro.online.widget.lerrycalendar.CalendarTool
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.GregorianCalendar

object PickerViewHelper {
    /**
     * Request code handed to onCustomPicked with every custom-range Intent built here (0XC9 is
     * 201), so the caller can recognise the returning result and pass its data on to
     * onCustomResult or makeDate.
     */
    const val REQUEST_FOR_CUSTOMER_DATE=0XC9
    /**
     * Range-type codes accepted by showPickerView, pickDate and makePickDate and written into each
     * model's dateMode; codes 0 to 6 follow the order of getDescribeList.
     */
    const val LAST_7 = 0
    const val LAST_30 = 1
    const val NATURAL_DAY = 2
    const val NATURAL_WEEK = 3
    const val NATURAL_MONTH = 4
    const val NATURAL_YEAR = 5
    const val CUSTOMER = 6
    /**
     * Handled only by pickDate: showPickerView ignores it, makePickDate falls back to LAST_30 for
     * it, and dateNameMap holds no name for it.
     */
    const val NATURAL_QUARTER = 7
    /**
     * 昨天
     */
    const val YESTERDAY = 10
    /**
     * 今天
     */
    const val TODAY = 11
    /**
     * 当前周
     */
    const val THIS_WEEK = 12
    /**
     * 当前月
     */
    const val THIS_MONTH = 13

    /**
     * Has no branch of its own: pickDate and showPickerView do nothing for it, makePickDate
     * returns the LAST_30 model, and getNameResByType returns null.
     */
    const val UNDEFINE = -1
    /**
     * Maps a type code to its string resource for getNameResByType and getNameStrByType. It covers
     * nine codes; NATURAL_QUARTER, THIS_WEEK, THIS_MONTH and UNDEFINE have no entry, so lookups
     * for them give null.
     */
    private val dateNameMap = hashMapOf<Int, Int>(
        YESTERDAY to R.string.txt_yesterday,
        TODAY to R.string.txt_today,
        LAST_7 to R.string.last_seven_day,
        LAST_30 to R.string.str_last_30d,
        NATURAL_DAY to R.string.str_natural_day,
        NATURAL_WEEK to R.string.str_natural_week,
        NATURAL_MONTH to R.string.str_natural_month,
        NATURAL_YEAR to R.string.str_natural_year,
        CUSTOMER to R.string.custom_xml
    )
    /**
     * onDatePicked receives a finished model, either at once for presets, on wheel selection, or
     * via onCustomResult. onCustomPicked receives only an Intent to start and
     * REQUEST_FOR_CUSTOMER_DATE, never a model.
     */
    interface OnDatePickListener{
        fun onDatePicked(date:PickerDateBaseModel)
        fun onCustomPicked(customIntent: Intent, requestCode: Int)
    }
    /**
     * Variant with no date limit that handles only LAST_7, LAST_30, the natural day, week, month
     * and year wheels, and CUSTOMER; NATURAL_QUARTER and codes 10 to 13 do nothing here. With a
     * null listener a preset model is built and dropped, and wheels still show but report nothing.
     */
    fun showPickerView(type: Int, ctx: Activity, pickListener: OnDatePickListener? = null) {
            when (type) {
                LAST_7->{
                    val dateModel = PickerDateCustomise()
                    // The period runs from getPastDay(7)'s startDateLong to its
                    // samedayEndlLongDate, and the label is the resource text alone with no dates
                    // appended.
                    val time = DateToolModel.getPastDay(7)
                    dateModel.dateMode = type
                    dateModel.startDateLong = time.startDateLong
                    dateModel.endDateLong = time.samedayEndlLongDate
                    val name = ctx.getString(R.string.last_seven_day)
                    dateModel.customiseDateStr = name
                    pickListener?.onDatePicked(dateModel)
                }
                LAST_30 -> {
                    val dateModel = PickerDateCustomise()
                    dateModel.dateMode = type
                    val time = DateToolModel.getPastDay(30)
                    dateModel.startDateLong = time.startDateLong
                    dateModel.endDateLong = time.samedayEndlLongDate
                    val name = ctx.getString(R.string.str_last_30d)
                    dateModel.customiseDateStr = name
                    pickListener?.onDatePicked(dateModel)
                }
                NATURAL_DAY -> {
                    showDayPicker(ctx,pickListener)
                }
                NATURAL_WEEK -> {
                    showWeekPicker(ctx,pickListener)
                }
                NATURAL_MONTH -> {
                    showMonthPicker(ctx,pickListener)
                }
                NATURAL_YEAR -> {
                    showYearPicker(ctx,pickListener)
                }
                CUSTOMER->{
                    // Uses the default custom Intent (last-7-days bounds, TIME_TYPE 0xFF02); the
                    // model arrives only once the caller feeds the result into onCustomResult.
                    pickListener?.onCustomPicked(buildCustomIntent(ctx), REQUEST_FOR_CUSTOMER_DATE)
                }
            }
    }

    /**
     * 选择时间
     * @param	type 时间选择器样式
     * @param	ctx 上下文
     * @param	pickListener 选中回调
     * @param	dateRange 限制最大，最小日期
     */
    fun pickDate(
        type: Int, ctx: Activity, pickListener: OnDatePickListener? = null,
        dateRange: LongRange? = null //比如，dateRange=LongRange(100,200)，表示:这段时间内可选的有效时间只能在100~200毫秒范围内
    ) {

        // Every branch returns after delivering a model or showing a picker, and a code with no
        // branch does nothing. A given dateRange is passed to the wheel builders and the custom
        // Intent, and for LAST_7 and LAST_30 it yields the second argument of getAssignPastDay.
        when (type) {
            LAST_7->{
                val dateModel = PickerDateCustomise()
                // That second argument is DateUtils.getIntervalDay between dateRange.last and
                // today's end less 5 ms, raised to 0 when negative (-2 becomes 0); with no
                // dateRange it is simply 0.
                val time = DateToolModel.getAssignPastDay(7,
                    if(dateRange!=null)
                        DateUtils.getIntervalDay(dateRange.last, DateToolModel.getPastDay(0).endDateLong - 5)
                    .run {
                        if(this<0)
                            0
                        else this
                    } else {
                        0
                    }
                )
                dateModel.dateMode = type
                dateModel.startDateLong = time.startDateLong
                dateModel.endDateLong = time.samedayEndlLongDate
                val name = ctx.getString(R.string.last_seven_day)
                dateModel.customiseDateStr =name
                pickListener?.onDatePicked(dateModel)
                return
            }
            LAST_30 -> {
                val dateModel = PickerDateCustomise()
                dateModel.dateMode = type
                // Same interval computation as the LAST_7 branch, with a 30-day span instead of 7.
                val time = DateToolModel.getAssignPastDay(30,
                    if(dateRange!=null)
                        DateUtils.getIntervalDay(dateRange.last, DateToolModel.getPastDay(0).endDateLong - 5)
                        .run {
                            if(this<0)
                                0
                            else this
                        } else {
                        0
                    }
                )
                dateModel.startDateLong = time.startDateLong
                dateModel.endDateLong = time.samedayEndlLongDate
                val name = ctx.getString(R.string.str_last_30d)
                dateModel.customiseDateStr = name
                pickListener?.onDatePicked(dateModel)
                return
            }
            NATURAL_DAY -> {
                showDayPicker(ctx,pickListener,dateRange)
                return
            }
            NATURAL_WEEK -> {
                showWeekPicker(ctx,pickListener,dateRange)
                return
            }
            NATURAL_MONTH -> {
                showMonthPicker(ctx,pickListener,dateRange)
                return
            }
            NATURAL_YEAR -> {
                showYearPicker(ctx,pickListener,dateRange)
                return
            }
            CUSTOMER->{
                // Without dateRange the default custom Intent is used; with one,
                // buildCustomRangeIntent also sends minTime and maxTime and raises startTime to
                // dateRange.first when needed.
                when {
                    dateRange==null -> {
                        pickListener?.onCustomPicked(
                            buildCustomIntent(ctx),
                            REQUEST_FOR_CUSTOMER_DATE
                        )
                    }
                    else -> {
                        pickListener?.onCustomPicked(
                            buildCustomRangeIntent(ctx,dateRange), REQUEST_FOR_CUSTOMER_DATE)
                    }
                }
                return
            }
            // The only entry point to the quarter wheel in this object.
            NATURAL_QUARTER->{
                showQuarterPicker(ctx,pickListener,dateRange)
                return
            }
            // YESTERDAY and TODAY set timeType "HOUR" and label the model as the resource text, a
            // space, then the start formatted yyyy-MM-dd. The !! asserts that getDay returned both
            // bounds; a null one throws NullPointerException before the listener runs.
            YESTERDAY->{
                val dateModel = PickerDateCustomise()
                val time = DateToolModel.getDay(1)
                dateModel.dateMode = type
                dateModel.timeType = "HOUR"
                dateModel.startDateLong = time.startDateLong!!
                dateModel.endDateLong = time.samedayEndlLongDate!!
                val name = ctx.getString(R.string.txt_yesterday)
                dateModel.customiseDateStr = "$name ${DateUtils.longToStringNew(dateModel.startDateLong,"yyyy-MM-dd")}"
                pickListener?.onDatePicked(dateModel)
                return
            }
            TODAY->{
                val dateModel = PickerDateCustomise()
                // Takes its bounds from DateToolModel.getDay(0), while makePickDate's TODAY branch
                // uses getPastDay(0).
                val time = DateToolModel.getDay(0)
                dateModel.dateMode = type
                dateModel.timeType = "HOUR"
                dateModel.startDateLong = time.startDateLong!!
                dateModel.endDateLong = time.samedayEndlLongDate!!
                val name = ctx.getString(R.string.txt_today)
                dateModel.customiseDateStr = "$name ${DateUtils.longToStringNew(dateModel.startDateLong,"yyyy-MM-dd")}"
                pickListener?.onDatePicked(dateModel)
                return
            }
            THIS_WEEK->{
                // getThisWeek supplies the bounds and label; only dateMode is overwritten so the
                // model reads THIS_WEEK.
                val dateModel = PickerDateBaseModel.getThisWeek(ctx)
                dateModel.dateMode = type
                pickListener?.onDatePicked(dateModel)
                return
            }
            THIS_MONTH->{
                val dateModel = PickerDateBaseModel.getThisMonth(ctx)
                dateModel.dateMode = type
                pickListener?.onDatePicked(dateModel)
                return
            }
        }
    }
    /**
     * startTime is getPastDay(7).startDateLong and endTime its endDateLong less 120000 ms (2
     * minutes), both as Long extras. maxSelectCount is the Long 90 and TIME_TYPE is the type
     * argument, 0xFF02 by default.
     */
    fun buildCustomIntent(ctx: Context, type: Int = 0xFF02): Intent {
        val time = DateToolModel.getPastDay(7)
        return Intent(ctx, SelectTimeActivity::class.java).apply {
            putExtra("startTime", time.startDateLong)
            putExtra("endTime", time.endDateLong - 120000)
            putExtra("maxSelectCount", 90L)//90天
            putExtra(SelectTimeActivity.TIME_TYPE, type)
        }
    }
    /**
     * 自定义选择传入上一页限制的日期范围
     */
    fun buildCustomRangeIntent(ctx: Context,dateRange: LongRange): Intent {
        // Computes the same interval argument as pickDate's LAST_7 branch, clamped to 0 or more,
        // and gets a 7-day period from getAssignPastDay.
        val time = DateToolModel.getAssignPastDay(7,
            DateUtils.getIntervalDay(dateRange.last, DateToolModel.getPastDay(0).endDateLong - 5).run {
            if(this<0)
                0
            else this
        })
        // startTime is the later of the computed start and dateRange.first: with a start of 800
        // and a first of 1000 it sends 1000. endTime is the computed end less 120000 ms and is not
        // limited by dateRange.last, which travels separately as maxTime beside minTime. TIME_TYPE
        // is fixed at 0xFF04.
        return Intent(ctx, SelectTimeActivity::class.java).apply {
            putExtra("startTime",
                if(time.startDateLong>dateRange.first)
                time.startDateLong
                else
                    dateRange.first)
            putExtra("endTime", time.endDateLong - 120000)
            putExtra("maxSelectCount", 90L)//90天
            putExtra("minTime", dateRange.first)
            putExtra("maxTime", dateRange.last)
            putExtra(SelectTimeActivity.TIME_TYPE, 0xFF04)
        }
    }
    /**
     * Overload taking explicit bounds: startTime goes in unchanged and endTime is reduced by
     * 120000 ms, so passing 0 and 300000 sends 0 and 180000.
     */
    fun buildCustomIntent(ctx: Context,startTime:Long,endTime:Long, type: Int = 0xFF02): Intent {
        DateToolModel.getPastDay(7)
        return Intent(ctx, SelectTimeActivity::class.java).apply {
            putExtra("startTime", startTime)
            putExtra("endTime", endTime - 120000)
            putExtra("maxSelectCount", 90L)//90天
            putExtra(SelectTimeActivity.TIME_TYPE, type)
        }
    }
    /**
     * Builds the model synchronously instead of through a listener. Only LAST_7, LAST_30,
     * YESTERDAY, TODAY, THIS_WEEK and THIS_MONTH have branches. Every other code, the natural and
     * custom ones included, recurses once into LAST_30, which has a branch, so the recursion ends
     * there.
     */
    fun makePickDate(type: Int, ctx: Activity):PickerDateBaseModel{
           return when (type) {
               LAST_7->{
                         val dateModel = PickerDateCustomise()
                         val time = DateToolModel.getPastDay(7)
                         dateModel.dateMode = type
                         dateModel.startDateLong = time.startDateLong
                         dateModel.endDateLong = time.samedayEndlLongDate
                         val name = ctx.getString(R.string.last_seven_day)
                          dateModel.customiseDateStr = name
                    dateModel
               }
               LAST_30 -> {
                   val dateModel = PickerDateCustomise()
                   dateModel.dateMode = type
                   val time = DateToolModel.getPastDay(30)
                   dateModel.startDateLong = time.startDateLong
                   dateModel.endDateLong = time.samedayEndlLongDate
                   val name = ctx.getString(R.string.str_last_30d)
                   dateModel.customiseDateStr = name
                   dateModel
               }
               YESTERDAY->{
                   val dateModel = PickerDateCustomise()
                   val time = DateToolModel.getDay(1)
                   dateModel.dateMode = type
                   dateModel.timeType = "HOUR"
                   dateModel.startDateLong = time.startDateLong!!
                   dateModel.endDateLong = time.samedayEndlLongDate!!
                   val name = ctx.getString(R.string.txt_yesterday)
                   dateModel.customiseDateStr = "$name ${DateUtils.longToStringNew(dateModel.startDateLong,"yyyy-MM-dd")}"
                   dateModel
               }
               TODAY->{
                   val dateModel = PickerDateCustomise()
                   // Unlike the YESTERDAY branch (getDay(1) with !!), TODAY here takes non-null
                   // bounds from getPastDay(0).
                   val time = DateToolModel.getPastDay(0)
                   dateModel.dateMode = type
                   dateModel.timeType = "HOUR"
                   dateModel.startDateLong = time.startDateLong
                   dateModel.endDateLong = time.samedayEndlLongDate
                   val name = ctx.getString(R.string.txt_today)
                   dateModel.customiseDateStr = "$name ${DateUtils.longToStringNew(dateModel.startDateLong,"yyyy-MM-dd")}"
                   dateModel
               }
               THIS_WEEK->{
                   val dateModel = PickerDateBaseModel.getThisWeek(ctx)
                   dateModel.dateMode = type
                   dateModel
               }
               THIS_MONTH->{
                   val dateModel = PickerDateBaseModel.getThisMonth(ctx)
                   dateModel.dateMode = type
                   dateModel
               }
               else -> {
                   // This return leaves makePickDate directly with the LAST_30 model, whose
                   // dateMode is LAST_30 rather than the requested code.
                   return makePickDate(LAST_30,ctx)
               }
           }
    }
    /**
     * Reads the Long extras startTime and endTime, using 0 when the Intent or an extra is missing.
     * The label is the start as yyyy/MM/dd, followed by ~ and the end only when the two strings
     * differ, so a one-day choice shows one date and a longer one shows "A~B".
     */
    fun makeDate(data:Intent?):PickerDateCustomise{
        val startTime = data?.getLongExtra("startTime", 0L) ?: 0L
        val endTime = data?.getLongExtra("endTime", 0L) ?: 0L
        val dateModel = PickerDateCustomise()
        dateModel.startDateLong = startTime
        dateModel.endDateLong = endTime
        val strbuf = StringBuffer()
        val start = longToString(startTime, "yyyy/MM/dd")
        val end = longToString(endTime, "yyyy/MM/dd")
        strbuf.append(start)
        dateModel.timeType = "DAY"
        // Formatted strings are compared, not millis, so any two instants on the same calendar day
        // collapse to a single date.
        if (start != end) {
            strbuf.append("~").append(end)
        }
        dateModel.dateMode = CUSTOMER
        dateModel.customiseDateStr = strbuf.toString()
        return dateModel
    }
    /**
     * Same labelling as makeDate(Intent?) for bounds already in hand; both values are stored
     * unchanged, with timeType "DAY" and dateMode CUSTOMER.
     */
    fun makeDate(startTime:Long,endTime:Long):PickerDateCustomise{
        val dateModel = PickerDateCustomise()
        dateModel.startDateLong = startTime
        dateModel.endDateLong = endTime
        val strbuf = StringBuffer()
        val start = longToString(startTime, "yyyy/MM/dd")
        val end = longToString(endTime, "yyyy/MM/dd")
        strbuf.append(start)
        dateModel.timeType = "DAY"
        if (start != end) {
            strbuf.append("~").append(end)
        }
        dateModel.dateMode = CUSTOMER
        dateModel.customiseDateStr = strbuf.toString()
        return dateModel
    }
    /**
     * Completes the CUSTOMER flow by building the same model as makeDate(data) and handing it to
     * the listener; with a null listener the model is discarded.
     */
    fun onCustomResult(data: Intent?, pickListener: OnDatePickListener? = null) {
        val startTime = data?.getLongExtra("startTime", 0L) ?: 0L
        val endTime = data?.getLongExtra("endTime", 0L) ?: 0L
        val dateModel = PickerDateCustomise()
        dateModel.startDateLong = startTime
        dateModel.endDateLong = endTime
        val strbuf = StringBuffer()
        val start = longToString(startTime, "yyyy/MM/dd")
        val end = longToString(endTime, "yyyy/MM/dd")
        strbuf.append(start)
        dateModel.timeType = "DAY"
        if (start != end) {
            strbuf.append("~").append(end)
        }
        dateModel.dateMode = CUSTOMER
        dateModel.customiseDateStr = strbuf.toString()
        pickListener?.onDatePicked(dateModel)
    }
    /**
     * Two wheels, years and the quarters of each year. The lists line up by index because
     * getPickerQuarter adds one quarter list for every year, even an empty one.
     */
    fun showQuarterPicker(ctx: Context, pickListener: OnDatePickListener?=null,
                        dateRange: LongRange?=null //比如，dateRange=LongRange(100,200)，表示:这段时间内可选的有效时间只能在100~200毫秒范围内
    ) {
        // Years ending with the current one, oldest first, kept only if they overlap dateRange. At
        // least one must remain, since the preselection below indexes size - 1.
        val years = getPickerYears(Calendar.getInstance()[Calendar.YEAR],dateRange=dateRange)
        val pickerQuarter = getPickerQuarter(years,dateRange)
        val date = buildPicker(ctx,object :OptionsPickerView.OnOptionsSelectListener{
            override fun onOptionsSelect(options1: Int, options2: Int, options3: Int, v: View?) {
                val model=pickerQuarter[options1][options2]
                model.run {
                    // Only the end is clamped: a period ending after dateRange.last is cut to it,
                    // and the change is written into the list entry that is then delivered.
                    if(dateRange!=null&&this.endDateLong>dateRange.last){
                        this.endDateLong=dateRange.last
                    }
                }
                pickListener?.onDatePicked(pickerQuarter[options1][options2])
            }
        })
        date.setPicker(years as MutableList<Any>,pickerQuarter as MutableList<MutableList<Any>>)
        // Preselects the last year (the current one, when it overlaps the range) and its last
        // listed quarter; an empty quarter list yields -1 for the second wheel.
        date.setSelectOptions(pickerQuarter.size-1,pickerQuarter[pickerQuarter.size-1].size-1)
        date.show()
        return
    }
    /**
     * One wheel of year models; the latest year is preselected and the chosen one is delivered
     * after the same end clamp.
     */
    fun showYearPicker(ctx: Context, pickListener: OnDatePickListener?=null,
                       dateRange: LongRange?=null //比如，dateRange=LongRange(100,200)，表示:这段时间内可选的有效时间只能在100~200毫秒范围内
    ) {
        val option1Items = getPickerYears(Calendar.getInstance()[Calendar.YEAR],dateRange=dateRange)
        val date = buildPicker(ctx,object :OptionsPickerView.OnOptionsSelectListener{
            override fun onOptionsSelect(options1: Int, options2: Int, options3: Int, v: View?) {
                val model=option1Items[options1]
                model.run {
                    if(dateRange!=null&&this.endDateLong>dateRange.last){
                        this.endDateLong=dateRange.last
                    }
                }
                pickListener?.onDatePicked(model)
            }
        })
        date.setPicker(option1Items as MutableList<Any>)
        date.setSelectOptions(option1Items.size-1)
        date.show()
        return
    }
    /**
     * Two wheels, years and their Monday-first weeks. The selection handler is wrapped in
     * try/catch, so a bad index or an exception thrown by the listener is printed and no callback
     * completes.
     */
    fun showWeekPicker(ctx: Context, pickListener: OnDatePickListener?=null,
                       dateRange: LongRange?=null //比如，dateRange=LongRange(100,200)，表示:这段时间内可选的有效时间只能在100~200毫秒范围内
    ) {
        val option1Items = getPickerYears(Calendar.getInstance()[Calendar.YEAR],dateRange=dateRange)
        val pickerWeek = getPickerWeek(option1Items,dateRange)
        val date = buildPicker(ctx,object :OptionsPickerView.OnOptionsSelectListener{
            override fun onOptionsSelect(options1: Int, options2: Int, options3: Int, v: View?) {
                try {
                    val model=pickerWeek[options1][options2]
                    model.run {
                        if(dateRange!=null&&this.endDateLong>dateRange.last){
                            this.endDateLong=dateRange.last
                        }
                    }
                    pickListener?.onDatePicked(model)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        })
        date.setPicker(option1Items as MutableList<Any>, pickerWeek as MutableList<MutableList<Any>>?)
        // Preselects the last year and the last week listed for it.
        val options2Item =pickerWeek[pickerWeek.size-1]
        date.setSelectOptions(pickerWeek.size-1,options2Item.size-1)
        date.show()
        return
    }
    /**
     * Three wheels: years, months and days. options2 from the month column also indexes
     * pickerDay's month list for that year.
     */
    fun showDayPicker(ctx: Context, pickListener: OnDatePickListener? = null,
                      dateRange: LongRange? = null //比如，dateRange=LongRange(100,200)，表示:这段时间内可选的有效时间只能在100~200毫秒范围内
    ) {
        val option1Items = getPickerYears(Calendar.getInstance()[Calendar.YEAR],dateRange=dateRange)
        val pickerMonth = getPickerMonth(option1Items,dateRange=dateRange)
        val pickerDay = getPickerDay(option1Items,dateRange=dateRange)
        val date = buildPicker(ctx,object :OptionsPickerView.OnOptionsSelectListener{
            override fun onOptionsSelect(options1: Int, options2: Int, options3: Int, v: View?) {
                val model=pickerDay[options1][options2][options3]
                model.run {
                    if(dateRange!=null&&this.endDateLong>dateRange.last){
                        this.endDateLong=dateRange.last
                    }
                }
                pickListener?.onDatePicked(model)
            }
        })
        date.setPicker(option1Items as MutableList<Any>, pickerMonth as MutableList<MutableList<Any>>, pickerDay as MutableList<MutableList<MutableList<Any>>>)
        try {
            // Tries to preselect the last day of the last listed month of the last year; if that
            // lookup into pickerDay throws, only the year and month are preselected.
            date.setSelectOptions(option1Items.size - 1, pickerMonth[option1Items.size - 1].size - 1, pickerDay[option1Items.size - 1][pickerMonth[option1Items.size - 1].size - 1].size - 1)
        }catch (ex:Exception){
            date.setSelectOptions(option1Items.size - 1, pickerMonth[option1Items.size - 1].size - 1)
        }
        date.show()
        return
    }
    /**
     * Two wheels, years and their months up to the current one; the selection gets the same end
     * clamp as the other wheels.
     */
    fun showMonthPicker(ctx: Context, pickListener: OnDatePickListener?=null,
                        dateRange: LongRange?=null //比如，dateRange=LongRange(100,200)，表示:这段时间内可选的有效时间只能在100~200毫秒范围内
    ) {
        val option1Items = getPickerYears(Calendar.getInstance()[Calendar.YEAR],dateRange=dateRange)
        val pickerMonth = getPickerMonth(option1Items,dateRange=dateRange)
        val date = buildPicker(ctx,object :OptionsPickerView.OnOptionsSelectListener{
            override fun onOptionsSelect(options1: Int, options2: Int, options3: Int, v: View?) {
                val model=pickerMonth[options1][options2]
                model.run {
                    if(dateRange!=null&&this.endDateLong>dateRange.last){
                        this.endDateLong=dateRange.last
                    }
                }
                pickListener?.onDatePicked(pickerMonth[options1][options2])
            }
        })
        date.setPicker(option1Items as MutableList<Any>, pickerMonth as MutableList<MutableList<Any>>?)
        // pickerMonth holds one list per year, so its size - 1 is the last year's index.
        date.setSelectOptions(pickerMonth.size - 1, pickerMonth[pickerMonth.size - 1].size - 1)
        date.show()
        return
    }
    /**
     * Builds a new options picker with the app's cancel, title-background, submit and divider
     * colours and doubled line spacing; each show method calls it once per showing. With no
     * listener, selections are not reported.
     */
    fun buildPicker(ctx: Context, lis: OptionsPickerView.OnOptionsSelectListener?=null): OptionsPickerView<Any> {
        val date = OptionsPickerView.Builder(ctx, lis)
            .setCancelColor(findColorByColorId(R.color.text_explain_color))
            .setTitleBgColor(findColorByColorId( R.color.white))
            .setSubmitColor(findColorByColorId(R.color.theme_color))
            .setDividerColor(findColorByColorId(R.color.line))
            .setLineSpacingMultiplier(2f)
            .build<Any>()
        return date
    }

    /**
     * Builds yearCount year periods counting back from currentYear, inserting each at index 0 so
     * the list runs oldest to newest: current year Y with yearCount 3 gives Y-2, Y-1, Y.
     */
    fun getPickerYears(
        currentYear: Int, yearCount: Int = 10, dateRange: LongRange? = null
    ): MutableList<PickerDateBaseModel> {
        val result = mutableListOf<PickerDateBaseModel>()
        for (i in 0 until yearCount) {
            val yearModel = PickerDateYearModel();
            yearModel.startDateLong = CalendarTool.getCurrYearFirst(currentYear - i)
            yearModel.endDateLong = CalendarTool.getCurrYearLast(currentYear - i)
            yearModel.year = currentYear - i
            // Overlap is strict on both sides (start before dateRange.last, end after
            // dateRange.first), so a year touching the range at one endpoint only is dropped; the
            // same test filters every builder below.
            if (dateRange == null || (yearModel.startDateLong < dateRange.last && yearModel.endDateLong > dateRange.first)) {
                result.add(0, yearModel)
            }
        }
        return result
    }

    /**
     * For each year, lists quarters 0 to 3 (md.quarter is zero-based) and stops at the first one
     * starting after now, so the quarter containing now is kept. A list is added per year even
     * when empty, keeping indices aligned with yearList.
     */
    fun getPickerQuarter(yearList: List<PickerDateBaseModel>,dateRange: LongRange?=null): MutableList<MutableList<PickerDateBaseModel>> {
        val result = mutableListOf<MutableList<PickerDateBaseModel>>();
        val current = System.currentTimeMillis();
        for (i in yearList) {
            val list = mutableListOf<PickerDateBaseModel>();
            val cloneDate=Calendar.getInstance()
            // clear() leaves the day at 1 and the time at 00:00, which every later step relies on.
            cloneDate.clear();
            for (i2 in 0..3) {
                // YEAR is set again on each pass because the fourth quarter's step ends on the
                // first day of the following year.
                cloneDate.set(Calendar.YEAR, i.year);
                cloneDate.set(Calendar.MONTH, i2*3);
                val md = PickerDateQuarterModel()
                md.year=i.year;
                md.quarter=i2
                md.startDateLong = cloneDate.timeInMillis
                if (cloneDate.timeInMillis > current) {//大于现在就不添加了
                    break
                }
                // Setting the month to i2*3+2 keeps day 1; roll(DATE, -1) wraps that day to the
                // month's last day without changing the month, and adding a day reaches the next
                // quarter's first day. The end is 5 ms before that: i2 = 1 spans month index 3 up
                // to 5 ms before month index 6 begins.
                cloneDate.set(Calendar.MONTH, i2*3+2);
                cloneDate.roll(Calendar.DATE, -1);
                cloneDate.add(Calendar.DAY_OF_YEAR, 1);
                md.endDateLong = cloneDate.timeInMillis - 5
                if (dateRange == null || (md.startDateLong < dateRange.last && md.endDateLong > dateRange.first)) {
                    list.add(md)
                }
            }
            result.add(list)
        }
        return result;
    }

    /**
     * Same scheme as getPickerQuarter for twelve months: each entry starts at 00:00 on day 1 and
     * ends 5 ms before the next month's first day. A month starting after now ends that year's
     * list, each year gets a list even when empty, and the model carries the zero-based month.
     */
    fun getPickerMonth(yearList: List<PickerDateBaseModel>,dateRange: LongRange?=null): MutableList<MutableList<PickerDateBaseModel>> {
        val result = mutableListOf<MutableList<PickerDateBaseModel>>();
        val current = System.currentTimeMillis();
        for (i in yearList) {
            val list = mutableListOf<PickerDateBaseModel>();
            val cloneDate=Calendar.getInstance()
            cloneDate.clear();
            for (i2 in 0..11) {
                cloneDate.set(Calendar.YEAR, i.year);
                cloneDate.set(Calendar.MONTH, i2);
                val md = PickerDateMonthModel()
                md.month=i2
                md.startDateLong = cloneDate.timeInMillis
                if (cloneDate.timeInMillis > current) {//大于现在就不添加了
                    break
                }
                // roll wraps day 1 back to the last day of the same month, and adding a day gives
                // day 1 of the next month. That is where the next pass begins, since it sets only
                // YEAR and MONTH.
                cloneDate.roll(Calendar.DATE, -1);
                cloneDate.add(Calendar.DAY_OF_YEAR, 1);
                md.endDateLong = cloneDate.timeInMillis - 5
                if (dateRange == null || (md.startDateLong < dateRange.last && md.endDateLong > dateRange.first)) {
                    list.add(md)
                }
            }
            result.add(list)
        }
        return result;
    }
    /**
     * Weeks use Monday-first rules with at least 4 days in week 1, anchored on week 1's Monday at
     * 00:00, which can fall in the previous December. A week starting after now ends that year's
     * list.
     */
    fun getPickerWeek(yearList: List<PickerDateBaseModel>,dateRange: LongRange?=null): MutableList<MutableList<PickerDateBaseModel>> {
        val result = mutableListOf<MutableList<PickerDateBaseModel>>();
        val current = System.currentTimeMillis();
        for (i in yearList) {
            val list = mutableListOf<PickerDateBaseModel>();
            val cloneDate=Calendar.getInstance()
            cloneDate.clear();
            cloneDate.firstDayOfWeek=Calendar.MONDAY
            cloneDate.minimalDaysInFirstWeek=4
            cloneDate.set(Calendar.YEAR, i.year)
            // With only YEAR and WEEK_OF_YEAR set after clear(), the calendar resolves to the
            // first day of week 1, Monday here, at midnight.
            cloneDate.set(Calendar.WEEK_OF_YEAR, 1)
            val weekStartTimestamp = cloneDate.getTimeInMillis()
            cloneDate.set(Calendar.DAY_OF_WEEK, Calendar.THURSDAY)
            cloneDate.roll(Calendar.WEEK_OF_YEAR,-1)
            // The loop lists at most 52 or 53 weeks, as getMaxWeekNumOfYear reports for that year.
            val maxWeekNum = getMaxWeekNumOfYear(i.year);
            for (i2 in 0 until maxWeekNum) {
                val md = PickerDateWeekModel()
                // Weeks step by a fixed 604,800,000 ms (7 × 24 h) from the anchor: i2 = 1 starts
                // 604,800,000 ms after it and ends 1000 ms before the next week begins. weekOfYear
                // is one-based.
                md.startDateLong = 1000 * 60 * 60 * 24*7L * (i2) + weekStartTimestamp
                md.endDateLong = 1000 * 60 * 60 * 24 *7L* (i2 + 1) + weekStartTimestamp-1000
                md.weekOfYear = i2+1
                if (md.startDateLong > current) {//大于现在就不添加了
                    break
                }
                if (dateRange == null || (md.startDateLong < dateRange.last && md.endDateLong > dateRange.first)) {
                    list.add(md)
                }
            }
            result.add(list)
        }
        return result;
    }
    //计算某年的最大周数
    fun getMaxWeekNumOfYear(year: Int): Int {
        val c = GregorianCalendar()
        // Kotlin's indexed-set form of set(year, DECEMBER, 31, 23, 59, 59); milliseconds stay
        // those of now, and getWeekOfYear then reports the week of that last second under its own
        // Monday-first rules.
        c[year, Calendar.DECEMBER, 31, 23, 59] = 59
        return getWeekOfYear(c.time)
    }
    //计算当前日期归属年的第几周
    fun getWeekOfYear(date: Date): Int {
        val c = GregorianCalendar()
        c.firstDayOfWeek = Calendar.MONDAY
        c.minimalDaysInFirstWeek = 4
        c.time = date
        // When 31 December already falls in week 1 of the next year (a Monday, Tuesday or
        // Wednesday), stepping back one week gives this year's last week number, 52 or 53; any
        // other date keeps its week.
        if (c[Calendar.WEEK_OF_YEAR] == 1) {
            c.add(Calendar.WEEK_OF_YEAR, -1)
        }
        return c[Calendar.WEEK_OF_YEAR]
    }
    private fun getAllWeeks(year: String): Int {
        val cal = Calendar.getInstance() //创建日历
        val formater = SimpleDateFormat("yyyy-MM-dd")
        try {
            cal.time = formater.parse("$year-12-31")
            cal.minimalDaysInFirstWeek = 4 //设置一年中第一个星期所需的最小天数为4天
            cal.firstDayOfWeek = Calendar.MONDAY //设置每周的第一天为星期一
        } catch (e: ParseException) {
            e.printStackTrace()
        }
        var week = cal[Calendar.WEEK_OF_YEAR]
        if (week != 53) {
            week = 52
        }
        return week
    }
    /**
     * Per year, twelve month spans from day 1 at 00:00 to 1000 ms before the next month. Months
     * overlapping dateRange add their day list and others are skipped, so with a range a list
     * position need not equal the calendar month. Months after now are not cut here;
     * getDaysInOneMonth returns them empty.
     */
    fun getPickerDay(yearList: List<PickerDateBaseModel>,dateRange: LongRange?=null): MutableList<MutableList<MutableList<PickerDateDayModel>>> {
        val result = mutableListOf<MutableList<MutableList<PickerDateDayModel>>>();
        for (i in yearList) {
            val month = mutableListOf<MutableList<PickerDateDayModel>>();
            val cloneDate=Calendar.getInstance()
            cloneDate.clear();
            for (i2 in 0..11) {
                // Reset each pass so day and time are day 1 at 00:00 again after add(MONTH, 1)
                // moved the calendar, possibly into the next year.
                cloneDate.clear();
                cloneDate.set(Calendar.YEAR, i.year);
                cloneDate.set(Calendar.MONTH, i2);
                val md = PickerDateDayModel()
                md.month=i2
                md.startDateLong = cloneDate.timeInMillis
                cloneDate.add(Calendar.MONTH, 1);
                md.endDateLong = cloneDate.timeInMillis - 1000
                if (dateRange == null || (md.startDateLong < dateRange.last && md.endDateLong > dateRange.first)) {
                    val list = getDaysInOneMonth(md.startDateLong!!, md.endDateLong!!,dateRange)
                    month.add(list)
                }
            }
            result.add(month)
        }
        return result;
    }

    /**
     * Lists each calendar day from startDate up to endDate. The first day starting after now ends
     * the loop, so in the current month today is the last candidate. Kept days must overlap
     * dateRange strictly.
     */
    fun getDaysInOneMonth(startDate: Long, endDate: Long,dateRange: LongRange?=null): ArrayList<PickerDateDayModel> {
        var start = startDate;
        val end = endDate;
        var dayList = ArrayList<PickerDateDayModel>();
        val current = System.currentTimeMillis();
        val calendar = Calendar.getInstance().apply { timeInMillis = startDate }
        while (start < end) {
            val day = PickerDateDayModel();
            day.startDateLong = start
            // Days step by calendar day (23 or 25 hours across a clock change), and each ends one
            // second before the next begins. A fully past 30-day month yields 30 entries.
            calendar.add(Calendar.DAY_OF_MONTH, 1)
            val next = calendar.timeInMillis
            day.endDateLong = next-1000
            if (day.startDateLong > current) {//大于现在就不添加了
                break
            }
            if (dateRange == null || (day.startDateLong < dateRange.last && day.endDateLong > dateRange.first)) {

                dayList.add(day)
            }
            start = next
        }
        return dayList;
    }


    /**
     * Labels for a shorter menu: natural day, week, month and custom. A position here is not a
     * type code; custom sits at 3 while CUSTOMER is 6.
     */
    fun getDescribeListMini(ctx: Context): List<String> {
        val dateList = arrayListOf(
            ctx.getString(R.string.str_natural_day),
            ctx.getString(R.string.str_natural_week),
            ctx.getString(R.string.str_natural_month),
            ctx.getString(R.string.custom_xml)
        )
        return dateList
    }
    /**
     * Labels in type-code order: position n names the type whose code is n, from LAST_7 (0) to
     * CUSTOMER (6).
     */
    fun getDescribeList(ctx: Context): List<String> {
        val dateList = arrayListOf(
            ctx.getString(R.string.last_seven_day),
            ctx.getString(R.string.str_last_30d),
            ctx.getString(R.string.str_natural_day),
            ctx.getString(R.string.str_natural_week),
            ctx.getString(R.string.str_natural_month),
            ctx.getString(R.string.str_natural_year),
            ctx.getString(R.string.custom_xml)
        )
        return dateList
    }

    /**
     * String resource for a type, or null for codes missing from dateNameMap.
     */
    fun getNameResByType(type: Int): Int? {
        return dateNameMap[type]
    }

    /**
     * Resolves that resource through ctx; the result is null, not an empty string, for unmapped
     * codes such as THIS_WEEK.
     */
    fun getNameStrByType(type: Int, ctx: Context): String? {
        return dateNameMap[type]?.let {ctx.getString(it) }
    }

}
