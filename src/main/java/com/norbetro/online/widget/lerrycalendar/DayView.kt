/*
 * Renders one calendar cell: setDayModel works out which of the four companion states a DayModel
 * is in, writes that state back into the model, and styles the content_text TextView to match. The
 * state is worked out again on each call, from the current clock and the
 * MyCalendarView.dateChoosen shared by every instance, so calling setDayModel again picks up a new
 * selection or a new day.
 */
package com.norbetro.online.widget.lerrycalendar

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout
import android.widget.TextView
import com.norbetro.online.R
import java.util.Calendar

class DayView : LinearLayout {

    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet? = null) : super(context, attrs) {
        LayoutInflater.from(context).inflate(R.layout.day_view, this)
    }
    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    companion object {
        const val TYPE_NORMAL = 0
        const val TYPE_CHOOSEM = 1
        const val TYPE_TODAY = 2
        const val TYPE_UNREACH = 3
    }

    /**
     * The state starts as NORMAL, becomes TODAY when isOneDay matches the current time, and
     * otherwise becomes UNREACH when unReachDay reports it. CHOOSEM then overrides any of these.
     * For example, if today's date is also dateChoosen, the result is CHOOSEM.
     */
    fun setDayModel(dayData: DayModel) {
        val calendar = Calendar.getInstance()
        dayData.dayState = TYPE_NORMAL
        if (CalendarTool.isOneDay(dayData.dateLong, calendar.timeInMillis)) {
            dayData.dayState = TYPE_TODAY
        } else if (CalendarTool.unReachDay(dayData.dateLong, calendar.timeInMillis)) {
            dayData.dayState = TYPE_UNREACH
        }
        // The chosen day wins over today and unreachable days
        if (CalendarTool.isOneDay(dayData.dateLong, MyCalendarView.dateChoosen)) {
            dayData.dayState = TYPE_CHOOSEM
        }
        findViewById<TextView>(R.id.content_text)!!.text = dayData.dayOfMonth.toString()
        // Only NORMAL and CHOOSEM set a background. TODAY and UNREACH change only the text colour
        // and leave the background as it was.
        when (dayData.dayState) {
            TYPE_NORMAL -> {
                findViewById<TextView>(R.id.content_text)!!.setTextColor(Color.BLACK)
                findViewById<TextView>(R.id.content_text)!!.setBackgroundColor(Color.WHITE)
            }
            TYPE_CHOOSEM -> {
                findViewById<TextView>(R.id.content_text)!!.setBackgroundResource(R.drawable.circle_blue_new)
                findViewById<TextView>(R.id.content_text)!!.setTextColor(Color.WHITE)
            }
            TYPE_TODAY -> {
                findViewById<TextView>(R.id.content_text)!!.setTextColor(Color.RED)
            }
            TYPE_UNREACH -> {
                findViewById<TextView>(R.id.content_text)!!.setTextColor(Color.GRAY)
            }
        }

    }

}
