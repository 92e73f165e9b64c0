/*
 * Converts between epoch milliseconds, Date objects and text, computes the start of past days,
 * weeks, months and years, and renders durations with string resources looked up through
 * findStrByResId. Parsing goes through SimpleDateFormat in the default locale and time zone, and a
 * failed parse is printed and turned into null, 0 or an empty string rather than thrown. Most
 * long-to-text helpers end in longToString, which formats, re-parses and formats again. Every call
 * builds its own formatter and Calendar, so no state is shared between calls. The DateUtil object
 * at the end forwards to these functions and adds a few of its own.
 */
package com.norbetro.online.util

import android.content.Context
import com.norbetro.online.R
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.ObjectInputStream
import java.io.ObjectOutputStream
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.Date

/**
 * 深拷贝
 *
 * @param obj
 * @return
 */
fun <T> deepClone(obj: T): T {
    // Writes obj into an in-memory byte buffer with Java serialization and reads it back, giving a
    // separate object graph. obj and everything it references must be Serializable, or writeObject
    // throws NotSerializableException. The final cast is unchecked.
    ByteArrayOutputStream().let { bao ->
         ObjectOutputStream(bao).writeObject(obj)
         return ObjectInputStream(ByteArrayInputStream(bao.toByteArray())).readObject() as T
    }
}

@JvmName("deepCloneExt")
fun <T> T.deepClone(): T = deepClone(this)

/**
 * Date -> long
 */
fun dateToLong(date: Date): Long {
    return date.time
}

/**
 * String = > long
 */
fun stringToLong(strTime: String, formatType: String): Long {
    // stringToDate returns null when the text does not match the pattern, so unparseable input
    // gives 0 here instead of an exception.
    val date = stringToDate(strTime, formatType) // String类型转成date类型
    return if (date == null) {
        0
    } else {
        dateToLong(date)
    }
}

@JvmName("stringToLongExt")
fun String.stringToLong(formatType: String): Long = stringToLong(this, formatType)

fun longToDate(currentTime: Long, formatType: String): Date? {
    // The time is formatted and then parsed back with the same pattern, so fields the pattern
    // lacks are dropped. With "yyyy-MM-dd" the result is local midnight of that day. The result is
    // null if the re-parse fails.
    val dateString = dateToString(Date(currentTime), formatType) //将long转换成String时间
    var date: Date? = null // String类型转成date类型
    try {
        date = stringToDate(dateString, formatType)
    } catch (e: ParseException) {
        e.printStackTrace()
    }
    return date
}

/**
 * Truncates cal in place to 00:00:00.000 of its own day, in its own time zone.
 */
fun setMidnight(cal: Calendar) {
    cal[Calendar.HOUR_OF_DAY] = 0
    cal[Calendar.MINUTE] = 0
    cal[Calendar.SECOND] = 0
    cal[Calendar.MILLISECOND] = 0
}


/**
 * 获取选中日期距查询开始日期的总天数
 *
 * @param startDateLong 开始日期
 * @param endDateLong  结束日期
 * @return
 */
fun getDaysOfSelection(startDateLong: Long, endDateLong: Long): Int {
    val startCa = Calendar.getInstance()
    startCa.timeInMillis = startDateLong
    setMidnight(startCa)
    val endCa = Calendar.getInstance()
    endCa.timeInMillis = endDateLong
    setMidnight(endCa)
    // Both ends are truncated to midnight first. Rounding the division absorbs 23- or 25-hour days
    // at DST changes, and the +1 makes the count inclusive: 15:00 on one day to 08:00 two days
    // later gives 2 + 1 = 3. Two times on the same day give 1, and an end one day before the start
    // gives 0.
    return Math.round((endCa.timeInMillis - startCa.timeInMillis) / 86400000.0).toInt() + 1
}

@JvmName("getDaysOfSelectionExt")
fun Long.getDaysOfSelection(endDateLong: Long): Int = getDaysOfSelection(this, endDateLong)

/**
 * 获取过去n天对应时间的 long 值
 *
 * @param n 过去天数
 * @return 当天零点的毫秒值
 */
