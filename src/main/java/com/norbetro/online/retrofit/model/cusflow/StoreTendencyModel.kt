/*
 * Turns a store traffic trend response, made of summary strings and one time series per metric,
 * into a sortable table with a header row, a date column and one row per period. getTableData
 * merges the four metric lists into one CombinedDataModel per time key through combineDataByType.
 * It then picks the visible span from the picker's date list, fills periods that have no data with
 * empty models, and sorts and formats the rows. The total and average rows are built from the
 * summary fields and placed above the period rows. The outdoorDevice flag and showWeather decide
 * which columns exist, so every row builder must follow the same column order.
 */
package com.norbetro.online.retrofit.model.cusflow

import android.content.Context
import android.text.TextUtils
import com.norbetro.online.R
import com.norbetro.online.adapter.TablePanelAdapter.PanelItemModel
import com.norbetro.online.cusflow.utils.CusFlowUtils
import com.norbetro.online.minterface.ICusDashboardData
import com.norbetro.online.model.pickerview.PickerDateBaseModel
import com.norbetro.online.util.DateUtils
import com.norbetro.online.util.FormatUtils
import com.norbetro.online.util.cusflow.CusDataHelper
import com.norbetro.online.util.stringToLong
import java.util.Comparator

class StoreTendencyModel {

    /**
     * Holds three parallel results: the header row, the left date column and the content rows,
     * where tableLeftData[i] labels tableContent[i].
     */
    class TableDataContainer {
        var tableTopRankRow = arrayListOf<PanelItemModel>()
        var tableLeftData = arrayListOf<PanelItemModel>()
        var tableContent = arrayListOf<ArrayList<PanelItemModel>>()
    }

    /**
     * Holds one period's values across all metrics, keyed by dateKey. Metrics that no list
     * supplied stay at 0.0.
     */
    inner class CombinedDataModel(var weather: StoreBasics.WeatherBean?, var dateKey: String?) {
        var dateShow: String? = null
        var dateLong: Long = 0L
        var indoor: Double? = 0.0
        var cusPerArea: Double? = 0.0
        var outDoor: Double? = 0.0
        var indoorConversion: Double? = 0.0

        /**
         * Gives the raw value used for sorting. WEATHER and unknown keys give 0.0, so sorting by
         * them keeps the current order.
         */
        fun getItemByKey(key: String): Double? {
            when (key) {
                "IN_DOOR" -> return indoor
                "CUSTOMER_PER_AREA" -> return cusPerArea
                "OUT_DOOR" -> return outDoor
                "IN_DOOR_CONVERSIONS_RATE" -> return indoorConversion
            }
            return 0.0;
        }

        /**
         * Gives the cell text for one column key, with the same decimals and percent formatting as
         * the total row. Unknown keys give an empty string.
         */
        fun getItemStrByKey(key: String): String {
            when (key) {
                "IN_DOOR" -> return FormatUtils.formatString(indoor.toString(), 0)
                "CUSTOMER_PER_AREA" -> return FormatUtils.formatStringSimple(cusPerArea.toString(), 2)
                "OUT_DOOR" -> return FormatUtils.formatString(outDoor.toString(), 0)
                "IN_DOOR_CONVERSIONS_RATE" -> return FormatUtils.formatPercentString(indoorConversion.toString(), 2)
                WEAHTER_KEY -> {
                    weather?.let {
                        // The temperatures are cut toward zero by toInt, so a minimum of 12.7 and
                        // a maximum of 20.2 show as "(12~20°C)".
                        return "${it.main} (${it.tempMin?.toDouble()?.toInt()}~${it.tempMax?.toDouble()?.toInt()}°C)"
                    }
                    return "--"
                }
            }
            return ""
        }
    }

