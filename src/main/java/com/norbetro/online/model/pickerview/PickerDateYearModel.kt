/*
 * Year entry for the date picker: both labels are the calendar year of startDateLong with a
 * localized suffix. getDateHuan returns another year model covering the whole previous year.
 */
package com.norbetro.online.model.pickerview

import com.norbetro.online.data.ResManager
import com.norbetro.online.util.DateUtils
import java.util.Calendar

class PickerDateYearModel : PickerDateBaseModel() {

    init {
        this.dateMode = 5
        this.timeType = "MONTH"
    }

    override fun getPickerViewText(): String {
        // 短显示
        val c = Calendar.getInstance()
        c.timeInMillis = startDateLong
        return c.get(Calendar.YEAR).toString() + ResManager.getCurrentStr("年")
    }

    override fun getDateShow(): String {
        // 长显示
        return getPickerViewText()
    }

    /**
     * 获取上一年的环比
     */
    override fun getDateHuan(): PickerDateBaseModel {
        val model = PickerDateYearModel()
        val cal = Calendar.getInstance()
        cal.clear()
        cal.timeInMillis = startDateLong
        cal.add(Calendar.YEAR, -1)
        model.startDateLong = cal.timeInMillis
        // From 1 Jan 2023 the roll wraps to 31 Dec 2023 without changing the year, the add reaches
        // 1 Jan 2024, and the end is 5 ms earlier.
        cal.roll(Calendar.DAY_OF_YEAR, -1)
        cal.add(Calendar.DAY_OF_YEAR, 1)
        model.endDateLong = (cal.timeInMillis) - 5
        return model
    }

    override fun getDatePeriodDescribe(middleStr: String): String {
        return DateUtils.longToStringNew(startDateLong, "yyyy" + ResManager.getCurrentStr("年"))
    }

}