fun getPastDayStart(n: Int): Long {
    // Calendar is lenient, so DAY_OF_YEAR can go below 1. On the 3rd day of the year with n=5 it
    // becomes -2, which normalizes to the fourth-last day of the previous year. Cleared fields
    // count as 0, so the result is local midnight.
    val ca = Calendar.getInstance()
    val today = ca[Calendar.DAY_OF_YEAR]
    ca[Calendar.HOUR_OF_DAY] = 0
    ca.clear(Calendar.MINUTE)
    ca.clear(Calendar.SECOND)
    ca.clear(Calendar.MILLISECOND)
    ca[Calendar.DAY_OF_YEAR] = today - n
    return ca.timeInMillis
}

/**
 * 获取过去n年对应时间的 long 值
 *
 * @param n 过去年数
 * @return
 */
fun getPastYearStart(n: Int): Long {
    // Gives 00:00 on the first day of the year n years back. n=0 gives the start of the current
    // year.
    val ca = Calendar.getInstance()
    val year = ca[Calendar.YEAR]
    ca.clear(Calendar.MILLISECOND)
    ca.clear(Calendar.SECOND)
    ca.clear(Calendar.MINUTE)
    ca[Calendar.HOUR_OF_DAY] = 0
    ca[Calendar.DAY_OF_YEAR] = 1
    ca[Calendar.YEAR] = year - n
    return ca.timeInMillis
}

/**
 * 获取过去n周对应时间的 long 值
 *
 * @param n 过去周数
 * @return
 */
fun getPastWeekStart(n: Int): Long {
    val ca = Calendar.getInstance()
    // On a Sunday the week number is lowered by one. Then Monday is selected, the time is zeroed
    // and the week is set back by n, so n=0 targets a Monday. How week numbers map to dates
    // follows the default locale's week rules.
    val day_of_week = ca[Calendar.DAY_OF_WEEK]
    var week_of_year = ca[Calendar.WEEK_OF_YEAR]
    if (day_of_week == Calendar.SUNDAY) { //周日应视为上一周的最后一天
        week_of_year = ca[Calendar.WEEK_OF_YEAR] - 1
    } else {
        week_of_year = ca[Calendar.WEEK_OF_YEAR]
    }
    ca[Calendar.DAY_OF_WEEK] = Calendar.MONDAY
    ca[Calendar.HOUR_OF_DAY] = 0
    ca.clear(Calendar.MINUTE)
    ca.clear(Calendar.SECOND)
    ca.clear(Calendar.MILLISECOND)
    ca[Calendar.WEEK_OF_YEAR] = week_of_year - n
    return ca.timeInMillis
}

/**
 * 获取过去n月对应时间的 long 值
 *
 * @param n 过去月数
 * @return
 */
fun getPastMonthStart(n: Int): Long {
    val ca = Calendar.getInstance()
    val month = ca[Calendar.MONTH]
    // The day is set to 1 before the month changes, so a 31st cannot overflow. Without it, going
    // back one month from the 31st of March would ask for February 31 and roll into March.
    ca[Calendar.DATE] = 1
    ca[Calendar.HOUR_OF_DAY] = 0
    ca.clear(Calendar.MINUTE)
    ca.clear(Calendar.SECOND)
    ca.clear(Calendar.MILLISECOND)
    // A negative month rolls back into the previous year: January (0) with n=2 becomes November of
    // last year.
    ca[Calendar.MONTH] = month - n
    return ca.timeInMillis
}

//获取指定年月第一天零点的毫秒值
fun getMonthStart(year: Int, month: Int): Long {
    val ca = Calendar.getInstance()
    ca[Calendar.DATE] = 1
    ca[Calendar.HOUR_OF_DAY] = 0
    ca.clear(Calendar.MINUTE)
    ca.clear(Calendar.SECOND)
    ca.clear(Calendar.MILLISECOND)
    ca[Calendar.YEAR] = year
    // month is Calendar's 0-based value, with 0 for January. Out-of-range values normalize
    // leniently, so 12 becomes January of year+1.
    ca[Calendar.MONTH] = month
    return ca.timeInMillis
}


