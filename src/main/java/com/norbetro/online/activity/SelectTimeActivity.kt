/*
 * Lets the user pick one day, several days or a date range on a calendar, and returns the span as
 * start and end milliseconds. The caller must pass startTime and endTime. It can also pass a type
 * that sets the selectable window, a selection mode, a maximum day count and, for the custom range
 * type, minimum and maximum times. The result code starts as BACK_CODE, so leaving without
 * confirming a selection reports that code instead of RESULT_OK. Every returned end time is moved
 * to one second before the next day, so the last chosen day is included in full.
 */
package com.norbetro.online.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Toast

import com.squareup.timessquare.CalendarPickerView
import com.norbetro.online.R
import com.norbetro.online.base.BaseFragmentActivity
import com.norbetro.online.util.koToast

import kotlinx.android.synthetic.main.activity_select_time.*

import java.util.Calendar
import java.util.Date

class SelectTimeActivity : BaseFragmentActivity() {
    
    private var startTime: Long = 0L
    private var endTime: Long = 0L
    private var type: Int = 0
    /**
     * Long.MAX_VALUE means there is no limit on how many days may be chosen.
     */
    private var maxSelectCount: Long = Long.MAX_VALUE
    /**
     * Index into SINGLE, MULTIPLE and RANGE in the order listed in initView; 2 selects RANGE.
     */
    private var selectionMode: Int = 2  //default range selection
    private var minTime: Long = 0L
    private var maxTime: Long = 0L
    
    override fun setUpViewAndData(savedInstanceState: Bundle?) {
        // Set first so that every exit, including the early finish below, reports BACK_CODE unless
        // a confirmed selection replaces it.
        setResult(BACK_CODE)
        endTime = intent.getLongExtra("endTime", -1)
        startTime = intent.getLongExtra("startTime", -1)
        type = intent.getIntExtra(TIME_TYPE, -1)
        maxSelectCount = intent.getLongExtra("maxSelectCount", Long.MAX_VALUE)
        selectionMode = intent.getIntExtra("selectionMode", 2)
        minTime = intent.getLongExtra("minTime", 0)
        maxTime = intent.getLongExtra("maxTime", 0)
        // Both times are required; if either is missing, the screen closes before any layout is
        // set.
        if ((endTime == -1L) || (startTime == -1L)){
            finish()
        } else {
            setContentView(R.layout.activity_select_time)
            initView()
        }
    }

    private fun initView() {
        val nextYear = Calendar.getInstance()
        var firstYear = Calendar.getInstance()
        val selectDayList = ArrayList<Date>() //select day
        val calendar = Calendar.getInstance()
        calendar.timeInMillis = startTime
        val firstDay = calendar.time
        selectDayList.add(firstDay)
        calendar.timeInMillis = endTime
        // The start day is always preselected; the end day is added as well, with its seconds
        // zeroed, unless the mode is SINGLE.
        if (CalendarPickerView.SelectionMode.SINGLE.ordinal != selectionMode) {
            calendar.set(Calendar.SECOND, 0)
            selectDayList.add(calendar.time)
        }
        // firstYear and nextYear start at the current moment and become the picker's bounds.
        // Adding a day to nextYear keeps today, or maxTime's day, selectable. A type that matches
        // none of these cases leaves both bounds at now.
        when (type) {
            SIX_YEARS_UNTIL_TODAY -> {
                firstYear.add(Calendar.YEAR, -6)
                nextYear.add(Calendar.DATE, +1)
            }

            LAST_CODE -> {
                firstYear.timeInMillis = System.currentTimeMillis()
                nextYear.add(Calendar.YEAR, +1)
                nextYear.add(Calendar.DATE, +1)
            }
            LAST_SEVEN_DAYS -> {
                //最近七天
                firstYear.add(Calendar.DATE, -6)
                nextYear.add(Calendar.DATE, +1)

                calendar_view.setOnInvalidDateSelectedListener(object : CalendarPickerView.OnInvalidDateSelectedListener{
                    override fun onInvalidDateSelected(date: Date) {
                        this@SelectTimeActivity.koToast(getString(R.string.only_allow_last_seven_days))
                    }

                })
            }
            LATER_CODE -> {
                firstYear.add(Calendar.YEAR, -2)
                nextYear.add(Calendar.YEAR, +1)
                nextYear.add(Calendar.DATE, +1)
            }
            UNTIL_TODAY -> {
                //最近一年
                firstYear.add(Calendar.YEAR, -1)
                nextYear.add(Calendar.DATE, +1)

            }
            //自定义规则
            SET_DATE_RANGE -> {
                //默认最小 一年内
                if (minTime > 0) {
                    firstYear.timeInMillis = minTime
                } else {
                    firstYear.add(Calendar.YEAR, -1)
                }

                if (maxTime > 0) {
                    nextYear.timeInMillis = maxTime
                }
                nextYear.add(Calendar.DATE, +1)
            }
        }

        val arraySelect = arrayOf(CalendarPickerView.SelectionMode.SINGLE,
                CalendarPickerView.SelectionMode.MULTIPLE,
                CalendarPickerView.SelectionMode.RANGE)

        calendar_view.init(firstYear.time, nextYear.time)
                .inMode(if (selectionMode < arraySelect.size
                                && selectionMode >= 0) arraySelect[selectionMode] else arraySelect[0])
                .withSelectedDates(selectDayList)
        btn_ok.setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                val dateList = calendar_view.getSelectedDates()
                if (dateList != null && dateList.size > 0) {


                    // Going over the limit keeps the screen open so the user can change the
                    // selection.
                    if (dateList!!.size > maxSelectCount){

                        val msg = String.format(getString(R.string.choose_time_no_greater), maxSelectCount.toString())
                        Toast.makeText(this@SelectTimeActivity, msg, Toast.LENGTH_SHORT).show()
                        return
                    }

                    if (dateList.size == 1) {
                        val firstDate = dateList[0]
                        startTime = firstDate.time
                        // The offset is one day minus one second, 86,399,000 ms, so a start at
                        // 00:00:00 gives an end of 23:59:59 on the same day.
                        endTime = startTime + 24 * 60 * 60 * 1000 - 1000 * 1
                    } else {
                        // With several dates, the span runs from the first selected day to the end
                        // of the last one.
                        val firstDate = dateList[0]
                        val lastDate = dateList[dateList.size - 1]
                        startTime = firstDate.time
                        endTime = lastDate.time + 24 * 60 * 60 * 1000 - 1000 * 1
                    }
                    setResult(Activity.RESULT_OK, Intent()
                            .putExtra("startTime", startTime)
                            .putExtra("endTime", endTime))
                }
                // With no dates selected, the result stays BACK_CODE.
                finish()
            }

        })

        btn_cancel.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                finish()
            }
        })
    }

    override fun onDestroy() {
        super.onDestroy()
        setResult(BACK_CODE)
    }

    companion object {
        const val LAST_SEVEN_DAYS = 65281
        const val UNTIL_TODAY = 65282
        const val SIX_YEARS_UNTIL_TODAY = 65283
        const val SET_DATE_RANGE = 65284 // 设置日期范围

        const val BACK_CODE = 65520
        
        const val LAST_CODE = 1
        const val LATER_CODE = 2

        var listener :ParamsCallBack? = null

        /**
         * Intent key under which callers pass the window type.
         */
        var TIME_TYPE = "TIMETYPE"
    }
    
    interface ParamsCallBack {
        fun params(params: String)
    }
}
