/*
 * A free range in the DAY dimension that shows the text set through setCustomDateShow and an empty
 * picker row. Its comparison ranges keep the length in whole days: getDateHuan takes the equal
 * span right before it, getDateTong the same span starting one year earlier.
 */
package com.norbetro.online.model.pickerview

import java.util.Calendar

class PickerDateCustomise : PickerDateBaseModel() {

    init {
        timeType = "DAY"
    }

    override fun getPickerViewText(): String {
        return ""
    }

    override fun getDateShow(): String {
        return customiseDateStr
    }

    override fun getDateHuan(): PickerDateBaseModel {
        // A three-day range from 00:00 to 23:59:59.995 gives (259,199,995 + 1,800,000) /
        // 86,400,000 = 3, so both bounds move back three days.
        val offsetDays = ((endDateLong+30*60*1000) - startDateLong) / DAY_OFFSET
        val dateModel = PickerDateDayModel()
        dateModel.timeType = timeType
        dateModel.startDateLong = startDateLong - DAY_OFFSET * offsetDays
        dateModel.endDateLong = endDateLong - offsetDays *DAY_OFFSET
        return dateModel
    }
    override fun getDateTong(): PickerDateBaseModel {
        val offsetDays = ((endDateLong+30*60*1000) - startDateLong) / DAY_OFFSET
        val dateModel = PickerDateDayModel()
        dateModel.timeType = timeType
        val calendar = Calendar.getInstance()
        calendar.clear()

        calendar.timeInMillis = startDateLong
        calendar.add(Calendar.YEAR, -1)

        dateModel.startDateLong = calendar.timeInMillis
        dateModel.endDateLong = calendar.timeInMillis + offsetDays * DAY_OFFSET - 5
        return dateModel

    }

}
