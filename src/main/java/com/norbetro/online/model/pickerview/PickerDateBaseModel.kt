/*
 * Describes a picked statistics date range as start and end millisecond timestamps, with a time
 * dimension and display text, and gives the picker row text through IPickerViewData. The companion
 * builds ready models for today, yesterday, this month, this week and one week back, filling the
 * bounds from DateToolModel or Calendar. Subclasses override getDateShow, getDateHuan, getDateTong
 * and getLastWeekThisDay, whose base versions return an empty string or the model itself. The
 * property-style accessors carry JvmName so their JVM getters don't clash with the same-named
 * functions.
 */
package com.norbetro.online.model.pickerview

import android.content.Context
import android.text.TextUtils
import com.bigkoo.pickerview.model.IPickerViewData
import com.norbetro.online.R
import com.norbetro.online.app.MyApp
import com.norbetro.online.data.ResEnum
import com.norbetro.online.data.ResManager
import com.norbetro.online.util.DateToolModel
import com.norbetro.online.util.DateUtils
import com.norbetro.online.util.multilanguage.MultiLanguageManager
import java.io.Serializable
import java.util.Calendar

/**
 *模块: 统计中的日期时间选择框,返回的统一数据格式
 */
abstract class PickerDateBaseModel: IPickerViewData, Serializable {
    /**
     * Serializable so that a callback kept in dateShowLis leaves the Serializable model
     * serializable.
     */
    interface DateShowCbk: Serializable{
        fun getDateStr(db: PickerDateBaseModel): String
    }

    //用于判断PickerDateBaseModel对象是由哪个类产生的
    var dateMode: Int = -1

    //开始日期时间戳
    var startDateLong = 0L
    //结束日期时间戳
    var endDateLong = 0L

    /**
     * 设置属性值:dateMode
     */
    fun setPickerDateMode(mode: Int) {
        dateMode = mode
    }
    /**
     * 获取属性值: dateMode
     */
    fun getMode(): Int{
        return dateMode
    }

    /**
     * TextUtils.isEmpty is true for null, so tp!! is reached only with a value; otherwise timeType
     * is used. Any key outside HOUR, DAY, WEEK and MONTH falls back to str_average, e.g. tp null
     * with timeType DAY gives str_avg_of_day, tp YEAR gives str_average.
     */
    fun getAverageDescribeByTimeType(tp: String? = null) : String {
        val timeStr = if (TextUtils.isEmpty(tp)) timeType else tp!!
        val timeTpAverageMap = hashMapOf(
            Pair("HOUR", R.string.str_avg_of_hour),
            Pair("DAY", R.string.str_avg_of_day),
            Pair("WEEK", R.string.str_avg_of_week),
            Pair("MONTH", R.string.str_avg_of_month),
        )
        return MyApp.mContext.getString(timeTpAverageMap[timeStr] ?: R.string.str_average)
    }

    /**
     * One day in milliseconds, 86,400,000, which fits in Int; sums and products with Long values
     * are computed as Long.
     */
    val DAY_OFFSET = 24 * 3600 * 1000

    //默认年份
    var year = 1970
    //默认月份
    var month = Calendar.JANUARY
    //默认季节
    var quarter = 0
    //当前是月的第几天
    var dayOfMonth = 1
    //当前是年的第几周
    var weekOfYear = 1
    //时间类型:HOUR:小时维度、DAY:日维度、WEEK:周维度、MONTH:月维度
    var timeType = "HOUR"
    //自定义时间段显示字符串
    var customiseDateStr = ""
    //将时间段显示字符串的实现接口放出来自定义机制
    protected var dateShowLis: DateShowCbk?= null



