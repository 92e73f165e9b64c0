/*
 * Serves as a base View for time rulers: every listed open method is an empty hook for a subclass
 * to override, and the companion helper turns a timestamp into the fraction of its local day that
 * has passed.
 */
package com.norbetro.online.widget.timeruler

import android.content.Context
import android.util.AttributeSet
import android.view.View
import java.util.Calendar

open class BaseRulerView : View {
    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    )

    companion object {
        fun getPercentOfday(timeMiles: Long) : Float {
            val calendar = Calendar.getInstance()
            calendar.timeInMillis = timeMiles
            calendar[Calendar.HOUR_OF_DAY] = 0
            calendar[Calendar.MINUTE] = 0
            calendar[Calendar.SECOND] = 0
            val timeZero = calendar.timeInMillis

            // Midnight is found by zeroing hour, minute and second in the default time zone;
            // milliseconds are left as they are, so they cancel out in the difference. Example:
            // 06:00:00 gives 21,600,000 ms / 1000 / 86400 = 0.25.
            val timePercent = (timeMiles - timeZero).toFloat() / 1000 / (24*3600)
            return timePercent
        }
    }

    open fun setHighLightList(timeList: List<HighLightModel>) {}
    open fun setFocusList(timeList: List<HighLightModel>){}
    open fun scrollToValueF(value: Float) { }
    open fun smoothScrollToValueF(value: Float) {   }
    open fun setOnScaleListener(listener: OnScaleListener?) {}
    open fun setRange(minPercent: Int, maxPercent: Int) {}
    open fun setHighLightListV2(timeList: List<HighLightModel>) {   }

}
