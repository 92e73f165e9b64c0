/*
 * Month entry for the date picker: labels come from the base model's month and startDateLong, and
 * both comparison methods return day-mode models spanning one calendar month, moved back a month
 * or a year. The span is a whole calendar month only when startDateLong is the first instant of a
 * month.
 */
package com.norbetro.online.model.pickerview

import com.norbetro.online.data.ResEnum
import com.norbetro.online.data.ResManager
import com.norbetro.online.util.DateUtils
import java.util.Calendar

class PickerDateMonthModel: PickerDateBaseModel(){

    init {
        this.dateMode = 4
        this.timeType = "DAY"
    }

    override fun getPickerViewText(): String {
        // 短显示
        val c = Calendar.getInstance()
        c.timeInMillis = startDateLong
        return DateUtils.getMonth(month) + ResManager.getOrDefault("月")
    }

    override fun getDateShow(): String{
        // 长显示
        return DateUtils.longToStringNew(startDateLong, ResManager.getOrDefault(ResEnum.FORMATTER_YEAR_MONTH.name))
    }

    override fun getDateHuan(): PickerDateBaseModel {
        val model = PickerDateDayModel()
        model.timeType = timeType
        val c = Calendar.getInstance()
        c.clear()
        c.timeInMillis = startDateLong
        // For a start of 1 Mar, this gives 1 Feb. Rolling DATE by -1 then wraps to 28 Feb without
        // changing the month, the next add reaches 1 Mar, and the end lands 5 ms before it.
        c.add(Calendar.MONTH, -1)
        model.startDateLong = c.timeInMillis
        c.roll(Calendar.DATE, -1)
        c.add(Calendar.DAY_OF_YEAR, 1)
        model.endDateLong = (c.timeInMillis) -5
        return model
    }

    override fun getDateTong(): PickerDateBaseModel {
        val model = PickerDateDayModel()
        model.timeType = timeType
        val c = Calendar.getInstance()
        c.clear()
        c.timeInMillis = startDateLong
        c.add(Calendar.YEAR, -1)
        model.startDateLong = c.timeInMillis
        c.roll(Calendar.DATE, -1)
        c.add(Calendar.DAY_OF_YEAR, 1)
        model.endDateLong = (c.timeInMillis) -5
        return model
    }

}