/**
 * 将字符串转为时间
 *
 * @param strTime
 * @param formatType
 * @return
 */
fun stringToDate(strTime: String, formatType: String): Date? {
    // The constructor is outside the try, so an invalid pattern throws here. parse accepts a
    // leading match and ignores trailing text. Any failure inside the try is printed, and null is
    // returned.
    val formatter = SimpleDateFormat(formatType)
    var date: Date? = null
    try {
        date = formatter.parse(strTime)
    } catch (e: Exception) {
        e.printStackTrace()
    }
    return date
}


/**
 * 字符串时间格式转换
 * 原格式：formatBefore  转换后格式：formatAfter
 */
fun stringToString(strTime: String, formatBefore: String, formatAfter: String): String {
    return try {
        // When the text does not parse, null reaches dateToString, and format throws
        // NullPointerException on it. The catch then turns that into an empty string.
        dateToString(stringToDate(strTime, formatBefore), formatAfter)
    } catch (e: Exception) {
        e.printStackTrace()
        ""
    }
}

@JvmName("stringToStringExt")
fun String.stringToString(formatBefore: String, formatAfter: String): String = stringToString(this, formatBefore, formatAfter)

/**
 * long转换为String
 * @param currentTime
 * @param formatType
 * @return
 */
fun longToString(currentTime: Long, formatType: String): String {
    // The value is formatted, parsed and formatted again with the same pattern. For the patterns
    // used in this file, the second format gives the same text as the first.
    return dateToString(longToDate(currentTime, formatType), formatType)
}

@JvmName("longToStringExt")
fun Long.longToString(formatType: String): String = longToString(this, formatType)

/**
 * date类型转换为String类型
 * formatType格式为yyyy-MM-dd HH:mm:ss//yyyy年MM月dd日 HH时mm分ss秒
 * data Date类型的时间
 * @return
 */
fun dateToString(data: Date?, formatType: String): String {
    // A fresh SimpleDateFormat is created on each call, and it is not thread-safe to share. data
    // must be non-null when format runs, or it throws.
    return SimpleDateFormat(formatType).format(data)
}

/**
 * long转换为刪除空格的字符串
 * @param date
 * @return
 */
fun longToFormed(date: Long): String {
    // Removing the space joins date and time into the shape yyyy-MM-ddHH:mm:ss.
    return longToString(date, "yyyy-MM-dd HH:mm:ss").replace(" ", "")
}

/**
 * long转换为yyyy-MM-dd格式的字符串
 * @param time
 * @return
 */
fun getYearMonth(time: Long): String {
    //单位毫秒
    val datetime = SimpleDateFormat("yyyy-MM-dd").format(time)
    // DateFormat.format(Object) takes the Long as epoch milliseconds and renders it in local time.
    return datetime
}

@JvmName("getYearMonthExt")
fun Long.getYearMonth(): String = getYearMonth(this)

/**
 * long转换为yyyy.MM.dd格式的字符串
 * @param time
 * @return
 */
fun getYearMonth1(time: Long): String {
    //单位毫秒
    val datetime = SimpleDateFormat("yyyy.MM.dd").format(time)
    return datetime
}

/**
 * Date转换为yyyy-MM-dd格式的字符串
 * @param date
 * @return
 */
fun dateFormat(date: Date): String {
    val dateFormat = SimpleDateFormat("yyyy-MM-dd")
    return dateFormat.format(date)
}

@JvmName("dateFormatExt")
fun Date.dateFormat(): String = dateFormat(this)


/**
 * long类型转换为String类型
 * @param date 毫秒值
 * @return
 */
fun longToFormedstr(date: Long): String {
    return longToString(date, "yyyy-MM-dd HH:mm:ss")
}

@JvmName("longToFormedstrExt")
fun Long.longToFormedstr(): String = longToFormedstr(this)

/**
 * long类型转换为String类型
 * @param date 毫秒值
 * @return
 */
