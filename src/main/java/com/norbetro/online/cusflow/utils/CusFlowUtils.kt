/*
 * Turns customer-flow and sales query results into display-ready lists and holds the lookup tables
 * and date-range presets those screens use. The init block fills the tag-label and dimension-name
 * maps once, on first use of CusFlowUtils. The transform methods take server records keyed by name
 * and lay them over the store list or over every time slot DateUtils generates for a DateToolModel
 * range. Slots with no server record get a placeholder instance from the supplied Class, so charts
 * keep a continuous axis. The date-list builders produce matching current and previous-period
 * ranges, and the describe and format helpers map dimension codes to labels and number formats.
 */
package com.norbetro.online.cusflow.utils

import android.content.Context
import android.text.TextUtils
import com.norbetro.online.R
import com.norbetro.online.cusflow.model.BoxPlotDataModel
import com.norbetro.online.cusflow.model.resp.RespBase
import com.norbetro.online.retrofit.model.cusflow.CusSimpleDataModel
import com.norbetro.online.util.DateToolModel
import com.norbetro.online.util.DateUtils
import com.norbetro.online.util.FormatUtils
import com.norbetro.online.util.findStrByResId

/**
 * A singleton, so describOfTags, dimensionNameMap and dimensionList are shared by all callers and
 * filled once by init.
 */
object CusFlowUtils {
    const val KEY_QUERY_DIMENTION = "KEY_QUERY_DIMENTION"
    const val KEY_CURRENT_CHOOSEN_DATE = "KEY_CURRENT_CHOOSEN_DATE"
    const val KEY_STORE_IDS = "KEY_STORE_IDS"
    const val KEY_SORT_TYPE = "KEY_SORT_TYPE"
    /**
     * Sort-order string values kept next to the KEY_SORT_TYPE key.
     */
    const val SORT_NONE = "NONE"
    const val SORT_ASC = "ASC"
    const val SORT_DESC = "DESC"


    // 客流销售筛选项类别
    const val CATEGORY_DEFAULT = -1 // 默认
    /**
     * Filter categories; CATEGORY_DEFAULT (-1) sits outside this 0..3 range.
     */
    const val CATEGORY_CUS_FLOW = 0
    const val CATEGORY_SALES_AMOUNT = 1
    const val CATEGORY_SALES_COUNT  = 2
    const val CATEGORY_SALES_CONVERSION = 3

    // Category 工具模块子类
    const val CATEGORY_CUS_FLOW_INDOOR: Int = 0x000000F01
    const val CATEGORY_CUS_FLOW_OUTDOOR: Int  = 0x000000F02

    // 店铺列表排序
    const val SORT_TOP_FIVE: Int = 0
    const val SORT_LAST_FIVE: Int = 1

    // 时间维度
    // 今天 --> 小时
    val DATETAG_TODAY: Int = 0
    // 昨天 --> 小时
    val DATETAG_YESTERDAY: Int = 1
    // 本周 --> 天
    val DATETAG_THISWEEK: Int = 2
    // 上周 --> 天
    val DATETAG_LASTWEEK: Int = 3
    // 本月 --> 天
    val DATETAG_THISMONTH: Int = 4
    // 上月 --> 天
    val DATETAG_LASTMONTH: Int = 5
    // 今年 --> 月
    val DATETAG_THISYEAR: Int = 6
    // 去年 --> 月
    val DATETAG_LASTYEAR: Int = 7

    // 上期
    val DATETAG_LAST_TERM_TODAY: Int = 0xFFF00
    val DATETAG_LAST_TERM_YESTERDAY: Int = 0xFFF01
    val DATETAG_LAST_TERM_THISWEEK: Int = 0xFFF02
    val DATETAG_LAST_TERM_LASTWEEK: Int = 0xFFF03
    val DATETAG_LAST_TERM_THISMONTH: Int = 0xFFF04
    val DATETAG_LAST_TERM_LASTMONTH: Int = 0xFFF05
    val DATETAG_LAST_TERM_THISYEAR: Int = 0xFFF06
    val DATETAG_LAST_TERM_LASTYEAR: Int = 0xFFF07

    // 上周同期
    val DATETAG_LAST_WEEK_SAMEDAY: Int = 0xF0