    /**
     * The summary values arrive as strings and are parsed or formatted only when needed. They feed
     * the total and average rows, not the period rows.
     */
    var inDoorSum: String? = null
    var inDoorAvg: String? = null
    var outDoorSum: String? = null
    var outDoorAvg: String? = null
    var customerPerArea: String? = null
    var customerPerAreaAvg: String? = null
    var indoorConversionsRate: String? = null
    var indoorConversionsRateAvg: String? = null
    /**
     * When false, the OUT_DOOR and IN_DOOR_CONVERSIONS_RATE columns are left out of the header,
     * the period rows, the total row and the average row alike.
     */
    var outdoorDevice = false
    var inDoorItems: List<ItemBen>? = null
    var outDoorItems: List<ItemBen>? = null
    var customerPerAreaItems: List<ItemBen>? = null
    var indoorConversionsRateItems: List<ItemBen>? = null

    /**
     * Builds a new map on every call, and an unknown type gives 0.0.
     */
    fun getValueByType(type: String): Double {
        val hashMap = HashMap<String, Double>().apply {
            put("IN_DOOR", FormatUtils.formatStringToDouble(inDoorSum))
            put("CUSTOMER_PER_AREA", FormatUtils.formatStringToDouble(customerPerArea))
            put("OUT_DOOR", FormatUtils.formatStringToDouble(outDoorSum))
            put("IN_DOOR_CONVERSIONS_RATE", FormatUtils.formatStringToDouble(indoorConversionsRate))
        }
        return hashMap[type] ?: 0.0
    }


    /**
     * Unknown types give "--", while known types with a null summary are left to FormatUtils.
     */
    fun getDataByType(type: String): String {
        val hashMap = HashMap<String, String>().apply {
            put("IN_DOOR", FormatUtils.formatString(inDoorSum, 0))
            put("CUSTOMER_PER_AREA", FormatUtils.formatString(customerPerArea, 2))
            put("OUT_DOOR", FormatUtils.formatString(outDoorSum, 0))
            put("IN_DOOR_CONVERSIONS_RATE", FormatUtils.formatPercentString(indoorConversionsRate, 2))
        }
        return hashMap[type] ?: "--"
    }

    /**
     * Known types may give null if the list was never set. Unknown types give an empty list
     * instead.
     */
    fun getDataListByType(type: String): List<ItemBen>? {
        when (type) {
            "IN_DOOR" -> return inDoorItems
            "CUSTOMER_PER_AREA" -> return customerPerAreaItems
            "OUT_DOOR" -> return outDoorItems
            "IN_DOOR_CONVERSIONS_RATE" -> return indoorConversionsRateItems
        }
        return listOf<ItemBen>()
    }


    /**
     * One point of a metric series. The time string is the key that merges points from different
     * metrics into one row.
     */
    class ItemBen : ICusDashboardData {
        var value: String? = null
        var time: String? = null
        var weather: StoreBasics.WeatherBean? = null

        override fun getDateStr(): String {
            return time ?: ""
        }

        /**
         * A null value gives 0.0. Text that does not parse prints a stack trace and also gives
         * 0.0, so bad data shows as zero, not as an error.
         */
        override fun getValue(): Double {
            return try {
                return value?.toDouble() ?: 0.0
            } catch (e: Exception) {
                e.printStackTrace()
                0.0
            }
        }

        override fun getWeatherIcon(): String {
            return ""
        }
    }

    /**
     * The weather column appears only in the DAY view at STORE level. The header, total row and
     * average row all call this, so they add or skip that column together.
     */
    private fun showWeather(timeType: String?, areaType: String?): Boolean {
        return timeType == "DAY" && areaType == "STORE"
    }