fun longToFormedstrs(date: Long): String {
    // The year is omitted, so times in different years with the same month, day and clock time
    // give equal text.
    return longToString(date, "MM-dd HH:mm:ss")
}

@JvmName("longToFormedstrsExt")
fun Long.longToFormedstrs(): String = longToFormedstrs(this)

/**
 * long类型转换为String类型
 * @param date 毫秒值
 * @return
 */
fun longToFormedMHstr(date: Long): String {
    return longToString(date, "MM-dd HH:mm")
}

@JvmName("longToFormedMHstrExt")
fun Long.longToFormedMHstr(): String = longToFormedMHstr(this)

/**
 * long类型转换为String类型
 * @param date 毫秒值
 * @return
 */
fun longToFormedDMHstr(date: Long): String {
    return longToString(date, "yyyy-MM-dd HH:mm")
}

/**
 * long类型转换为String类型
 * @param date 毫秒值
 * @return
 */
fun longToFormedDstr(date: Long): String {
    return longToString(date, "yyyy年MM月dd日")
}

/**
 * long类型转换为String类型
 * @param date 毫秒值
 * @return
 */
fun longToFormedHstr(date: Long): String {
    return longToString(date, "HH:mm")
}

/**
 * 获取两个时间相差时间
 * @param startTime,endTime
 * @return String
 */
fun getTimeDiff(startTime: Long, endTime: Long): String {
    // Integer division splits the difference into whole days, the remaining hours and the
    // remaining minutes, and seconds are dropped. For 90,061,000 ms: day=1, h=25 so hour=1, m=1501
    // so minute=1501-1440-60=1. If start is after end, every part is negative.
    val temp = endTime - startTime //算出两次时间差
    val day = temp / (24 * 3600 * 1000) //求出天数
    val h = temp / (3600 * 1000)
    val hour = h - day * 24
    val m = temp / 60000
    val minute = m - day * 24 * 60 - hour * 60
    // Leading zero units are skipped: days, hours and minutes when day is set, hours and minutes
    // when only hour is set, otherwise minutes alone, which may be 0. Every form starts with the
    // to_store_total text.
    return if (day != 0L) {
        findStrByResId(R.string.to_store_total) + day.toString() + findStrByResId(R.string.date_day) + hour + findStrByResId(R.string.date_hour) + minute.toString() + findStrByResId(R.string.date_minute)
    } else if (hour != 0L) {
        findStrByResId(R.string.to_store_total) + hour.toString() + findStrByResId(R.string.date_hour) + minute.toString() + findStrByResId(R.string.date_minute)
    } else {
        findStrByResId(R.string.to_store_total) + minute.toString() + findStrByResId(R.string.date_minute)
    }
}

/**
 * 获取两个时间相差时间
 * @param startTime,endTime
 * @return String
 */
fun calculateTimeDiff(startTime: Long, endTime: Long): String {
    val temp = endTime - startTime //算出两次时间差
    // Equal times give an empty string. Any other result whose minute part is below 1 reaches the
    // "<1" branch, including negative differences, for example -2 minutes.
    if (temp == 0L) {
        return ""
    }
    val day = temp / (24 * 3600 * 1000) //求出天数
    val h = temp / (3600 * 1000)
    val hour = h - day * 24
    val m = temp / 60000
    val minute = m - day * 24 * 60 - hour * 60
    return if (day != 0L) {
        day.toString() + findStrByResId(R.string.date_day) + hour.toString() + findStrByResId(R.string.date_hour) + minute.toString() + findStrByResId(R.string.date_minute)
    } else if (hour != 0L) {
        hour.toString() + findStrByResId(R.string.date_hour) + minute.toString() + findStrByResId(R.string.date_minute)
    } else if (minute >= 1) {
        minute.toString() + findStrByResId(R.string.date_minute)
    } else {
        "<1" + findStrByResId(R.string.date_minute)
    }
}

/**
 * 获取时间
 * @param dateLong long类型的时间
 * @return  String
 */