    companion object {

        /**
         * Computed on every read, so each access builds a new model from the current clock;
         * JvmName keeps these getters from clashing with getToday and getYesterday on the JVM.
         */
        @get:JvmName("todayOf") val today get() = getToday()
        @get:JvmName("yesterdayOf") val yesterday get() = getYesterday()

        /**
         * 获取日期时间选择框中的今天
         */
        fun getToday(): PickerDateDayModel {
            val dateModel = PickerDateDayModel()
            val dateToolModel = DateToolModel.getDay(0)
            dateModel.startDateLong = dateToolModel.startDateLong
            dateModel.endDateLong = dateToolModel.getSamedayEndlLongDate()
            return dateModel
        }

        /**
         * 获取日期时间选择框中的昨天
         */
        fun getYesterday(): PickerDateDayModel {
            val dateModel = PickerDateDayModel()
            val dateToolModel = DateToolModel.getDay(1)
            dateModel.startDateLong = dateToolModel.startDateLong
            dateModel.endDateLong = dateToolModel.getSamedayEndlLongDate()
            return dateModel
        }

        /**
         * 获取日期时间选择框中"本月"整月数据
         */
        fun getThisMonth(ctx: Context): PickerDateBaseModel {
            val dateModel = PickerDateMonthModel()
            val dateToolModel = DateToolModel.getPastMonth(0)
            dateModel.startDateLong= dateToolModel.startDateLong
            dateModel.endDateLong = dateToolModel.getSamedayEndlLongDate()
            // English uses a fixed year/month pattern, other languages the year-month format held
            // by ResManager, and the text is stored as the custom display string.
            val dstr = if (MultiLanguageManager.isEnglish(ctx)) {
                DateUtils.longToStringNew(dateToolModel.startDateLong, "yyyy/MM")
            } else {
                DateUtils.longToStringNew(dateToolModel.startDateLong, ResManager.getOrDefault(ResEnum.FORMATTER_YEAR_MONTH.name))
            }

            dateModel.setCustomDateShow(dstr)
            return dateModel
        }


        /**
         * 获取日期时间选择框中"本周"整周数据
         */
        fun getThisWeek(ctx: Context): PickerDateBaseModel {
            val dateModel = PickerDateWeekModel()
            val dateToolModel = DateToolModel.getThisWeek()
            val calendar = Calendar.getInstance()
            calendar.clear()
            // Weeks start on Monday and week 1 is the first week holding at least four days of the
            // year, so WEEK_OF_YEAR below follows that rule.
            calendar.minimalDaysInFirstWeek = 4
            calendar.firstDayOfWeek = Calendar.MONDAY
            calendar.set(Calendar.DAY_OF_WEEK, Calendar.THURSDAY)
            calendar.timeInMillis = dateToolModel.startDateLong
            val wyear = calendar.get(Calendar.YEAR)
            val wweekOfYear = calendar.get(Calendar.WEEK_OF_YEAR)
            val wstart = DateUtils.longToStringNew(dateToolModel.startDateLong, "MM/dd")
            val wend = DateUtils.longToStringNew(dateToolModel.endDateLong - 1000, "MM/dd")
            dateModel.weekOfYear = wweekOfYear
            dateModel.startDateLong = dateToolModel.startDateLong
            dateModel.endDateLong = dateToolModel.getSamedayEndlLongDate()

            if (MultiLanguageManager.isEnglish(ctx)) {
                // In English this reads like week 5 of <year>(<start>~<end>); other languages join
                // the year, the localized year suffix and the FORMATTER_WEEK text for the week
                // number.
                dateModel.setCustomDateShow("week ${wweekOfYear} of ${wyear}(${wstart}~${wend})")
            } else {
                dateModel.setCustomDateShow("${wyear}${ResManager.getOrDefault("年")}${ResManager.formatResData(ResEnum.FORMATTER_WEEK, wweekOfYear.toString())}($wstart~$wend)")
            }
            return dateModel
        }

        /**
         * 获取上周同期的日期时间选择框
         * @param curDate 当前日期选择框项目
         */
        fun getLastWeekThisDay(curDate: PickerDateBaseModel ): PickerDateBaseModel {
            // Always returns a day model whatever kind curDate is: the start moves back one week
            // and the end is start plus one day minus 5 ms, so a 00:00:00.000 start ends at
            // 23:59:59.995 that day.
            val dateModel = PickerDateDayModel()
            val calendar = Calendar.getInstance()
            calendar.clear()
            calendar.minimalDaysInFirstWeek = 4
            calendar.firstDayOfWeek = Calendar.MONDAY

            calendar.timeInMillis = curDate.startDateLong
            calendar.add(Calendar.WEEK_OF_YEAR, -1)
            dateModel.startDateLong = calendar.timeInMillis
            dateModel.endDateLong = calendar.timeInMillis + 1000 * 24 * 3600 - 5
            return dateModel

        }

    }

    /**
     * 设置"时间段"显示字符串的实现接口
     */
    fun setDateShowCbk(lis: DateShowCbk) {
        dateShowLis = lis
    }
    /**
     * Returns this so calls can be chained; the customDateShow setter goes through here, so an
     * override also applies to property writes.
     */
    open fun setCustomDateShow(str: String): PickerDateBaseModel {
        customiseDateStr = str
        return this
    }


    /**
     * The base comparison ranges return the model itself, so a subclass that doesn't override them
     * yields its own range.
     */
    open fun getDateHuan(): PickerDateBaseModel  { return this}
    open fun getDateTong(): PickerDateBaseModel  { return this}
    open fun getLastWeekThisDay(): PickerDateBaseModel { return this }

    // The same values for the callers that read them as properties.
    val dateHuan @JvmName("dateHuanOf") get() = getDateHuan()
    val dateTong @JvmName("dateTongOf") get() = getDateTong()
    val lastWeekThisDay @JvmName("lastWeekThisDayOf") get() = getLastWeekThisDay()
    val dateShow @JvmName("dateShowOf") get() = getDateShow()
    var customDateShow: String
        @JvmName("customDateShowOf") get() = customiseDateStr
        @JvmName("customDateShowSet") set(value) { setCustomDateShow(value) }

    /**
     * 获取自定义的时间段字符串
     */
    open fun getDateShow(): String {
        return ""
    }

    /**
     * 返回"时间段:"
     */
    open fun getDatePeriodDescribe(middleStr: String= "~"): String {
        // Adding 30 minutes before integer division lets an end just short of midnight count as a
        // full day: start 00:00 and end 23:59:59.995 the same day give (86,399,995 + 1,800,000) /
        // 86,400,000 = 1, so only the start date is printed; a two-day range gives 2 and prints
        // start, middleStr and end.
        val tm = endDateLong + 30 * 60 * 1000 //以开始到结束的天数为基准
        val dayCount = (tm - startDateLong) / DAY_OFFSET
        val start = DateUtils.longToStringNew(startDateLong, "yyyy-MM-dd")
        val end = DateUtils.longToStringNew(endDateLong, "yyyy-MM-dd")
        val sb = StringBuffer()
        sb.append(start)
        if (dayCount > 1) {
            sb.append(middleStr)
            sb.append(end)
        }

        return sb.toString()
    }

}