    /**
     * Marker that getLastTermDateList writes as the title of every previous-term range, in place
     * of a readable title.
     */
    val LastTerm = "DATE_LAST_TERM"
    /**
     * Date tag to label, filled in init; the strings are resolved once there, so later reads
     * return the text from first use.
     */
    val  describOfTags = HashMap<Int, String>()

    val cusDataFormatterMap = HashMap<String, ICusDataFormatter>()

    /**
     * Dimension code to string resource id, read by getDataDescribe; it also holds three codes
     * that are not in dimensionList.
     */
    val dimensionNameMap = HashMap<String, Int>()

    val dimensionList: ArrayList<String> = ArrayList()
    /**
     * Returns the shared list itself, not a copy, so a caller that changes it changes it for every
     * other caller.
     */
    @JvmName("dimensionListOf") fun getDimensionList() = dimensionList
    /**
     * Computed property: each read calls getLastWeekThisTime and builds a new map.
     */
    @get:JvmName("lastWeekThisTimeOf") val lastWeekThisTime get() = getLastWeekThisTime()
    /**
     * Each read rebuilds the whole previous-term list with fresh DateToolModel objects.
     */
    @get:JvmName("lastTermDateListOf") val lastTermDateList get() = getLastTermDateList()

    /**
     * The order of dimensionList.add calls below sets the order of the dimension list.
     */
    init {
        // 进店
        dimensionList.add("IN_DOOR")
        // 路过
        dimensionList.add("OUT_DOOR")
        // 进店转化率
        dimensionList.add("IN_DOOR_CONVERSIONS_RATE")
        // 单位面积人客
        dimensionList.add("CUSTOMER_PER_AREA")
        // 销售额
        dimensionList.add("POS_AMOUNT")
        // 销售笔数
        dimensionList.add("POS_TRADE")
        // 销售转化率
        dimensionList.add("TRADE_CONVERSIONS_RATE")
        // 客单价
        dimensionList.add("AMOUNT_PERTRADE")
        // 连带率
        dimensionList.add("AMOUNT_PERCUSTOMER")

        // Today and yesterday share one label, and so does each later this/last pair, because each
        // pair describes the same kind of period.
        describOfTags[DATETAG_TODAY] = findStrByResId(R.string.current_day)
        describOfTags[DATETAG_YESTERDAY] = findStrByResId(R.string.current_day)
        describOfTags[DATETAG_THISWEEK] = findStrByResId(R.string.current_week)
        describOfTags[DATETAG_LASTWEEK] = findStrByResId(R.string.current_week)
        describOfTags[DATETAG_THISMONTH] = findStrByResId(R.string.current_month)
        describOfTags[DATETAG_LASTMONTH] = findStrByResId(R.string.current_month)
        describOfTags[DATETAG_THISYEAR] = findStrByResId(R.string.current_year)
        describOfTags[DATETAG_LASTYEAR] = findStrByResId(R.string.current_year)

        // Previous-term labels follow the same pairing, one label per period kind.
        describOfTags[DATETAG_LAST_TERM_TODAY] = findStrByResId(R.string.day_before)
        describOfTags[DATETAG_LAST_TERM_YESTERDAY] = findStrByResId(R.string.day_before)
        describOfTags[DATETAG_LAST_TERM_THISWEEK] = findStrByResId(R.string.week_before)
        describOfTags[DATETAG_LAST_TERM_LASTWEEK] = findStrByResId(R.string.week_before)
        describOfTags[DATETAG_LAST_TERM_THISMONTH] = findStrByResId(R.string.month_before)
        describOfTags[DATETAG_LAST_TERM_LASTMONTH] = findStrByResId(R.string.month_before)
        describOfTags[DATETAG_LAST_TERM_THISYEAR] = findStrByResId(R.string.year_before)
        describOfTags[DATETAG_LAST_TERM_LASTYEAR] = findStrByResId(R.string.year_before)

        describOfTags[DATETAG_LAST_WEEK_SAMEDAY] = findStrByResId(R.string.last_week_this_day)


        dimensionNameMap["IN_DOOR"] = R.string.str_traffic_in
        dimensionNameMap["OUT_DOOR"] = R.string.str_traffic_pass
        dimensionNameMap["IN_DOOR_CONVERSIONS_RATE"] = R.string.indoor_rate
        dimensionNameMap["POS_AMOUNT"] = R.string.sales_amount
        dimensionNameMap["POS_TRADE"] = R.string.sales_trade
        dimensionNameMap["TRADE_CONVERSIONS_RATE"] = R.string.sales_conversion_rate
        dimensionNameMap["AMOUNT_PERTRADE"] = R.string.single_price
        dimensionNameMap["AMOUNT_PERCUSTOMER"] = R.string.joint_rate
        dimensionNameMap["CUSTOMER_PER_AREA"] = R.string.area_visited

        // 增加工单页面维度
        dimensionNameMap["BATCH_NUM"] = R.string.str_number_of_batches
        dimensionNameMap["AVG_CUSTOMER_FLOW_NUM"] = R.string.str_average_traffic_per_batch
        dimensionNameMap["CUSTOMER_FLOW_NUM"] = R.string.txt_ridership_label


    }


