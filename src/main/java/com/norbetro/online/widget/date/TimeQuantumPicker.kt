/*
 * Shows a dialog picker for a time-of-day range, using four numeric wheels for start hour, start
 * minute, end hour and end minute. A Builder holds the context, an optional listener and two
 * Calendars, and build() passes them to the picker. On construction the picker inflates its layout
 * into the base class's content container and seeds each wheel from the Calendars. On confirm it
 * writes the wheel values back into those same Calendar objects. If the start is later than the
 * end it shows a toast and stays open; otherwise it notifies the listener and dismisses.
 */
package com.norbetro.online.widget.date

import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.widget.TextView
import com.bigkoo.pickerview.adapter.NumericWheelAdapter
import com.bigkoo.pickerview.lib.WheelView
import com.bigkoo.pickerview.view.BasePickerView
import com.norbetro.online.R
import com.norbetro.online.util.ToastUtils
import java.util.Calendar

class TimeQuantumPicker(var builder: Builder) : BasePickerView(builder.context) {

    private lateinit var wvStartHour: WheelView
    private lateinit var wvStartMin: WheelView
    private lateinit var wvEndHour: WheelView
    private lateinit var wvEndMin:WheelView
    private lateinit var btnCancel: TextView
    private lateinit var btnConfirm: TextView
    private var context: Context = builder.context
    private var timeSelectListener: OnTimeSelectListener? = builder.timeSelectListener
    /**
     * These are the Builder's own Calendar references, so confirming overwrites the hour and
     * minute of whatever objects were passed to setRange.
     */
    private var startTime: Calendar = builder.startTime
    private var endTime: Calendar = builder.endTime

    init {
        initData()
        initView()
    }

    private fun initData() {

    }

    private fun initView() {
        setDialogOutSideCancelable(true)
        this.initViews(0)

        this.init()
        this.initEvents()

        LayoutInflater.from(context).inflate(R.layout.dialog_timequantumpicker, this.contentContainer)
        wvStartHour = findViewById(R.id.wv_start_hour) as WheelView
        wvStartMin = findViewById(R.id.wv_start_min) as WheelView
        wvEndHour = findViewById(R.id.wv_end_hour) as WheelView
        wvEndMin = findViewById(R.id.wv_end_min) as WheelView
        btnCancel = findViewById(com.kunteng.eye.R.id.btn_cancel) as TextView
        btnConfirm   = findViewById(com.kunteng.eye.R.id.btn_confirm) as TextView

        wvStartHour.adapter = NumericWheelAdapter(0,23)
        // The adapter starts at 0, so the wheel index equals the value; 14:30 puts the hour wheel
        // at index 14 and the minute wheel at index 30.
        wvStartHour.currentItem = startTime.get(Calendar.HOUR_OF_DAY)
        wvStartHour.setGravity(Gravity.CENTER)

        wvEndHour.adapter = NumericWheelAdapter(0,23)
        wvEndHour.currentItem = endTime.get(Calendar.HOUR_OF_DAY)
        wvEndHour.setGravity(Gravity.CENTER)

        wvStartMin.adapter = NumericWheelAdapter(0,59)
        wvStartMin.currentItem = startTime.get(Calendar.MINUTE)
        wvStartMin.setGravity(Gravity.CENTER)

        wvEndMin.adapter = NumericWheelAdapter(0,59)
        wvEndMin.currentItem = endTime.get(Calendar.MINUTE)
        wvEndMin.setGravity(Gravity.CENTER)


        setOutSideCancelable(true)

        btnCancel.setOnClickListener { this.dismiss() }

        btnConfirm.setOnClickListener{

            // Only hour and minute change and the date fields are kept, so when both Calendars
            // share a date this compares times of day.
            startTime.set(Calendar.HOUR_OF_DAY,wvStartHour.currentItem)
            endTime.set(Calendar.HOUR_OF_DAY,wvEndHour.currentItem)
            startTime.set(Calendar.MINUTE,wvStartMin.currentItem)
            endTime.set(Calendar.MINUTE,wvEndMin.currentItem)

            // Equal times pass this check, but a same-day 22:00 to 06:00 range is rejected.
            if(startTime.timeInMillis > endTime.timeInMillis) {
                ToastUtils.show(context, "请选择正确的时间范围")
                return@setOnClickListener
            }

            if(timeSelectListener != null) {
                // The listener receives the Calendar objects that were just mutated, not copies.
                timeSelectListener!!.onTimeSelect(startTime,endTime)
            }
            this@TimeQuantumPicker.dismiss()
        }

    }

    interface OnTimeSelectListener {
        fun onTimeSelect(startTime: Calendar,endTime: Calendar)
    }

    class Builder(var context: Context,var timeSelectListener: OnTimeSelectListener? = null) {

        /**
         * Both default to the moment the Builder is created, so without setRange both wheels open
         * at the current hour and minute.
         */
        internal var startTime = Calendar.getInstance()
        internal var endTime = Calendar.getInstance()

        fun setRange(startTime: Calendar, endTime: Calendar): Builder{
            // A reversed range is ignored without any signal, and the previous Calendars stay in
            // place.
            if(startTime.timeInMillis <= endTime.timeInMillis) {
                this.startTime = startTime
                this.endTime = endTime
            }

            return this
        }

    fun build(): TimeQuantumPicker {
            return TimeQuantumPicker(this)
        }
    }
}