    /**
     * sortType "DESC" sorts in descending order, and any other value sorts in ascending order. An
     * empty sortKey keeps the date order.
     */
    fun getTableData(sortKey: String, sortType: String, areaType: String?, dateModel: PickerDateBaseModel, startDateKey: String? = null, endDateKey: String? = null, ctx: Context): TableDataContainer {
        val container = TableDataContainer()
        val dataList = arrayListOf<CombinedDataModel>()
        val storeTendencyDataMap = hashMapOf<String, CombinedDataModel>()


        //将各类型的数据合并
        combineDataByType(dataList, storeTendencyDataMap, "IN_DOOR")
        // IN_DOOR is merged first, so when a period appears in several lists its weather comes
        // from the IN_DOOR point.
        combineDataByType(dataList, storeTendencyDataMap, "CUSTOMER_PER_AREA")
        combineDataByType(dataList, storeTendencyDataMap, "OUT_DOOR")
        combineDataByType(dataList, storeTendencyDataMap, "IN_DOOR_CONVERSIONS_RATE")

        //生成开始点和结束点的列表数据
        val dateStrList = CusDataHelper.getDateStrList(dateModel.startDateLong, dateModel.endDateLong, dateModel.timeType)
        // 当前选中的开始点和结束点
        var currStartIndex: Int = -1
        var currEndIndex: Int = -1

        //选中了具体的日期，则按条件查找开始和结束的下边
        if (!TextUtils.isEmpty(startDateKey)) {
            // The end key is looked up only when a start key is given. If a date string appears
            // twice, the last match wins.
            for (i in dateStrList.indices) {
                if (startDateKey == dateStrList[i].dateStr) {
                    currStartIndex = i
                }
                if (endDateKey == dateStrList[i].dateStr) {
                    currEndIndex = i
                }
            }
        }

        // If no end is found, the span reaches the last period. With an empty date list this gives
        // -1, and no rows are produced.
        if (currEndIndex == -1) {
            currEndIndex = dateStrList.size - 1
        }

        //仅仅显示有数据的区间段（取最小的有数据值为开始下边）
        for (i in dateStrList.indices) {
            // Moves the start back to the earliest period that has data. For example, a chosen
            // start at index 3 with data at indices 1 and 4 gives a start of 1. With no chosen
            // start and no data at all, the start stays -1, so every period up to the end is
            // shown.
            if (storeTendencyDataMap.containsKey(dateStrList[i].dateStr)) {
                currStartIndex = findMin(currStartIndex, i)
            }
        }

        //将数据取出，填入列表（如果当前显示的起始下边小于当前选择的起始下边，则补白）
        val tableDataList = arrayListOf<CombinedDataModel>()
        val currentTime = System.currentTimeMillis()
        for (i in dateStrList.indices) {
            val idx = dateStrList[i]
            // Periods that begin after the current time are skipped even inside the span. Periods
            // in the span with no data get an empty model, so the row still shows.
            if (i >= currStartIndex && idx.startDateLong <= currentTime && i <= currEndIndex) {
                if (storeTendencyDataMap.containsKey(idx.dateStr)) {
                    tableDataList.add(storeTendencyDataMap[idx.dateStr]!!)
                } else {
                    tableDataList.add(CombinedDataModel(null, idx.dateStr))
                }
            }
        }

        //列表排序
        if (!TextUtils.isEmpty(sortKey)) {
            sortData(tableDataList, sortKey, sortType == "DESC")
        }

        val tableTopRankRow = arrayListOf<PanelItemModel>()
        val tableLeftData = arrayListOf<PanelItemModel>()
        val tableContent = arrayListOf<ArrayList<PanelItemModel>>()

        //生成各列少的排序key
        val positionKeyList = getDataTypeList()

        // Weather goes in front so its column comes first, matching the leading "--" cell in the
        // total and average rows.
        if (showWeather(dateModel.timeType, areaType)) {
            positionKeyList.add(0, WEAHTER_KEY)
        }

        if (!outdoorDevice) {
            positionKeyList.remove("OUT_DOOR")
            positionKeyList.remove("IN_DOOR_CONVERSIONS_RATE")
        }

        //生成列的标题行
        positionKeyList.forEach {
            val panelResId = getDataDescribe(it, ctx)
            val panelItem = PanelItemModel(panelResId)
            // Each sortKey is a column key that getItemByKey understands, so it can be passed back
            // as getTableData's sortKey.
            panelItem.setSortAble(it != WEAHTER_KEY)
            panelItem.sortKey = it
            panelItem.color = "#333333"
            tableTopRankRow.add(panelItem)
        }

        //生成表格数据
        tableDataList.forEach {
            // The date column shows the formatted period, not the raw key. A null key turns into
            // an empty string.
            val dateShow = formatDateByTimeType(it.dateKey ?: "", dateModel.timeType)
            tableLeftData.add(PanelItemModel(dateShow).setColor("#666666"))

            val rowItems = arrayListOf<PanelItemModel>()
            positionKeyList.forEach { item ->
                val panelRowDataStr = it.getItemStrByKey(item)
                rowItems.add(PanelItemModel(panelRowDataStr).setColor("#666666"))
            }
            tableContent.add(rowItems)
        }

        tableLeftData.add(0, PanelItemModel(ctx.getString(R.string.str_average))) //平均数据
        tableLeftData.add(0, PanelItemModel(ctx.getString(R.string.str_total_))) //合计数据
        // tableContent.size is read before either insert, so the average divides by the number of
        // period rows, padded rows included. Inserting the average and then the total at 0 puts
        // the total first and the average second, matching the two labels above.
        tableContent.add(0, getAverageRow(dateModel.timeType, areaType, tableContent.size)) //平均数据
        tableContent.add(0, getTotalRow(dateModel.timeType, areaType)) //合计数据

        container.tableTopRankRow = tableTopRankRow
        container.tableLeftData = tableLeftData
        container.tableContent = tableContent

        return container
    }