    /**
     * 箱线图，需要填满数据
     */
     fun packWholeBoxPlotData( dateMode: DateToolModel, originBoxDataList: List<BoxPlotDataModel>) : ArrayList<BoxPlotDataModel>{
        // Result list: one entry per month in the range, each with one detail per day, filled with
        // zero where there is no data.
        val sourceBoxPlotDataList = ArrayList<BoxPlotDataModel>()
        // 将比较时间内的数据处理成map
        val dataMap = HashMap<String, BoxPlotDataModel.DetailsBean>()
        // Flattens every month's details into one map keyed by detail name; if a name occurs
        // twice, the later bean wins.
        for (boxPlotDataModel in originBoxDataList){
            for (bean in boxPlotDataModel.details){
                if (!TextUtils.isEmpty(bean.name)){
                    dataMap[bean.name!!] = bean
                }
            }
        }
        // Empty input returns an empty list instead of a range of all-zero months.
        if (originBoxDataList.isEmpty()){
            return sourceBoxPlotDataList
        }
        /***
         * 1 获取时间段中包含的月份列表
         * 2 获取每一个月份中，包含的天数列表
         * 3 从dataMap中找出天数的数据
         * 4 构造起对应的（当月）箱线图数据
         * 5 汇总形成一个（多月）集合
         */
        val samdayMonthData = DateUtils.getMonthBetweenStartEnd(dateMode.startDateLong, dateMode.getSamedayEndlLongDate())
        for (dateToolModel in samdayMonthData){
            val boxPlotDataModel = BoxPlotDataModel()
            // 当月key index
            boxPlotDataModel.name = dateToolModel.key
            // 当月中文描述
            boxPlotDataModel.nameShow = dateToolModel.name

            val thisMonthDetails = ArrayList<BoxPlotDataModel.DetailsBean>()
            // Server detail names must use the same format as the day keys DateUtils returns, or
            // no day will match and every value will be 0.0.
            val dayDatas = DateUtils.getDaysInOneMonth(dateToolModel.dateLong)
            for (mDate in dayDatas){
                var detailDayBean = BoxPlotDataModel.DetailsBean()
                detailDayBean.name = mDate.name
                if (dataMap.containsKey(mDate.key)){
                    // A matched day reuses the server bean itself, so its name stays the server
                    // name (the day key) rather than mDate.name, which only the filled beans
                    // carry.
                    detailDayBean = dataMap[mDate.key]!!
                } else {
                    // Missing days count as 0.0, so a 30-day month with three server entries
                    // yields 30 details, 27 of them zero.
                    detailDayBean.value = 0.0
                }
                thisMonthDetails.add(detailDayBean)
            }
            boxPlotDataModel.details = thisMonthDetails
            sourceBoxPlotDataList.add(boxPlotDataModel)
        }
        return sourceBoxPlotDataList
    }


