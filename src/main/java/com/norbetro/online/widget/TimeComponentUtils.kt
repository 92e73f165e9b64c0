/*
 * Creates preconfigured TimePickerView dialogs that share the same title, cancel and confirm texts
 * and colors. getDefaultTimePicker limits the choices to the span from the given start to the
 * current moment and delegates to obtainTimePicker. obtainTimePicker forwards any chosen Date to
 * the optional TimeSelectListener.
 */
package com.norbetro.online.widget

import android.content.Context
import android.view.View
import androidx.core.content.ContextCompat
import com.bigkoo.pickerview.TimePickerView
import com.norbetro.online.R
import java.util.Calendar
import java.util.Date

object TimeComponentUtils {
    @JvmOverloads
    fun getDefaultTimePicker(context: Context, startDate: Calendar, listener: TimeSelectListener? = null): TimePickerView {
        // The end bound is taken when the picker is built, so time passing while the picker is
        // open does not extend the range.
        val endDate = Calendar.getInstance()
        endDate.timeInMillis = System.currentTimeMillis()
        return obtainTimePicker(context, booleanArrayOf(true, true, true, true, true, true), startDate, endDate, listener)
    }

    @JvmOverloads
    fun obtainTimePicker(context: Context, configs: BooleanArray, startDate: Calendar, endDate: Calendar, listener: TimeComponentUtils.TimeSelectListener? = null): TimePickerView {
        return TimePickerView.Builder(context, object : TimePickerView.OnTimeSelectListener {
            // With no listener set, a selection is ignored. The picker's view argument is dropped
            // and only the Date is passed on.
            override fun onTimeSelect(date: Date, v: View) {
                if (listener != null) {
                    listener!!.onTimeSelect(date)
                }

            }
        }).setType(configs).setTitleText(context.getString(R.string.str_select_playback_time))
                .setRangDate(startDate, endDate).setCancelText(context.getString(R.string.btn_canel))
                .setCancelColor(ContextCompat.getColor(context, R.color.grey_99)).setSubmitText(context.getString(
                R.string.btn_confirm))
                .isCenterLabel(false).setOutSideCancelable(true).build()
    }

    interface TimeSelectListener {
        fun onTimeSelect(date: Date)
    }
}
