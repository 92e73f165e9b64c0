/*
 * Turns customer-flow dashboard data into chart input and supplies the labels, decimal counts and
 * tooltip suffixes for each data-type key. Callers wrap each series with packDataContainer and
 * pass the list to prepareDataForAAchart. That method builds a time-slot list per series via
 * getDateStrList, finds the slot window that holds data, and emits x-axis labels, weather icons
 * and one chart element per series. The init block fills the shared lookup maps, keyed by time
 * type and data type, that these methods read. Keys missing from those maps fall back to empty
 * results.
 */
package com.norbetro.online.util.cusflow

import android.content.Context
import com.norbetro.online.R
import com.norbetro.online.aachartcore.local.AAChartTools
import com.norbetro.online.data.ResEnum
import com.norbetro.online.data.ResManager
import com.norbetro.online.minterface.ICusDashboardData
import com.norbetro.online.minterface.ICusData
import com.norbetro.online.model.dashboard.AAChartDataContainer
import com.norbetro.online.model.dashboard.CusDataContainer
import com.norbetro.online.model.pickerview.PickerDateBaseModel
import com.norbetro.online.util.DateUtils
import com.norbetro.online.util.stringToLong
import java.util.Calendar

object CusDataHelper {

    /**
     * Time type to the pattern used to build slot keys; formatXAxisList parses keys back with this
     * same pattern.
     */
    private val dateFormatTypeMap = HashMap<String, String>()
    /**
     * Time type to the pattern used for the displayed x-axis labels.
     */
    private val dateFormatOutPutMap = HashMap<String, String>()
    /**
     * Time type to the Calendar field advanced by one per slot in getDateStrList; WEEK has no
     * entry because it takes a separate path.
     */
    private val calendarEmuMap = HashMap<String, Int>()
    /**
     * Data-type key to string resource id, read by getDataDescribe.
     */
    private val nameMap = HashMap<String, Int>()

    init {
        dateFormatTypeMap["HOUR"] = "yyyyMMddHH"
        dateFormatTypeMap["DAY"] = "yyyyMMdd"
        dateFormatTypeMap["MONTH"] = "yyyyMM"




        dateFormatOutPutMap["HOUR"] = "HH:mm"
        dateFormatOutPutMap["DAY"] = "MM-dd"
        dateFormatOutPutMap["MONTH"] = "MM\u6708"

        calendarEmuMap["HOUR"] = Calendar.HOUR_OF_DAY
        calendarEmuMap["DAY"] = Calendar.DAY_OF_YEAR
        calendarEmuMap["MONTH"] = Calendar.MONTH

        nameMap["IN_DOOR"] = R.string.str_traffic_in
        nameMap["CUSTOMER_PER_AREA"] = R.string.area_visited
        nameMap["OUT_DOOR"] = R.string.str_traffic_pass
        nameMap["IN_DOOR_CONVERSIONS_RATE"] = R.string.indoor_rate
        nameMap["WEATHER"] = R.string.str_weather

        nameMap["BATCH_NUM"] = R.string.str_number_of_batches
        nameMap["CUSTOMER_FLOW_NUM"] = R.string.txt_ridership_label
        nameMap["AVG_CUSTOMER_FLOW_NUM"] = R.string.str_average_traffic_per_batch
        nameMap["ONE_PERSON_NUM"] = R.string.str_1_person_batch_flow
        nameMap["TWO_PERSON_NUM"] = R.string.str_2_person_batch_flow
        nameMap["THREE_PERSON_NUM"] = R.string.str_3_person_batch_flow
        nameMap["ABOVE_THREE_PERSON_NUM"] = R.string.str_above_3_person_batch_flow

        nameMap["WEATHER"] = R.string.str_weather


    }

    fun getAllDimensionsForCusCompare(): List<String>{
        val result = ArrayList<String>()
        
        return result
    }