    /**
     * 服务器无数据的时间点，前端创建一个占坑对象
     */
      fun <T : RespBase> transFormCusFlowDataIntoBundle(queryDimension: String, dateMode: DateToolModel,
                                                             dataList: List<T>, css: Class<T>) :CusDataBundle {
        // allDataFake starts true and is cleared as soon as one real record is placed, so callers
        // can tell an all-placeholder result.
        val resultBundle = CusDataBundle()
        val cusSimpleDataList = ArrayList<CusSimpleDataModel>()
        val start = dateMode.startDateLong
        val end = dateMode.getSamedayEndlLongDate()
        // Any queryDimension other than STORE or DATE leaves the list empty and allDataFake true.
        when(queryDimension){
            "STORE" -> {
                for (baseData in dataList){
                    // Per store, so a non-empty STORE list always clears the flag, while an empty
                    // one keeps it true.
                    resultBundle.allDataFake = false
                    val cusFlowSingleModel = CusSimpleDataModel()
                    cusFlowSingleModel.name = baseData.name?:""
                    cusFlowSingleModel.dataContainer = baseData
                    cusSimpleDataList.add(cusFlowSingleModel)
                }
            }

            "DATE" -> {
                // Server records indexed by name; names must equal the slot keys DateUtils
                // generates, and a duplicate name keeps the last record.
                val cusDataDateMap = HashMap<String, T>()
                for (converDateBean in dataList){
                    if (!TextUtils.isEmpty(converDateBean.name)){
                        cusDataDateMap[converDateBean.name!!] = converDateBean
                    }
                }
                when {
                    // The timeType picks the slot granularity; an unrecognised value adds no
                    // slots, so the bundle comes back empty.
                    dateMode.timeType == "DAY" -> {
                        // 时间段内所有天
                        cusSimpleDataList.addAll(DateUtils.getDaysBetweenStartEnd(start,end))
                    }
                    dateMode.timeType == "HOUR" -> {
                        cusSimpleDataList.addAll(DateUtils.getHoursBetweenStartEnd(start, end))
                    }
                    dateMode.timeType == "WEEK" -> {
                        cusSimpleDataList.addAll(DateUtils.getWeeksBetweenStartEnd(start, end))
                    }
                    dateMode.timeType == "MONTH" -> {
                        cusSimpleDataList.addAll(DateUtils.getMonthBetweenStartEnd(start, end))
                    }
                    dateMode.timeType == "QUARTER" -> {
                        cusSimpleDataList.addAll(DateUtils.getQuarterBetweenStartEnd(start,end))
                    }
                }
                // 填满数据
                for (i in  0 until cusSimpleDataList.size) {
                    // Example: DAY over a seven-day week with two matching records gives seven
                    // slots, two real and five placeholders, and allDataFake false.
                    val cusFlowSingleModel = cusSimpleDataList[i]
                    if (cusDataDateMap.containsKey(cusFlowSingleModel.key)) {
                        resultBundle.allDataFake = false
                        cusFlowSingleModel.dataContainer = cusDataDateMap[cusFlowSingleModel.key]!!
                    } else {
                        // newInstance needs an accessible no-argument constructor in T, or it
                        // throws; the placeholder is marked through setDataFakeOrTrue(false).
                        cusFlowSingleModel.dataContainer = css.newInstance().setDataFakeOrTrue(false)
                    }

                }
            }
        }
        // Slots are copied into the bundle's own list only after every slot has its dataContainer
        // set.
        resultBundle.cusSimpleDataList.addAll(cusSimpleDataList)
        return resultBundle
    }



    /**
     * 若数据为null则创建占坑对象
     */
     fun <T : RespBase> transformCusFlowData(queryDimension: String, dateMode: DateToolModel,
                                                  dataList: List<T>,css: Class<T>) : java.util.ArrayList<CusSimpleDataModel> {

        // Unlike transFormCusFlowDataIntoBundle, an empty dataList returns at once, so no
        // placeholder slots are built when the server sends nothing.
        val cusFlowModelList = ArrayList<CusSimpleDataModel>()
        // 空列表pass掉
        if (dataList.isEmpty()){
            return cusFlowModelList
        }
        val start = dateMode.startDateLong
        val end = dateMode.getSamedayEndlLongDate()
        when(queryDimension){
            "STORE" -> {
                for (baseData in dataList){
                    val cusFlowSingleModel = CusSimpleDataModel()
                    cusFlowSingleModel.name = baseData.name?:""
                    cusFlowSingleModel.dataContainer = baseData
                    cusFlowModelList.add(cusFlowSingleModel)
                }

            }
            "DATE" -> {
                val cusDataDateMap = HashMap<String, T>()
                for (converDateBean in dataList){
                    if (!TextUtils.isEmpty(converDateBean.name)){
                        cusDataDateMap[converDateBean.name!!] = converDateBean
                    }
                }
                when {
                    dateMode.timeType == "DAY" -> {
                        cusFlowModelList.addAll(DateUtils.getDaysBetweenStartEnd(start,end))
                    }
                    dateMode.timeType == "HOUR" -> {
                        cusFlowModelList.addAll(DateUtils.getHoursBetweenStartEnd(start, end))
                    }
                    dateMode.timeType == "WEEK" -> {
                        cusFlowModelList.addAll(DateUtils.getWeeksBetweenStartEnd(start, end))
                    }
                    dateMode.timeType == "MONTH" -> {
                        cusFlowModelList.addAll(DateUtils.getMonthBetweenStartEnd(start, end))
                    }
                    dateMode.timeType == "QUARTER" -> {
                        cusFlowModelList.addAll(DateUtils.getQuarterBetweenStartEnd(start,end))
                    }
                }
                for (i in 0 until cusFlowModelList.size) {
                    val cusFlowSingleModel = cusFlowModelList[i]
                    if (cusDataDateMap.containsKey(cusFlowSingleModel.key)) {
                        cusFlowSingleModel.dataContainer = cusDataDateMap[cusFlowSingleModel.key]!!
                    } else {
                        // The placeholder here is a plain new instance, without the
                        // setDataFakeOrTrue marking used by the bundle variant.
                        cusFlowSingleModel.dataContainer = css.newInstance()
                    }

                }
            }
        }
        return cusFlowModelList
    }

