/*
 * Static date helpers built on java.util.Calendar, working in the default time zone and locale.
 * getLeftMiddleRight builds the previous, current and next Monday-to-Sunday weeks through
 * getWeekNew, and records each day as a DayModel holding its day of month and millisecond time.
 * The other methods clamp, shift and compare timestamps by calendar day, or map a day of week to
 * an index or a localized label. Every call makes its own Calendar, so no state is shared. Several
 * methods rely on Calendar's lenient mode to carry an out-of-range day of year into the
 * neighbouring year.
 */
package com.norbetro.online.widget.lerrycalendar;

import com.norbetro.online.R;
import com.norbetro.online.data.ResManager;
import com.norbetro.online.util.DateUtils;
import com.norbetro.online.util.WigetUtilsKt;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CalendarTool {
    /**
     * 将时间转换成日期显示
     * @param timeMill 毫秒日期
     * @return 前一周、当周、后一周的数据
     */
    public static List<List<DayModel>> getLeftMiddleRight(long timeMill) {
        List<List<DayModel>> res = new ArrayList<>();
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timeMill);
        int year = calendar.get(Calendar.YEAR);
        int dayOfYear = calendar.get(Calendar.DAY_OF_YEAR);
        List<Integer> weekList = new ArrayList<>();
        // These offsets can fall outside the year. Day 3 minus 7 is -4, which lenient
        // normalization turns into a late-December date of the previous year.
        weekList.add(dayOfYear - 7);
        weekList.add(dayOfYear);
        weekList.add(dayOfYear + 7);
        for (int i = 0; i < weekList.size(); i++) {
            // The year is set again on each pass because the previous set may have carried the
            // calendar into another year.
            calendar.set(Calendar.YEAR, year);
            calendar.set(Calendar.DAY_OF_YEAR, weekList.get(i));
            res.add(getWeekNew(calendar.getTimeInMillis()));
        }
        return res;
    }

    /**
     * 获取一年开始的时间
     * @param year  需要查询的年份
     * @return  返回毫秒数
     */
    public static Long getCurrYearFirst(int year) {
        Calendar calendar = Calendar.getInstance();
        // clear() wipes every field, so only the year remains set and the result is 00:00:00.000
        // on January 1 in local time.
        calendar.clear();
        calendar.set(Calendar.YEAR, year);
        return calendar.getTimeInMillis();
    }

    /**
     * 获取一年最后的时间
     * @param year  需要查询的年份
     * @return  返回毫秒数
     */
    public static Long getCurrYearLast(int year) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(Calendar.YEAR, year);
        // Rolling back one day from January 1 wraps to the year's last day, 365 or 366, without
        // changing the year. The result is midnight at the start of December 31, not the end of
        // that day.
        calendar.roll(Calendar.DAY_OF_YEAR, -1);
        return calendar.getTimeInMillis();
    }

    /**
     * 获取某天所在周的周一到周日天集合
     * @param timeMills 传入的日期
     * @return 返回周集合
     */
    public static List<DayModel> getWeekNew(long timeMills) {
        List<DayModel> res = new ArrayList<>();
        Calendar calendar = Calendar.getInstance();
        // With Monday as the first day of the week, setting DAY_OF_WEEK to Monday moves a Sunday
        // back six days, not forward one, so the seven days form the week that contains the input.
        calendar.setFirstDayOfWeek(Calendar.MONDAY);
        calendar.setTimeInMillis(timeMills);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.clear(Calendar.HOUR);
        calendar.clear(Calendar.MINUTE);
        calendar.clear(Calendar.SECOND);
        //把日期设置为周一(系统一周是周日到周六，周一的值为2)
        calendar.set(Calendar.DAY_OF_WEEK, 2);
        for (int i = 0; i < 7; i++) {
            final DayModel dayModel = new DayModel();
            dayModel.dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
            dayModel.dateLong = calendar.getTimeInMillis();
            res.add(dayModel);
            // add carries across month and year ends. A week starting on Monday December 29
            // continues into January 1 to 4 of the next year.
            calendar.add(Calendar.DAY_OF_YEAR, 1);
        }
        return res;
    }


    /**
     * 获取某天所在周的周一到周日天集合
     * @param timeMills 传入的日期
     * @return 返回周集合
     */
    public static List<DayModel> getWeek(long timeMills) {
        List<DayModel> res = new ArrayList<>();
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timeMills);
        int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
        int week = calendar.get(Calendar.WEEK_OF_YEAR);
        // DAY_OF_WEEK 1 is Sunday, and the input is moved back one week before the
        // Monday-to-Saturday sets.
        if (dayOfWeek == 1) {
            calendar.add(Calendar.WEEK_OF_YEAR, -1);
        }
        // 读取字段以让日历重新计算
        calendar.get(Calendar.WEEK_OF_YEAR);
        // Values 2 to 7 set Monday to Saturday within the current week. When i is 8, the week
        // number is advanced first and Sunday (1) is set, so the seventh entry follows Saturday.
        for (int i = 2; i <= 8; i++) {
            final DayModel dayModel = new DayModel();
            if (i - 7 == 1) {
                calendar.set(Calendar.WEEK_OF_YEAR, calendar.get(Calendar.WEEK_OF_YEAR) + 1);
                calendar.get(Calendar.WEEK_OF_YEAR);
                calendar.set(Calendar.DAY_OF_WEEK, 1);
            } else {
                calendar.set(Calendar.DAY_OF_WEEK, i);
            }
            dayModel.dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
            dayModel.dateLong = calendar.getTimeInMillis();
            res.add(dayModel);
        }
        return res;
    }

    /**
     * 是否是同一天
     * @param dateTimeMillis1   第一个日期
     * @param dateTimeMillis2   第二个日期
     * @return true 是同一天
     */
    public static boolean isOneDay(long dateTimeMillis1, long dateTimeMillis2) {
        final Calendar calendar1 = Calendar.getInstance();
        calendar1.setTimeInMillis(dateTimeMillis1);
        final Calendar calendar2 = Calendar.getInstance();
        calendar2.setTimeInMillis(dateTimeMillis2);
        // Both stamps are compared by year and day of year in the default time zone, so times such
        // as 00:01 and 23:59 on the same local date count as one day.
        return calendar1.get(Calendar.YEAR) == calendar2.get(Calendar.YEAR)
                && calendar1.get(Calendar.DAY_OF_YEAR) == calendar2.get(Calendar.DAY_OF_YEAR);
    }

    /**
     * 获取当前时间是哪一年
     * @param time  需要查询的时间
     * @return  返回年份
     */
    public static int getYear(Long time) {
        Calendar clicked = Calendar.getInstance();
        clicked.setTimeInMillis(time);
        return clicked.get(Calendar.YEAR);
    }

    /**
     * 获取当前日期是一年的第几周
     * @param time  需要查询的时间
     * @return  返回是一年的第几周
     */
    public static int getWeekOfYear(Long time) {
        Calendar clicked = Calendar.getInstance();
        clicked.setTimeInMillis(time);
        // Week 1 is the first week holding at least four days of the new year, so early January
        // dates can report the last week of the previous year.
        clicked.setMinimalDaysInFirstWeek(4);
        return clicked.get(Calendar.WEEK_OF_YEAR);
    }

    /**
     * 获取当前日期是一年的第几月
     * @param time  需要查询的时间
     * @return  返回是一年的第几月
     */
    public static int getMonthOfYear(Long time) {
        Calendar clicked = Calendar.getInstance();
        clicked.setTimeInMillis(time);
        // Calendar months are zero-based, so January returns 0 and December returns 11.
        return clicked.get(Calendar.MONTH);
    }

    /**
     * 是否未到某一天
     * @param today 自定义的日期
     * @param willToday 将要到哪一天(自定义日期+1)
     * @return true无法到达该日期，false可以到达该日期
     */
    public static boolean unReachDay(long today, long willToday) {
        final Calendar todayCal = Calendar.getInstance();
        todayCal.setTimeInMillis(today);
        final Calendar willTodayCal = Calendar.getInstance();
        willTodayCal.setTimeInMillis(willToday);
        // Only the calendar date is compared, never the time. The same day returns false; March 6
        // against March 5 returns true; any date in a later year than willToday returns true.
        if (todayCal.get(Calendar.YEAR) == willTodayCal.get(Calendar.YEAR)) {
            return todayCal.get(Calendar.DAY_OF_YEAR) > willTodayCal.get(Calendar.DAY_OF_YEAR);
        }
        return todayCal.get(Calendar.YEAR) > willTodayCal.get(Calendar.YEAR);
    }


    /**
     * 判断日期在一年中的天数是否超过对比日期，若超过则将日期设为其前一天的最后一秒(用于日历)
     * @param reset     需要比较的日期
     * @param now       对比日期，一般为当前时间
     * @return  返回校准后的日期
     */
    public static long checkMaxAndReset(long reset, long now) {
        Calendar tempCalendar = Calendar.getInstance();
        tempCalendar.setTimeInMillis(now);
        int day_of_year = tempCalendar.get(Calendar.DAY_OF_YEAR);

        Calendar tempCalendar2 = Calendar.getInstance();
        tempCalendar2.setTimeInMillis(reset);
        int day_of_year2 = tempCalendar2.get(Calendar.DAY_OF_YEAR);
        //选择的日期超出对比日期
        if (tempCalendar2.get(Calendar.YEAR) > tempCalendar.get(Calendar.YEAR)
                || (tempCalendar2.get(Calendar.YEAR) == tempCalendar.get(Calendar.YEAR) && day_of_year2 > day_of_year)) {
            tempCalendar2.set(Calendar.HOUR_OF_DAY, 0);
            tempCalendar2.set(Calendar.MINUTE, 0);
            tempCalendar2.set(Calendar.SECOND, -1);
        }
        return tempCalendar2.getTimeInMillis();
    }

    /**
     * 获取指定日期的后一天
     * @param timeMill 毫秒值
     * @return 第二天的毫秒值
     */
    public static long getSecondDay(long timeMill) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timeMill);
        int dayOfYear = calendar.get(Calendar.DAY_OF_YEAR);
        // Lenient mode carries the overflow into the next year: day 365 plus 1 in a non-leap year
        // becomes January 1. The time of day is kept.
        dayOfYear = dayOfYear + 1;
        calendar.set(Calendar.DAY_OF_YEAR, dayOfYear);
        return calendar.getTimeInMillis();
    }

    /**
     * 获取指定时分秒占一天的比例
     * @param timeMill 毫秒值
     * @return 比例(乘上24*60等于步长)
     */
    public static float getPercentOfDay(long timeMill) {
        float res = 0;
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timeMill);
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);
        int second = calendar.get(Calendar.SECOND);
        // Milliseconds are not counted. For example, 06:00:00 gives 21600 / 86400 = 0.25, and
        // 18:30:00 gives 0.7708.
        res = (float) (hour * 60 * 60 + minute * 60 + second) / (float) (24 * 60 * 60);
        return res;
    }

    /**
     * 获取指定毫秒的一天开始时间
     * @param timeMill  毫秒值
     * @return 指定毫秒一天开始时间
     */
    public static long getStartOfday(long timeMill) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timeMill);
        // Hour, minute and second are zeroed on the input's local date.
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        return calendar.getTimeInMillis();
    }

    /**
     * 获取指定毫秒的一天开始时间，再偏移指定的天数和小时数
     * @param timeMill  毫秒值
     * @param preDay    偏移天数
     * @param nextHour  偏移小时数
     * @return 偏移后的时间
     */
    public static long getStartOfday(long timeMill, int preDay, int nextHour) {
        final Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(timeMill);
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        // The day shift is applied before the hour shift. preDay -1 with nextHour 8 on any time of
        // March 5 gives 08:00 on March 4.
        cal.add(Calendar.DAY_OF_YEAR, preDay);
        cal.add(Calendar.HOUR_OF_DAY, nextHour);
        return cal.getTimeInMillis();
    }

    /**
     * 获取指定毫秒偏移若干天后那一天的23:59
     * @param timeMill  毫秒值
     * @param nextDay   偏移天数
     * @return 偏移后那一天的23:59
     */
    public static long getEndOfDay(long timeMill, int nextDay) {
        final Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(timeMill);
        final int dayOfYear = cal.get(Calendar.DAY_OF_YEAR);
        // An overflowing day of year carries into the next year in lenient mode, as in
        // getSecondDay.
        cal.set(Calendar.DAY_OF_YEAR, dayOfYear + nextDay);
        cal.set(Calendar.HOUR_OF_DAY, 23);
        cal.set(Calendar.MINUTE, 59);
        return cal.getTimeInMillis();
    }

    /**
     * 通过时间获取星期的index（index:0-周一 index:1-周二...）
     * @param time 时间
     * @return 时间所在的星期
     */
    public static int getWeekDayInt(String time, String JAVA_DATE_FORMAT) {
        // A parse failure leaves times at 0, so the epoch instant's weekday is used instead of an
        // exception being thrown.
        long times = 0;
        try{
            times = DateUtils.stringToLong(time,JAVA_DATE_FORMAT);
        }catch (Exception ignored){
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(times);
        Map<Integer, Integer> map = new HashMap<>();
        // These keys are Calendar DAY_OF_WEEK values, where Sunday is 1. Monday maps to 0 and
        // Sunday to 6; for example, a Wednesday (4) returns 2.
        map.put(2, 0);
        map.put(3, 1);
        map.put(4, 2);
        map.put(5, 3);
        map.put(6, 4);
        map.put(7, 5);
        map.put(1, 6);
        return map.get(calendar.get(Calendar.DAY_OF_WEEK));
    }

    /**
     * 通过时间获取星期(周一，周二)
     * @param timeMill  毫秒值
     * @return 周几
     */
    public static String getWeekDay(long timeMill) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timeMill);
        // The map is rebuilt on each call, so the labels reflect the string resources as resolved
        // at call time.
        Map<Integer, String> map = new HashMap<>();
        map.put(1, WigetUtilsKt.findStrByResId(R.string.date_sunday));
        map.put(2, WigetUtilsKt.findStrByResId(R.string.date_monday));
        map.put(3, WigetUtilsKt.findStrByResId(R.string.date_tuesday));
        map.put(4, WigetUtilsKt.findStrByResId(R.string.date_wednesday));
        map.put(5, WigetUtilsKt.findStrByResId(R.string.date_thursday));
        map.put(6, WigetUtilsKt.findStrByResId(R.string.date_friday));
        map.put(7, WigetUtilsKt.findStrByResId(R.string.date_saturday));
        return map.get(calendar.get(Calendar.DAY_OF_WEEK));
    }

    /**
     * 通过时间获取星期(周一，周二)
     * @param timeMill  时间
     * @return 周几
     */
    public static String getWeekDayByDate(String timeMill, String JAVA_DATE_FORMAT) {
        String res = "";
        long time = 0L;
        try {
            time = DateUtils.stringToLong(timeMill,JAVA_DATE_FORMAT);
        } catch (Exception ignored) {
            // A parse failure returns the empty string, not an epoch-based weekday as
            // getWeekDayInt does.
            return res;
        }

        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        HashMap<Integer, String> map = getWeekDayMap();
        res = map.get(calendar.get(Calendar.DAY_OF_WEEK));
        return res;
    }

    /**
     * Keys are Calendar DAY_OF_WEEK values from 1 (Sunday) to 7 (Saturday); each value is what
     * ResManager returns for the Chinese weekday text used as the key.
     */
    public static HashMap<Integer, String> getWeekDayMap() {
        HashMap<Integer, String> map = new HashMap<>();
        map.put(1, ResManager.INSTANCE.getCurrentStr("周日"));
        map.put(2, ResManager.INSTANCE.getCurrentStr("周一"));
        map.put(3, ResManager.INSTANCE.getCurrentStr("周二"));
        map.put(4, ResManager.INSTANCE.getCurrentStr("周三"));
        map.put(5, ResManager.INSTANCE.getCurrentStr("周四"));
        map.put(6, ResManager.INSTANCE.getCurrentStr("周五"));
        map.put(7, ResManager.INSTANCE.getCurrentStr("周六"));
        return map;
    }

    /**
     * 根据周岁估算出生日期（精确到年份）
     * @param ageYears 周岁
     * @return 根据周岁估算的出生日期
     */
    public static Long caculateBirthdayFromAge(int ageYears) {
        Long res = 0L;
        Calendar calendar = Calendar.getInstance();
        // Month and day are set to January 1 before the year is lowered, so the year change never
        // meets an invalid date. For age 30 the result is January 1 thirty years before the
        // current year.
        calendar.set(Calendar.MONTH, 0);
        calendar.set(Calendar.DATE, 1);
        calendar.clear(Calendar.HOUR);
        calendar.set(Calendar.YEAR, calendar.get(Calendar.YEAR) - ageYears);
        res = calendar.getTimeInMillis();
        return res;
    }
}
