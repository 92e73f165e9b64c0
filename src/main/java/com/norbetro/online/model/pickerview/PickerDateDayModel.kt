/*
 * A single-day model with dateMode 2 and HOUR dimension, shown as the start's yyyy-MM-dd and
 * listed as day of month plus a weekday name. Each comparison range is a new day model whose start
 * is this start moved back one day, one year or one week through Calendar, and whose end is that
 * start plus one day minus 5 ms.
 */
package com.norbetro.online.model.pickerview

import com.norbetro.online.data.ResManager
import com.norbetro.online.util.DateUtils
import com.norbetro.online.widget.lerrycalendar.CalendarTool
import java.util.Calendar

class PickerDateDayModel : PickerDateBaseModel() {
    override fun getPickerViewText(): String {
        // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday and is the key into CalendarTool's
        // weekday map.
        val cal =  Calendar.getInstance()
        cal.timeInMillis = startDateLong
        val weekDay = cal.get(Calendar.DAY_OF_WEEK)
        //TODO("国际化定制")
        return "${cal.get(Calendar.DAY_OF_MONTH)}${ResManager.getOrDefault("日")} ${CalendarTool.getWeekDayMap()[weekDay]}"
    }
    override fun getDateShow(): String {
        return DateUtils.longToStringNew(startDateLong, "yyyy-MM-dd")
    }

    init {
        dateMode = 2
        timeType = "HOUR"
    }

    /**
     * 获取"昨日"在"今日"的情形下
     */
    override fun getDateHuan(): PickerDateBaseModel {
        val dateModel = PickerDateDayModel()
        val calendar = Calendar.getInstance()
        calendar.clear()
        calendar.timeInMillis = startDateLong
        // Calendar.add carries across month and year bounds, so the first day of a year steps back
        // to the last day of the year before.
        calendar.add(Calendar.DAY_OF_YEAR, -1)

        dateModel.startDateLong = calendar.timeInMillis
        dateModel.endDateLong = calendar.timeInMillis + DAY_OFFSET - 5
        return dateModel
    }

    /**
     * 获取"去年"在"今日"的现状下
     */
    override fun getDateTong(): PickerDateBaseModel {
        val dateModel = PickerDateDayModel()
        val calendar = Calendar.getInstance()
        calendar.clear()

        calendar.timeInMillis = startDateLong
        // On a Gregorian calendar a leap-day start becomes 28 February of the year before, since
        // add clamps the day to the month's length.
        calendar.add(Calendar.YEAR, -1)

        dateModel.startDateLong = calendar.timeInMillis
        dateModel.endDateLong = calendar.timeInMillis + DAY_OFFSET - 5
        return dateModel

    }

    /**
     * 获取"上周"在"本周"的情形下
     */
    override fun getLastWeekThisDay(): PickerDateBaseModel {
        val dateModel = PickerDateDayModel()
        val calendar = Calendar.getInstance()
        calendar.clear()
        calendar.minimalDaysInFirstWeek = 4
        calendar.firstDayOfWeek = Calendar.MONDAY

        calendar.timeInMillis = startDateLong
        calendar.add(Calendar.WEEK_OF_YEAR, -1)
        dateModel.startDateLong = calendar.timeInMillis
        dateModel.endDateLong = calendar.timeInMillis + DAY_OFFSET - 5
        return dateModel

    }
}