    /**
     * Rate types get a percent suffix, which matches prepareDataByType scaling them by 100; every
     * other type gets none.
     */
    fun getToolTipStr(type: String): String{
        return when(type){
            "IN_DOOR_CONVERSIONS_RATE", "TRADE_CONVERSIONS_RATE" -> "%"
            else -> ""
        }
    }

    /**
     * Decimal places to show: 2 for rates, amounts and per-area figures, and 0 for counts and any
     * unknown type.
     */
    fun getDigitsCountByDataType(type: String): Int{
        return when(type){
            "IN_DOOR", "OUT_DOOR", "POS_TRADE" -> {
                0
            }
            "IN_DOOR_CONVERSIONS_RATE", "TRADE_CONVERSIONS_RATE", "CUSTOMER_PER_AREA",
            "POS_AMOUNT",
            "AMOUNT_PERCUSTOMER", "AMOUNT_PERTRADE"->{
                2
            }
            else -> 0
        }
    }

    /**
     * An unknown type maps to resource id 0, for which getString throws; the exception is caught
     * and an empty string is returned.
     */
    fun getDataDescribe(type: String, ctx: Context): String{
        var result = ""
        try {
            val resId = nameMap[type] ?: 0
            result = ctx.getString(resId)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return result
    }

    /**
     * Data types of the batch-flow chart, in display order.
     */
    fun getBatchFlowTypeList(): List<String>{
        val result = ArrayList<String>()
        result.add("BATCH_NUM")
        result.add("CUSTOMER_FLOW_NUM")
        result.add("AVG_CUSTOMER_FLOW_NUM")
        return result
    }

    /**
     * Copies the period bounds from the picker model and appends the points that data returns for
     * dataType; a null data leaves originData empty, so the series has no recorded values.
     */
    fun packDataContainer(legendStr: String, color: String, timeType: String, date: PickerDateBaseModel,
                          dataType: String, data: ICusData?): CusDataContainer{
        val result = CusDataContainer()
        result.legendStr = legendStr
        result.color = color
        result.timeType = timeType
        result.startDateLong = date.startDateLong
        result.endlDateLong = date.endDateLong
        result.dataType = dataType
        val originData = result.originData
        originData.addAll(data?.getDataListByType(dataType) ?: emptyList())
        return result
    }

    /**
     * Every container's timeline must line up with the first one's, because x-axis labels, weather
     * icons and the visible window all come from the first container.
     */
    fun prepareDataForAAchart(dataList: List<CusDataContainer>, tootip: String = ""): AAChartDataContainer{
        val result = AAChartDataContainer()
        result.aaToolTipStr = tootip
        var dateStrList = ArrayList<DateStrModel>()
        //找到开始时间和结束时间
        var startIndex = -1
        // Both bounds start at -1, meaning unset, so findMin and findMax take the first index they
        // see as it is.
        var endIndex = -1
        // Slot count of the first series; later series are cut to this length, but shorter ones
        // are not padded.
        var datePointCount = 0
        dataList.forEachIndexed { index, container ->
            val timeStrLst = ArrayList<DateStrModel>()
            timeStrLst.addAll(getDateStrList(container.startDateLong, container.endlDateLong, container.timeType))
            if(index == 0){
                dateStrList.addAll(timeStrLst)
            }
            //保证所有的条目点数和第一条的点数相同
            if(datePointCount == 0){
                datePointCount = timeStrLst.size
            }
            while (timeStrLst.size > datePointCount){
                timeStrLst.removeAt(timeStrLst.size - 1)
            }
            container.originData.forEach {
                val timeStrIndexMap = HashMap<String, Int>()
                timeStrLst.forEach {
                    timeStrIndexMap[it.dateStr] = timeStrLst.indexOf(it)
                }
                // A point whose date key is not among this series' slots counts as slot 0.
                val pointIndex = timeStrIndexMap[it.getDateStr()] ?: 0
                // Example: seven daily slots with data in slots 2 and 5 give startIndex 2 and
                // endIndex 5, so the chart shows four points.
                startIndex = findMin(startIndex, pointIndex)
                endIndex = findMax(endIndex, pointIndex)
            }
        }
        // If no series had any points, both bounds stay -1, the lookup throws and is caught, and
        // the result keeps its default start fields.
        try {
            result.startDateKey = dateStrList[startIndex].dateStr
            result.startDateLong = dateStrList[startIndex].startDateLong
        } catch (e: Exception) {
            e.printStackTrace()
        }
        try {
            result.endDateKey =dateStrList[endIndex].dateStr
            // The end time stored is the start of the last slot, not that slot's end.
            result.endDateLong = dateStrList[endIndex].startDateLong
        } catch (e: Exception) {
            e.printStackTrace()
        }

        //构建x轴  天气列表 折线数据
        var timeType = ""
        // timeType ends up holding the last series' type, and that type then formats every x-axis
        // label.
        dataList.forEachIndexed { index, container ->
            timeType = container.timeType
            // Slots are rebuilt untrimmed here; the index window below keeps only those from
            // startIndex to endIndex.
            val dateStr = getDateStrList(container.startDateLong, container.endlDateLong, container.timeType)
            val chartDataList = ArrayList<Any>()
            val dateStrMap = HashMap<String, ICusDashboardData>()
            container.originData.forEach {
                // If two points share a date key, the later one replaces the earlier.
                dateStrMap[it.getDateStr()] = it
            }
            dateStr.forEach {
                val currentElementIndex = dateStr.indexOf(it)
                if(currentElementIndex < startIndex || currentElementIndex > endIndex){
                    return@forEach
                }
                if(index == 0){
                    result.xAxisList.add(it.dateStr)
                    result.weatherList.add(dateStrMap[it.dateStr]?.getWeatherIcon() ?: "")
                }
                // Slots that have already started get 0.0 when data is missing, while slots in the
                // future get the string "null", so a future gap is not filled with zero.
                if(it.startDateLong <= System.currentTimeMillis()){
                    chartDataList.add(prepareDataByType(dateStrMap[it.dateStr]?.getValue() ?: 0.toDouble(), container.dataType))
                }else{
                    chartDataList.add(prepareDataByType(dateStrMap[it.dateStr]?.getValue() ?: "null", container.dataType))
                }
            }
            val element = AAChartTools.packElements(container.legendStr ?: "", container.color, chartDataList)
            result.aaElements.add(element)
        }
        result.xAxisList = formatXAxisList(result.xAxisList, timeType)
        return result
    }

    /**
     * Only Double values change: rate types are scaled to percent, for example 0.25 becomes 25.0,
     * while the "null" placeholder and other values pass through.
     */
    private fun prepareDataByType(input: Any, dataType: String): Any{
        if(input is Double){
            return when(dataType){
                "IN_DOOR_CONVERSIONS_RATE", "TRADE_CONVERSIONS_RATE" ->{
                    input * 100
                }
                else -> input
            }
        }
        return input
    }

    /**
     * -1 is the unset marker, so the first real index replaces it instead of being compared.
     */
    private fun findMin(origin: Int, current: Int): Int{
        return if(origin == -1) current else minOf(origin, current)
    }

    private fun findMax(origin: Int, current: Int): Int{
        return if(origin == -1) current else maxOf(origin, current)
    }

    /**
     * WEEK keys are read by their characters at positions 4 and 5 and formatted with the week
     * formatter; a key that is too short makes substring throw and yields an empty label. Other
     * types parse each key with the key pattern and re-emit it in the display pattern, and a type
     * with no pattern returns an empty list.
     */
    fun formatXAxisList(input: List<String>, timeType: String): ArrayList<String>{
        val dateFormat = dateFormatTypeMap[timeType]
        val dateFormatStrPut = dateFormatOutPutMap[timeType]
        val result = ArrayList<String>()
        if(timeType == "WEEK"){
            input.forEach {
                try {
                    val pos = it.substring(4, 6)
                    result.add(ResManager.formatResData(ResEnum.FORMATTER_WEEK, pos))
                } catch (e: Exception) {
                    result.add("")
                }
            }
        }else if(dateFormat != null){
            input.forEach {
                result.add(DateUtils.longToStringNew(stringToLong(it, ResManager.getOrDefault(dateFormat)), ResManager.getOrDefault(dateFormatStrPut ?: "")))
            }
        }
        return result
    }

    /**
     * Steps a Calendar from startTime by one unit of the type's field while it is below endTime,
     * so endTime is exclusive; for example, DAY from a midnight start to 72 hours later gives
     * three slots. An unknown type returns an empty list, and WEEK is handed to getWeekStrModel.
     */
    fun getDateStrList(startTime: Long, endTime: Long, timeType: String): List<DateStrModel>{
        val result = ArrayList<DateStrModel>()
        if(timeType == "WEEK"){
            return getWeekStrModel(startTime, endTime)
        }
        val calendar = Calendar.getInstance()
        calendar.clear()
        calendar.timeInMillis = startTime
        val dateFormat = dateFormatTypeMap[timeType]
        if(dateFormat != null){
            while (calendar.timeInMillis < endTime){
                result.add(DateStrModel(DateUtils.longToStringNew(calendar.timeInMillis, dateFormat), calendar.timeInMillis))
                calendar.add(calendarEmuMap[timeType]!!, 1)
            }
        }
        return result
    }

    /**
     * Keeps the key and start time of each week that DateUtils returns between the bounds, in the
     * order returned.
     */
    private fun getWeekStrModel(startTime: Long, endTime: Long):List<DateStrModel>{
        val timeStrModel = DateUtils.getWeeksBetweenStartEnd(startTime, endTime)
        val result = ArrayList<DateStrModel>()
        timeStrModel.forEach {
            result.add(DateStrModel(it.key, it.dateLong))
        }
        return result
    }

    /**
     * Maps period selector index 0 to 6 to its label; any other index gives an empty string.
     */
    fun getDescribeThisTime(dateType: Int, context: Context): String{
        val typeMap = HashMap<Int, String>()
        typeMap[0] = context.getString(R.string.last_seven_day)
        typeMap[1] = context.getString(R.string.str_last_30d)
        typeMap[2] = context.getString(R.string.str_that_day)
        typeMap[3] = context.getString(R.string.str_that_week)
        typeMap[4] = context.getString(R.string.str_that_month)
        typeMap[5] = context.getString(R.string.str_that_year)
        typeMap[6] = context.getString(R.string.custom_xml)
        return typeMap[dateType] ?: ""
    }

    /**
     * Label for the comparison period at the same index as getDescribeThisTime; indices 0, 1 and 6
     * share one generic label.
     */
    fun getDescribeLastTime(dateType: Int, context: Context): String{
        val typeMap = HashMap<Int, String>()
        typeMap[0] = context.getString(R.string.str_last_period)
        typeMap[1] = context.getString(R.string.str_last_period)
        typeMap[2] = context.getString(R.string.str_2days_ago)
        typeMap[3] = context.getString(R.string.week_before)
        typeMap[4] = context.getString(R.string.month_before)
        typeMap[5] = context.getString(R.string.year_before)
        typeMap[6] = context.getString(R.string.str_last_period)
        return typeMap[dateType] ?: ""
    }

    /**
     * Row keys for the batch table, starting with weather; each is also a nameMap key, so
     * getDataDescribe can label it.
     */
    fun getBatchTableKeyList(): List<String>{
        return arrayListOf("WEATHER", "BATCH_NUM", "CUSTOMER_FLOW_NUM", "AVG_CUSTOMER_FLOW_NUM", "ONE_PERSON_NUM", "TWO_PERSON_NUM", "THREE_PERSON_NUM", "ABOVE_THREE_PERSON_NUM")
    }
}