    /**
     * 默认的时间选择列表
     */
    fun getDefaultDateChooseList():List<DateToolModel>{
        // Each entry's list index equals its date tag (0 to 6); there is no entry for
        // DATETAG_LASTYEAR.
        val chooseDataList = ArrayList<DateToolModel>()
        chooseDataList.add(DateToolModel.getDay(0).setTitle(findStrByResId( R.string.txt_today)).setDateTag(DATETAG_TODAY).setTimeType("HOUR"))
        chooseDataList.add(DateToolModel.getDay(1).setDateTag(DATETAG_YESTERDAY).setTitle(findStrByResId( R.string.txt_yesterday)).setTimeType("HOUR"))
        chooseDataList.add(DateToolModel.getThisWeek().setTitle(findStrByResId( R.string.this_week)).setDateTag(DATETAG_THISWEEK).setTimeType("DAY"))
        chooseDataList.add(DateToolModel.getlastWeek().setTitle(findStrByResId( R.string.last_week)).setDateTag(DATETAG_LASTWEEK).setTimeType("DAY"))
        chooseDataList.add(DateToolModel.getPastMonth(0).setTitle(findStrByResId( R.string.this_moth)).setDateTag(DATETAG_THISMONTH).setTimeType("DAY"))
        chooseDataList.add(DateToolModel.getPastMonth(1).setTitle(findStrByResId( R.string.last_moth)).setDateTag(DATETAG_LASTMONTH).setTimeType("DAY"))

        // The year range is split by month, as the tag comments for this year and last year state.
        chooseDataList.add(DateToolModel.getPastYear(0).setTitle(findStrByResId( R.string.txt_years)).setDateTag(DATETAG_THISYEAR).setTimeType("MONTH"))
        return chooseDataList
    }

    /**
     * 生成上周比较的时间控件内容
     */
    fun getLastWeekThisTime(): HashMap<Int, DateToolModel> {
        // Keyed by the base tag, not the new one, so a caller looks up the comparison range with
        // its current tag; any tag but today or yesterday returns null.
        val datesMap = HashMap<Int, DateToolModel>()
        // Going by getDay(0) for today and getDay(1) for yesterday in the default list, 7 and 8
        // give the same days one week earlier.
        datesMap[DATETAG_TODAY] = DateToolModel.getDay(7).setTitle(findStrByResId( R.string.txt_today)).setDateTag(DATETAG_LAST_WEEK_SAMEDAY).setTimeType("HOUR")
        datesMap[DATETAG_YESTERDAY] = DateToolModel.getDay(8).setTitle(findStrByResId( R.string.txt_yesterday)).setDateTag(DATETAG_LAST_WEEK_SAMEDAY).setTimeType("HOUR")
        return datesMap
    }


