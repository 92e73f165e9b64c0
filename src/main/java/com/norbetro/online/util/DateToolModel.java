package com.norbetro.online.util;

import com.norbetro.online.util.date.DateFormatUtil;
import com.norbetro.online.util.date.IDateFormatter;

import java.io.Serializable;
import java.util.Calendar;

/**
 * 日期区间: a time range for the statistics queries. startDateLong is the first millisecond of the
 * range and endDateLong the midnight right after its last day (exclusive), so getSamedayEndlLongDate()
 * is the last millisecond of that last day. The static builders make ranges counted back from
 * today; setTitle/setDateTag/setTimeType return the model so they can be chained. Serializable,
 * because screens deep-clone and pass it in intents.
 */
public class DateToolModel implements Serializable {

    /** dateType values, as IDateFormatter reads them: 1 day, 2 week, 3 month, 4 quarter, 5 year. */
    public static final int TYPE_RANGE = 0;
    public static final int TYPE_DAY = 1;
    public static final int TYPE_WEEK = 2;
    public static final int TYPE_MONTH = 3;
    public static final int TYPE_QUARTER = 4;
    public static final int TYPE_YEAR = 5;

    private long startDateLong;
    private long endDateLong;
    private int dateType = TYPE_RANGE;
    private int dateTag = -1;
    //时间维度: HOUR, DAY, WEEK, MONTH
    private String timeType = "DAY";
    //显示名称
    private String describ = "";

    public DateToolModel() {
    }

    private DateToolModel(long start, long end, int dateType, String timeType) {
        this.startDateLong = start;
        this.endDateLong = end;
        this.dateType = dateType;
        this.timeType = timeType;
    }

    /** 过去第n天 (0 = today) as one whole day. */
    public static DateToolModel getDay(int n) {
        return new DateToolModel(DateUtilKt.getPastDayStart(n), DateUtilKt.getPastDayStart(n - 1), TYPE_DAY, "HOUR");
    }

    /** 近n天: the n days that end with today (n = 0 gives the empty range at the end of today). */
    public static DateToolModel getPastDay(int n) {
        return getAssignPastDay(n, 0);
    }

    /** n days that end offset days before today: (7, 1) is the seven days up to yesterday. */
    public static DateToolModel getAssignPastDay(int n, int offset) {
        return new DateToolModel(DateUtilKt.getPastDayStart(n - 1 + offset), DateUtilKt.getPastDayStart(offset - 1), TYPE_RANGE, "DAY");
    }

    /** The calendar week (Monday first) n weeks back; 0 is this week. */
    public static DateToolModel getPastWeek(int n) {
        Calendar end = Calendar.getInstance();
        end.setTimeInMillis(DateUtilKt.getPastWeekStart(n));
        end.add(Calendar.DAY_OF_YEAR, 7);
        return new DateToolModel(DateUtilKt.getPastWeekStart(n), end.getTimeInMillis(), TYPE_WEEK, "DAY");
    }

    public static DateToolModel getPastWeekNew(int n) {
        return getPastWeek(n);
    }

    public static DateToolModel getThisWeek() {
        return getPastWeek(0);
    }

    public static DateToolModel getlastWeek() {
        return getPastWeek(1);
    }

    /** The calendar month n months back; 0 is this month. */
    public static DateToolModel getPastMonth(int n) {
        return new DateToolModel(DateUtilKt.getPastMonthStart(n), DateUtilKt.getPastMonthStart(n - 1), TYPE_MONTH, "DAY");
    }

    /** 指定年月, month 0-based as in Calendar. */
    public static DateToolModel getMonth(int year, int month) {
        Calendar end = Calendar.getInstance();
        end.setTimeInMillis(DateUtilKt.getMonthStart(year, month));
        end.add(Calendar.MONTH, 1);
        return new DateToolModel(DateUtilKt.getMonthStart(year, month), end.getTimeInMillis(), TYPE_MONTH, "DAY");
    }

    /** 近一季度: this month and the two before it. */
    public static DateToolModel getQuarterMonth() {
        return new DateToolModel(DateUtilKt.getPastMonthStart(2), DateUtilKt.getPastMonthStart(-1), TYPE_QUARTER, "MONTH");
    }

    /** The calendar year n years back; 0 is this year. */
    public static DateToolModel getPastYear(int n) {
        return new DateToolModel(DateUtilKt.getPastYearStart(n), DateUtilKt.getPastYearStart(n - 1), TYPE_YEAR, "MONTH");
    }

    public static DateToolModel getThisYear() {
        return getPastYear(0);
    }

    /**
     * 上一周期: the range of the same length that ends where [start, samedayEnd] begins, where
     * samedayEnd is the last millisecond of the current range.
     */
    public static DateToolModel getLastTermDate(long start, long samedayEnd) {
        long length = samedayEnd + 1 - start;
        return new DateToolModel(start - length, start, TYPE_RANGE, "DAY");
    }

    public long getStartDateLong() {
        return startDateLong;
    }

    public void setStartDateLong(long startDateLong) {
        this.startDateLong = startDateLong;
    }

    public long getEndDateLong() {
        return endDateLong;
    }

    public void setEndDateLong(long endDateLong) {
        this.endDateLong = endDateLong;
    }

    /** 当天结束: the last millisecond of the range's last day. */
    public long getSamedayEndlLongDate() {
        return endDateLong - 1;
    }

    public int getDateType() {
        return dateType;
    }

    public int getDateTag() {
        return dateTag;
    }

    public DateToolModel setDateTag(int dateTag) {
        this.dateTag = dateTag;
        return this;
    }

    public String getTimeType() {
        return timeType;
    }

    public DateToolModel setTimeType(String timeType) {
        this.timeType = timeType;
        return this;
    }

    public String getDescrib() {
        return describ;
    }

    public void setDescrib(String describ) {
        this.describ = describ;
    }

    public DateToolModel setTitle(String title) {
        this.describ = title;
        return this;
    }

    public String getFormatedData(IDateFormatter formatter) {
        return new DateFormatUtil(formatter).formatDate(this);
    }
}