fun getDateStr(dateLong: Long): String {
    // Any value under 60,000 ms, including negatives, gives the "<1" label. Past that, only
    // non-zero units are appended: 3,660,000 ms gives 1 hour 1 minute, and exactly one day gives
    // just the day part.
    if (dateLong < 60000) {
        return "<1" + findStrByResId(R.string.date_minute)
    }
    val day = dateLong / (24 * 3600 * 1000) //求出天数
    val h = dateLong / (3600 * 1000)
    val hour = h - day * 24
    val m = dateLong / 60000
    val minute = m - day * 24 * 60 - hour * 60
    val sb = StringBuffer()
    if (day != 0L) {
        sb.append("" + day.toString() + findStrByResId(R.string.date_day))
    }
    if (hour != 0L) {
        sb.append(hour.toString() + findStrByResId(R.string.date_hour))
    }
    if (minute != 0L) {
        sb.append(minute.toString() + findStrByResId(R.string.date_minute))
    }
    return sb.toString()
}

@JvmName("getDateStrExt")
fun Long.getDateStr(): String = getDateStr(this)

/**
 *
 * @param time  时间
 * @return long
 */
fun changetime(time: String): Long? {
    // Uses a fixed pattern. It returns null when parsing fails, where stringToLong returns 0.
    val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
    var date: Date? = null
    try {
        date = sdf.parse(time)
    } catch (e: ParseException) {
        e.printStackTrace()
    }
    return date?.time
}

/**
 * Map集合 根据key获取value
 * @param map
 * @param key
 * @return
 */
fun getKeyByValue(map: Map<String, String>, key: String): String? {
    // Scans every entry for a key equal to key. If none matches, the result is the empty string.
    var value: String? = ""
    for (entry in map.entries) {
        if (key == entry.key) {
            value = entry.value
        }
    }
    return value
}

@JvmName("getKeyByValueExt")
fun Map<String, String>.getKeyByValue(key: String): String? = getKeyByValue(this, key)


/**
 * strings集合 根据key获取value
 * @param map
 * @param key
 * @return
 */
fun getKeyListByValue(map: Map<String, String>, key: ArrayList<String>): String? {
    // Values are collected in the order of the requested keys, missing keys are skipped, and
    // repeated keys repeat their value. With map {a=1, b=2} and keys [b, x, a] the result is
    // "2,1", and no matches give "".
    val wayList = ArrayList<String>()
    for (aKey in key) {
        for (entry in map.entries) {
            if (entry.key == aKey) {
                wayList.add(entry.value)
            }
        }
    }

    val sb = StringBuffer()
    for (i in wayList.indices) {
        if (i == 0) {
            sb.append(wayList[0])
        } else if (i == wayList.size - 1) {
            sb.append(",")
            sb.append(wayList[i])
        } else {
            sb.append(",")
            sb.append(wayList[i])
        }
    }
    return sb.toString()
}

@JvmName("getKeyListByValueExt")
fun Map<String, String>.getKeyListByValue(key: ArrayList<String>): String? = getKeyListByValue(this, key)

/**
 * 用来去除字符串后面的零和.
 * 2.0500去除00为 2.05
 * 3.00 去除.00为 3
 * */
fun rvZeroAndDot(s: String): String? {
    var s = s
    if (s.isEmpty()) {
        return null
    }
    // Trimming happens only when a dot appears after the first character. "10.0" becomes "10",
    // "100" keeps its zeros because it has no dot, and ".50" is returned unchanged.
    if (s.indexOf(".") > 0) {
        s = s.replace("0+?$".toRegex(), "")//去掉多余的0
        s = s.replace("[.]$".toRegex(), "")//如最后一位是.则去掉
    }
    return s
}

@JvmName("rvZeroAndDotExt")
fun String.rvZeroAndDot(): String? = rvZeroAndDot(this)

/**
 * 判断是否在同一天
 *
 * @param cal
 * @return
 */
fun sameDate(cal: Calendar, selectedDate: Calendar): Boolean {
    // Compares year, month and day-of-month as seen in each Calendar's own time zone.
    return (cal[Calendar.MONTH] == selectedDate[Calendar.MONTH]
            && cal[Calendar.YEAR] == selectedDate[Calendar.YEAR]
            && cal[Calendar.DATE] == selectedDate[Calendar.DATE])
}