    /**
     * Entry i is the period just before entry i of getDefaultDateChooseList (today becomes
     * yesterday, this week becomes last week), and it uses the same timeType.
     */
    fun getLastTermDateList():List<DateToolModel>{
        val chooseDataList = ArrayList<DateToolModel>()
        chooseDataList.add(DateToolModel.getDay(1).setDateTag(DATETAG_LAST_TERM_TODAY).setTimeType("HOUR"))
        chooseDataList.add(DateToolModel.getDay(2).setDateTag(DATETAG_LAST_TERM_YESTERDAY).setTimeType("HOUR"))
        chooseDataList.add(DateToolModel.getlastWeek().setDateTag(DATETAG_LAST_TERM_THISWEEK).setTimeType("DAY"))
        // Last week's previous term goes through getPastWeekNew(2), not getlastWeek.
        chooseDataList.add(DateToolModel.getPastWeekNew(2).setDateTag(DATETAG_LAST_TERM_LASTWEEK).setTimeType("DAY"))
        chooseDataList.add(DateToolModel.getPastMonth(1).setDateTag(DATETAG_LAST_TERM_THISMONTH).setTimeType("DAY"))
        chooseDataList.add(DateToolModel.getPastMonth(2).setDateTag(DATETAG_LAST_TERM_LASTMONTH).setTimeType("DAY"))
        // 年
        chooseDataList.add(DateToolModel.getPastYear(1).setDateTag(DATETAG_LAST_TERM_THISYEAR).setTimeType("MONTH"))
        // Titles are set here, after building, because every previous-term range shares the
        // LastTerm marker.
        for (dateMode in chooseDataList){
            dateMode.setTitle(LastTerm)
        }
        return chooseDataList
    }

    /**
     * 获取文字描述
     */
    fun getToolStr(ctx: Context, type: String):String{
        // The map is rebuilt on every call; only these two conversion-rate types have text, the
        // same two for which showToolTip returns true.
        val indoorRate = HashMap<String, Int>()
        indoorRate["IN_DOOR_CONVERSIONS_RATE"] = R.string.str_indoor_conversion_describe
        indoorRate["TRADE_CONVERSIONS_RATE"] = R.string.str_trade_conversion_describe
        // An unknown type falls back to 0, which leads to the empty string.
        val res = indoorRate[type]?:0

        return if (res != 0){
            ctx.getString(res)
        } else {
            ""
        }
    }

    /**
     * 获取文字描述
     */
    fun getDataDescribe(type: String, ctx: Context? = null):String{
        // A known type still yields "" when ctx is null, so passing a Context is required to get a
        // name.
        return if (dimensionNameMap.containsKey(type) && ctx != null){
            val res = dimensionNameMap[type]!!
            ctx.getString(res)?:""
        } else {
            ""
        }
    }

    /**
     * 通过维度类型判断是否显示info图标
     */
    fun showToolTip(type: String):Boolean{
        // Must stay in step with the keys in getToolStr, or an info icon will show with no text.
        return type == "TRADE_CONVERSIONS_RATE"
                ||type ==  "IN_DOOR_CONVERSIONS_RATE"
    }


    /**
     * 根据不同的维度格式化数据
     */
    fun formatDataByType(dimension: String, data:String):String {
        // Counts use 0 decimals; money, per-area and per-customer values use 2; the two conversion
        // rates use the percent formatter with 2 decimals.
        when(dimension){
            "IN_DOOR"-> return FormatUtils.formatString(data,0)
            "IN_DOOR_CONVERSIONS_RATE" -> return FormatUtils.formatPercentStringOrigin(data, 2)
            "AMOUNT_PERCUSTOMER" -> return FormatUtils.formatStringSimple(data,2)
            "AMOUNT_PERTRADE" -> return FormatUtils.formatString(data,2)
            "CUSTOMER_PER_AREA" -> return FormatUtils.formatStringSimple(data, 2)
            "OUT_DOOR" -> return FormatUtils.formatString(data, 0)
            "POS_AMOUNT" -> return FormatUtils.formatString(data, 2)
            "POS_TRADE" -> return FormatUtils.formatString(data, 0)
            "TRADE_CONVERSIONS_RATE" -> return FormatUtils.formatPercentStringOrigin(data, 2)
        }
        // Every code without a case above, including the three extra codes in dimensionNameMap, is
        // shown as "--".
        return CusDataBundle.DEFAULT_EMPTY_STR
    }



    /**
     * 套包工具类
     */
    class CusDataBundle {
        // 若所有数据均为占坑数据，则为true，只要有一个真实数据，则为false
        var allDataFake: Boolean = true
        /**
         * Filled by transFormCusFlowDataIntoBundle in slot or store order.
         */
        var cusSimpleDataList = ArrayList<CusSimpleDataModel>()
        companion object {
            // Shown in place of a value whose dimension has no format rule.
            const val DEFAULT_EMPTY_STR = "--"
        }
    }
}