    /**
     * Parses the key with the pattern for its granularity (yyyyMMddHH, yyyyMMdd or yyyyMM) and
     * shows hours, a full date or a month. Unknown types give an empty string.
     */
    private fun formatDateByTimeType(dateStr: String, type: String?): String {
        when (type) {
            "HOUR" -> return DateUtils.longToStringNew(stringToLong(dateStr, "yyyyMMddHH"), "HH:mm")
            "DAY" -> return DateUtils.longToStringNew(stringToLong(dateStr, "yyyyMMdd"), "yyyy-MM-dd")
            "WEEK" -> {
                try {
                    // Takes the fifth and sixth characters of the key as the week number. A key
                    // shorter than six characters throws here, which is caught, and the date cell
                    // is left empty.
                    return "第${dateStr.substring(4, 6)}周"
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            "MONTH" -> return DateUtils.longToStringNew(stringToLong(dateStr, "yyyyMM"), "yyyy-MM")
        }
        return ""
    }


    /**
     * The cell order must match positionKeyList: weather, indoor, customers per area, then the two
     * outdoor columns. This row uses the summary values directly.
     */
    private fun getTotalRow(timeType: String?, areaType: String?): ArrayList<PanelItemModel> {
        val row = arrayListOf<PanelItemModel>()
        if (showWeather(timeType, areaType)) {
            row.add(PanelItemModel("--"))
        }
        row.add(PanelItemModel(FormatUtils.formatString(inDoorSum, 0)))
        row.add(PanelItemModel(FormatUtils.formatStringSimple(customerPerArea, 2)))
        if (outdoorDevice) {
            row.add(PanelItemModel(FormatUtils.formatString(outDoorSum, 0)))
            row.add(PanelItemModel(FormatUtils.formatPercentString(indoorConversionsRate)))
        }
        return row
    }

    private fun getAverageRow(timeType: String?, areaType: String?, dataCount: Int = 0): ArrayList<PanelItemModel> {
        val row = arrayListOf<PanelItemModel>()
        if (showWeather(timeType, areaType)) {
            row.add(PanelItemModel("--"))
        }
        // The average divides the summary by the row count, so an indoor sum of 300 over 3 rows
        // shows 100.
        row.add(PanelItemModel(FormatUtils.divideString(inDoorSum, dataCount.toString(), 0)))
        row.add(PanelItemModel(FormatUtils.divideString(customerPerArea, dataCount.toString(), 2)))
        if (outdoorDevice) {
            row.add(PanelItemModel(FormatUtils.divideString(outDoorSum, dataCount.toString(), 0)))
            // The conversion rate is not divided; it repeats the summary rate from the total row.
            row.add(PanelItemModel(FormatUtils.formatPercentString(indoorConversionsRate)))
        }
        return row
    }


    /**
     * Items with an empty or null time are skipped. The first list that brings a time creates its
     * model and takes that item's weather; later lists only fill their own metric. A repeated time
     * within one list overwrites the earlier value.
     */
    private fun combineDataByType(dataList: ArrayList<CombinedDataModel>, dataMap: HashMap<String, CombinedDataModel>, type: String) {
        (getDataListByType(type) ?: listOf()).forEach { itemBen ->
            if (!TextUtils.isEmpty(itemBen.time)) {
                val time = itemBen.time!!
                if (!dataMap.containsKey(time)) {
                    val cusflowData = CombinedDataModel(itemBen.weather, itemBen.time)
                    dataList.add(cusflowData)
                    dataMap[time] = cusflowData
                }
                val listModelData = dataMap[time]
                when (type) {
                    "IN_DOOR" -> listModelData?.indoor = itemBen.getValue()
                    "CUSTOMER_PER_AREA" -> listModelData?.cusPerArea = itemBen.getValue()
                    "OUT_DOOR" -> listModelData?.outDoor = itemBen.getValue()
                    "IN_DOOR_CONVERSIONS_RATE" -> listModelData?.indoorConversion = itemBen.getValue()
                }
            }
        }
    }


    /**
     * A null value compares as 0.0.
     */
    private fun sortData(array: ArrayList<CombinedDataModel>, key: String, isDesc: Boolean = true) {
        array.sortWith(Comparator { o1, o2 ->
            val a1 = o1.getItemByKey(key) ?: 0.0
            val b1 = o2.getItemByKey(key) ?: 0.0
            if (isDesc) {
                b1.compareTo(a1)
            } else {
                a1.compareTo(b1)
            }
        })
    }

    /**
     * Treats -1 as "nothing yet", so the first candidate index is taken as it is, and later ones
     * keep the smaller index.
     */
    fun findMin(data1: Int, data2: Int): Int {
        return if (data1 == -1) {
            data2
        } else {
            Math.min(data1, data2)
        }
    }

    companion object {
        const val WEAHTER_KEY = "WEATHER"

        /**
         * Gives a new mutable list on each call. getTableData inserts into it and removes from it,
         * and its order sets the column order.
         */
        fun getDataTypeList(): ArrayList<String> {
            return arrayListOf("IN_DOOR", "CUSTOMER_PER_AREA", "OUT_DOOR", "IN_DOOR_CONVERSIONS_RATE")
        }

        /**
         * Only CUSTOMER_PER_AREA and IN_DOOR_CONVERSIONS_RATE have text, the same two types for
         * which showToolTip is true. All other types give an empty string.
         */
        fun getToolStr(type: String, ctx: Context): String {
            val stringResId = when (type) {
                "IN_DOOR_CONVERSIONS_RATE" -> R.string.str_calculate_indoor_outdoor
                "CUSTOMER_PER_AREA" -> R.string.str_only_calculate_indoor
                else -> 0
            }
            return if (stringResId != 0) {
                ctx.getString(stringResId)
            } else {
                ""
            }
        }

        fun showToolTip(type: String): Boolean {
            when (type) {
                "CUSTOMER_PER_AREA",
                "IN_DOOR_CONVERSIONS_RATE" -> return true
            }
            return false
        }

        /**
         * Copies CusFlowUtils.dimensionNameMap and adds the weather title, so the shared map
         * itself is not changed. Unknown types give an empty title.
         */
        fun getDataDescribe(type: String, ctx: Context): String {
            val hashMap = HashMap<String, Int>();
            hashMap.putAll(CusFlowUtils.dimensionNameMap);
            hashMap.set(WEAHTER_KEY, R.string.str_weather);
            return if (hashMap.containsKey(type)) {
                ctx.resources.getString(hashMap[type]!!)
            } else {
                ""
            }
        }

        /**
         * The two outdoor metrics follow the outDoor flag, and every other type is always enabled.
         */
        fun getDataTypeEnable(type: String, outDoor: Boolean): Boolean {
            return when (type) {
                "OUT_DOOR", "IN_DOOR_CONVERSIONS_RATE" -> outDoor
                else -> true
            }
        }
    }

}