/**
 * 判断是否在同一天
 *
 * @param cal
 * @return
 */
fun sameDate(firstDateLong: Long, secondDateLong: Long): Boolean {
    // Both instants are read in the default time zone before comparing.
    val calendar1 = Calendar.getInstance()
    calendar1.timeInMillis = firstDateLong
    val calendar2 = Calendar.getInstance()
    calendar2.timeInMillis = secondDateLong
    return sameDate(calendar1, calendar2)
}


/**
 * 获得星期几
 * @return
 */
fun getWeek(): String {
    // Reads today's day of week from the default calendar and maps it to a fixed Chinese short
    // name.
    return when (Calendar.getInstance()[Calendar.DAY_OF_WEEK]) {
        Calendar.SUNDAY -> "周日"
        Calendar.MONDAY -> "周一"
        Calendar.TUESDAY -> "周二"
        Calendar.WEDNESDAY -> "周三"
        Calendar.THURSDAY -> "周四"
        Calendar.FRIDAY -> "周五"
        Calendar.SATURDAY -> "周六"
        else -> ""
    }
}


//获取前n天的当前时间
fun getSameTimeDaysAgo(currentTime: Long = System.currentTimeMillis(), daysAgo: Int): Long {
    // daysAgo is added, not subtracted, so a negative value moves back. add keeps the local clock
    // time across DST changes. Because currentTime has a default and comes first, callers who omit
    // it must pass daysAgo by name.
    val calendar = Calendar.getInstance()

    calendar.timeInMillis = currentTime
    calendar.add(Calendar.DAY_OF_YEAR, daysAgo)

    return calendar.timeInMillis
}

/**
 * The helpers above as DateUtil.xxx for the statistics screens, plus their date labels and the
 * previous-period arithmetic.
 */
object DateUtil {
    /**
     * Goes through longToString, so it formats, re-parses and formats again like the top-level
     * helpers.
     */
    fun formatYMD(time: Long): String = com.norbetro.online.util.longToString(time, "yyyy-MM-dd")

    fun formatYM(time: Long): String = com.norbetro.online.util.longToString(time, "yyyy-MM")

    /** Duration in ms as days/hours/minutes, e.g. 1天2小时3分钟; under a minute as <1分钟. */
    fun getDateStr(dateLong: Long): String = com.norbetro.online.util.getDateStr(dateLong)

    /** Duration in ms with every unit from days down to minutes, zeros included. */
    fun getFullDateStr(dateLong: Long): String {
        // Splits the duration the same way as getTimeDiff but never drops a unit. 3,660,000 ms
        // gives 0 days 1 hour 1 minute.
        val day = dateLong / (24 * 3600 * 1000)
        val hour = dateLong / (3600 * 1000) - day * 24
        val minute = dateLong / 60000 - day * 24 * 60 - hour * 60
        return day.toString() + findStrByResId(R.string.date_day) + hour + findStrByResId(R.string.date_hour) +
                minute + findStrByResId(R.string.date_minute)
    }

    fun dateBeforeDays(time: Long, days: Int): Long {
        val cal = Calendar.getInstance()
        cal.timeInMillis = time
        // Subtracts in the local calendar, keeping the clock time. A negative days value moves
        // forward.
        cal.add(Calendar.DAY_OF_YEAR, -days)
        return cal.timeInMillis
    }

    fun dateBeforeMonths(time: Long, months: Int): Long {
        val cal = Calendar.getInstance()
        cal.timeInMillis = time
        // Calendar.add pins the day to the target month's length, so going back one month from the
        // 31st into a 30-day month gives the 30th.
        cal.add(Calendar.MONTH, -months)
        return cal.timeInMillis
    }

    /** The date choices of the statistics filters: last 7 days, last 30 days, custom range. */
    fun getDateList(context: Context): ArrayList<String> = arrayListOf(
        context.getString(R.string.last_seven_day),
        context.getString(R.string.str_last_30d),
        context.getString(R.string.custom_xml)
    )
}
