package com.norbetro.online.util

import com.norbetro.online.retrofit.model.cusflow.CusSimpleDataModel
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

/**
 * 日期工具: the object form of the date helpers in DateUtil.kt, plus the time slots the customer-flow
 * charts fill. Slot keys use the server's formats (HOUR yyyyMMddHH, DAY yyyyMMdd, MONTH yyyyMM,
 * WEEK yyyy + two-digit week, QUARTER yyyy + quarter digit); each range is [start, end).
 */
object DateUtils {
    @JvmStatic
    fun longToString(currentTime: Long, formatType: String): String = com.norbetro.online.util.longToString(currentTime, formatType)

    /** Formats in the current (app) locale. */
    @JvmStatic
    fun longToStringNew(currentTime: Long, formatType: String): String =
        SimpleDateFormat(formatType, Locale.getDefault()).format(Date(currentTime))

    @JvmStatic
    fun stringToDate(strTime: String, formatType: String): Date? = com.norbetro.online.util.stringToDate(strTime, formatType)

    @JvmStatic
    fun dateToString(data: Date?, formatType: String): String = com.norbetro.online.util.dateToString(data, formatType)

    @JvmStatic
    fun stringToLong(strTime: String, formatType: String): Long = com.norbetro.online.util.stringToLong(strTime, formatType)

    @JvmStatic
    fun longToFormed(date: Long): String = com.norbetro.online.util.longToFormed(date)

    /** Seconds as mm:ss, or H:mm:ss from one hour on. */
    @JvmStatic
    fun formatTime(seconds: Int): String {
        val h = seconds / 3600
        val m = seconds % 3600 / 60
        val s = seconds % 60
        return if (h > 0) String.format("%d:%02d:%02d", h, m, s) else String.format("%02d:%02d", m, s)
    }

    /** A duration in seconds as H:mm:ss (hours not wrapped at a day). */
    @JvmStatic
    fun formatLongTime(seconds: Long): String =
        String.format("%d:%02d:%02d", seconds / 3600, seconds % 3600 / 60, seconds % 60)

    /** Month number for display from a 0-based Calendar month. */
    @JvmStatic
    fun getMonth(month: Int): String = (month + 1).toString()

    /** Whole days from the day of start to the day of end (both taken at midnight). */
    @JvmStatic
    fun getIntervalDay(start: Long, end: Long): Int = getDaysOfSelection(start, end) - 1

    @JvmStatic
    fun getHoursBetweenStartEnd(start: Long, end: Long): List<CusSimpleDataModel> =
        slots(start, end, Calendar.HOUR_OF_DAY, "yyyyMMddHH", "HH:mm")

    @JvmStatic
    fun getDaysBetweenStartEnd(start: Long, end: Long): List<CusSimpleDataModel> =
        slots(dayStart(start), end, Calendar.DAY_OF_YEAR, "yyyyMMdd", "MM-dd")

    @JvmStatic
    fun getMonthBetweenStartEnd(start: Long, end: Long): List<CusSimpleDataModel> {
        val cal = Calendar.getInstance().apply { timeInMillis = dayStart(start); set(Calendar.DAY_OF_MONTH, 1) }
        return slots(cal.timeInMillis, end, Calendar.MONTH, "yyyyMM", "yyyy/MM")
    }

    /** Monday-first weeks (ISO numbering) from the week holding start. */
    @JvmStatic
    fun getWeeksBetweenStartEnd(start: Long, end: Long): List<CusSimpleDataModel> {
        val result = ArrayList<CusSimpleDataModel>()
        val cal = isoCalendar()
        cal.timeInMillis = dayStart(start)
        cal.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY)
        while (cal.timeInMillis < end) {
            val week = cal.get(Calendar.WEEK_OF_YEAR)
            // The week-based year: the Thursday of the week decides it.
            val thursday = (cal.clone() as Calendar).apply { add(Calendar.DAY_OF_YEAR, 3) }
            val key = String.format("%d%02d", thursday.get(Calendar.YEAR), week)
            val weekEnd = (cal.clone() as Calendar).apply { add(Calendar.DAY_OF_YEAR, 6) }
            val name = longToStringNew(cal.timeInMillis, "MM/dd") + "-" + longToStringNew(weekEnd.timeInMillis, "MM/dd")
            result.add(CusSimpleDataModel(name, key, cal.timeInMillis))
            cal.add(Calendar.WEEK_OF_YEAR, 1)
        }
        return result
    }

    @JvmStatic
    fun getQuarterBetweenStartEnd(start: Long, end: Long): List<CusSimpleDataModel> {
        val result = ArrayList<CusSimpleDataModel>()
        val cal = Calendar.getInstance()
        cal.timeInMillis = dayStart(start)
        cal.set(Calendar.DAY_OF_MONTH, 1)
        cal.set(Calendar.MONTH, cal.get(Calendar.MONTH) / 3 * 3)
        while (cal.timeInMillis < end) {
            val year = cal.get(Calendar.YEAR)
            val quarter = cal.get(Calendar.MONTH) / 3 + 1
            result.add(CusSimpleDataModel("$year Q$quarter", "$year$quarter", cal.timeInMillis))
            cal.add(Calendar.MONTH, 3)
        }
        return result
    }

    /** Every day of the month that holds dateLong; the name is the day of month. */
    @JvmStatic
    fun getDaysInOneMonth(dateLong: Long): List<CusSimpleDataModel> {
        val cal = Calendar.getInstance().apply { timeInMillis = dayStart(dateLong); set(Calendar.DAY_OF_MONTH, 1) }
        val start = cal.timeInMillis
        cal.add(Calendar.MONTH, 1)
        return slots(start, cal.timeInMillis, Calendar.DAY_OF_YEAR, "yyyyMMdd", "dd")
    }

    private fun slots(start: Long, end: Long, field: Int, keyFormat: String, nameFormat: String): List<CusSimpleDataModel> {
        val result = ArrayList<CusSimpleDataModel>()
        val cal = Calendar.getInstance()
        cal.timeInMillis = start
        if (field == Calendar.HOUR_OF_DAY) {
            cal.set(Calendar.MINUTE, 0)
            cal.set(Calendar.SECOND, 0)
            cal.set(Calendar.MILLISECOND, 0)
        }
        while (cal.timeInMillis < end) {
            val t = cal.timeInMillis
            result.add(CusSimpleDataModel(longToStringNew(t, nameFormat), longToStringNew(t, keyFormat), t))
            cal.add(field, 1)
        }
        return result
    }

    private fun dayStart(time: Long): Long = Calendar.getInstance().apply { timeInMillis = time; setMidnight(this) }.timeInMillis

    private fun isoCalendar(): Calendar = Calendar.getInstance().apply {
        firstDayOfWeek = Calendar.MONDAY
        minimalDaysInFirstWeek = 4
    }
}
