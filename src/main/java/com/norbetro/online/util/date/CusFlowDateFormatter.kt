/*
 * Builds a display label for a time range, choosing the layout by an integer type: 1 gives a day,
 * 2 a week, 3 a month and 5 a year. The date patterns and the week wording come from ResManager,
 * so the labels follow the localized resources. Only the week layout reads the end time, and any
 * other type, including 4, yields "--".
 */
package com.norbetro.online.util.date

import com.norbetro.online.data.ResEnum
import com.norbetro.online.data.ResManager
import com.norbetro.online.util.DateUtils
import com.norbetro.online.widget.lerrycalendar.CalendarTool

class CusFlowDateFormatter : IDateFormatter {
    /**
     * Example: type 3 formats only start with the year-month pattern, so start and end in the same
     * month give one month label.
     */
    override fun formatDate(start: Long, endl: Long, type: Int): String {
        return when (type) {
            1 -> {
                getDailyFormat(start)
            }
            2 -> {
                getWeeklyFormat(start, endl)
            }
            3 -> {
                DateUtils.longToString(start, ResManager.getOrDefault(ResEnum.FORMATTER_YEAR_MONTH.name))
            }
            5 -> {
                DateUtils.longToString(start, ResManager.getOrDefault(ResEnum.FORMATTER_YEAR.name))
            }
            else -> {
                "--"
            }
        }
    }

    /**2020/09/08 周二*/
    private fun getDailyFormat(dateLong: Long) = DateUtils.longToString(dateLong,
            ResManager.getOrDefault(ResEnum.FORMATTER_YEAR_MONTH_DAY.name)) + " " + CalendarTool.getWeekDay(dateLong)

    /**
     * 根据选择的周数返回该周的期间
     * @param startDateLong 开始时间，longTime格式
     * @param endlDateLong 结束周时间
     * 2020年 第30周 (09/08-09/14)
     * */
    private fun getWeeklyFormat(startDateLong: Long, endlDateLong: Long): String {
        // The year comes from the end time while the week number comes from the start time, so a
        // week running from late December into January shows the later year.
        val yearFormat = DateUtils.longToString(endlDateLong, ResManager.getOrDefault(ResEnum.FORMATTER_YEAR.name))
        val weekOfYear = CalendarTool.getWeekOfYear(startDateLong)
        // The fixed "MM/dd" pattern means the day range ignores localized patterns and always
        // reads like 09/08-09/14.
        val startWeekFormat = DateUtils.longToString(startDateLong, "MM/dd")
        val endlWeekFormat = DateUtils.longToString(endlDateLong, "MM/dd")
        return "$yearFormat ${ResManager.formatResData(ResEnum.FORMATTER_WEEK, weekOfYear.toString())} ($startWeekFormat-$endlWeekFormat)"
    }

}
