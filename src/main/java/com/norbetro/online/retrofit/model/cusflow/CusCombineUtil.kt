/*
 * Turns lists of per-unit comparison models into ready-to-show structures: name and type header
 * cells, percentage table cells, horizontal stacked-bar data, a brief text table, and line chart
 * options. Each function is a stateless step on the companion object. The only shared state is the
 * default palette that the chart function reads. The rank list from CusFlowUtil.getRankListByType
 * sets the columns and their order, so headers and cells built for the same type line up.
 */
package com.norbetro.online.retrofit.model.cusflow

import android.content.Context
import com.norbetro.online.R
import com.norbetro.online.aachartcore.AAOptionsModel.AAOptions
import com.norbetro.online.aachartcore.local.AAChartTools
import com.norbetro.online.aachartcore.local.AAColorList
import com.norbetro.online.adapter.TablePanelAdapter
import com.norbetro.online.cusflow.utils.CusFlowUtils
import com.norbetro.online.util.FormatUtils
import com.norbetro.online.util.kotDivideStrWithExceptionStr
import com.norbetro.online.util.cusflow.CusDataHelper
import com.norbetro.online.widget.chart.horbar.HorBarData
import com.norbetro.online.widget.chart.horbar.HorBarItem
import com.norbetro.online.widget.patrolstatistics.PatrolTableRowItem

class CusCombineUtil {

    companion object {
        /**
         * Chart series take their colors from this palette by the position of their id in
         * storeOrAreaIDList.
         */
        private val defaultColorList = AAColorList.defaultChartColorList

        /**
         * Builds one dark-grey header cell per unit, in input order, labelled with the unit's name
         * for its own keyId. This matches the unit order of the rows or columns in the combine
         * functions.
         */
        fun getNameTable(datas: MutableList<CusUnitCompareModel>): List<TablePanelAdapter.PanelItemModel> {
            val list = mutableListOf<TablePanelAdapter.PanelItemModel>()
            for (model in datas) {
                val itemModel = TablePanelAdapter.PanelItemModel(model.nameMap[model.keyId])
                itemModel.color = "#333333"
                list.add(itemModel)
            }
            return list
        }

        /**
         * Builds the rank-type header cells, trimmed the same way as in the table functions, so
         * each header sits over its column.
         */
        fun getTypeTable(type: String, ctx: Context): List<TablePanelAdapter.PanelItemModel> {
            val rankList = CusFlowUtil.getRankListByType(type)
            // For "TYPE" the last rank entry is left out of the table
            if (type == "TYPE") {
                rankList.removeAt(rankList.size - 1)
            }
            val list = mutableListOf<TablePanelAdapter.PanelItemModel>()
            for (type in rankList) {
                val text = CusFlowUtil.getDescribV2(ctx, type)
                val itemModel = TablePanelAdapter.PanelItemModel(text)
                itemModel.color = "#333333"
                list.add(itemModel)
            }
            return list
        }

        /**
         * Makes a units-by-types grid of percentage cells, where each row is one unit's share of
         * its own total.
         */
        fun combineDataForUnitTableStore(datas: MutableList<CusUnitCompareModel>, dataType: String): ArrayList<ArrayList<TablePanelAdapter.PanelItemModel>> {
            val rankList = CusFlowUtil.getRankListByType(dataType)
            if (dataType == "TYPE") {
                rankList.removeAt(rankList.size - 1)
            }
            // Rows are units, columns are rank types
            val dataArrays = Array(datas.size) { FloatArray(rankList.size) }
            val tableArrays = Array(datas.size) { arrayOfNulls<TablePanelAdapter.PanelItemModel>(rankList.size) }
            for (i in 0 until datas.size) {
                val data = datas[i]
                // Ranks with no value for this unit count as 0, so they add nothing to the total.
                val typeMap = data.getDataByType(dataType)
                var total = 0f
                for (j in 0 until rankList.size) {
                    val typeData = typeMap[rankList[j]] ?: 0f
                    total += typeData
                    dataArrays[i][j] = typeData
                }
                // Percents need the unit's full total, so they are computed in a second pass. For
                // values 3 and 1, the total is 4 and the numerators 300 and 100 give 75 and 25
                // before the helper adds its "%" formatting.
                for (j in 0 until rankList.size) {
                    val percent = kotDivideStrWithExceptionStr(dataArrays[i][j].toDouble() * 100, total.toDouble(), "%")
                    val item = TablePanelAdapter.PanelItemModel(percent)
                    item.color = "#999999"
                    tableArrays[i][j] = item
                }
            }
            val result = ArrayList<ArrayList<TablePanelAdapter.PanelItemModel>>()
            for (arr in tableArrays) {
                val temp = mutableListOf<TablePanelAdapter.PanelItemModel>()
                // Both inner loops fill every j for every i, so no cell is null when it is read
                // here.
                for (d in arr) {
                    temp.add(d!!)
                }
                result.add(ArrayList<TablePanelAdapter.PanelItemModel>().apply { addAll(temp) })
            }
            return result
        }

        /**
         * Holds the same numbers as combineDataForUnitTableStore, transposed. The totals are still
         * per unit, so each column, not each row, adds up to the unit's whole.
         */
        fun combineDataForUnitTable(datas: MutableList<CusUnitCompareModel>, dataType: String): ArrayList<ArrayList<TablePanelAdapter.PanelItemModel>> {
            val rankList = CusFlowUtil.getRankListByType(dataType)
            if (dataType == "TYPE") {
                rankList.removeAt(rankList.size - 1)
            }
            // Rows are rank types, columns are units
            val dataArrays = Array(rankList.size) { FloatArray(datas.size) }
            val tableArrays = Array(rankList.size) { arrayOfNulls<TablePanelAdapter.PanelItemModel>(datas.size) }
            for (i in 0 until datas.size) {
                val data = datas[i]
                val typeMap = data.getDataByType(dataType)
                var total = 0f
                for (j in 0 until rankList.size) {
                    val typeData = typeMap[rankList[j]] ?: 0f
                    total += typeData
                    // Indices are swapped against the store version: j picks the rank row and i
                    // picks the unit column.
                    dataArrays[j][i] = typeData
                }
                for (j in 0 until rankList.size) {
                    val percent = kotDivideStrWithExceptionStr(dataArrays[j][i].toDouble() * 100, total.toDouble(), "%")
                    val item = TablePanelAdapter.PanelItemModel(percent)
                    item.color = "#999999"
                    tableArrays[j][i] = item
                }
            }
            val result = ArrayList<ArrayList<TablePanelAdapter.PanelItemModel>>()
            for (arr in tableArrays) {
                val temp = mutableListOf<TablePanelAdapter.PanelItemModel>()
                for (d in arr) {
                    temp.add(d!!)
                }
                result.add(ArrayList<TablePanelAdapter.PanelItemModel>().apply { addAll(temp) })
            }
            return result
        }

        /**
         * Builds one horizontal bar per unit, with one segment per rank type in rank-list order.
         */
        fun combineDataForHorBarView(dataList: MutableList<CusUnitCompareModel>, dataType: String, ctx: Context): MutableList<HorBarData> {
            val rankList = CusFlowUtil.getRankListByType(dataType)
            val resultList = mutableListOf<HorBarData>()
            for (unit in dataList) {
                val bardata = HorBarData()
                val lable = unit.nameMap[unit.keyId]
                bardata.lable = lable
                val itemList = mutableListOf<HorBarItem>()
                val typeMap = unit.getDataByType(dataType)
                var total = 0f
                for (type in rankList) {
                    val data = typeMap[type] ?: 0f
                    total += data
                    val item = HorBarItem()
                    item.data = data
                    item.type = type
                    // "UNKNOWN" always gets a fixed grey. Other types take their color from the
                    // data type and rank type, so the same rank has the same color on every bar.
                    if (type == "UNKNOWN") {
                        item.color = "#999999"
                    } else {
                        val color = CusFlowUtil.getAAchartColor(dataType, type)
                        item.color = color
                    }
                    itemList.add(item)
                }
                for (item in itemList) {
                    // Unlike the tables, all rank types are kept here, including the last one for
                    // "TYPE". If every value is 0, total is 0 and each item's share is shown as 0.
                    item.itemPercent = if (total == 0f) 0f else item.data / total
                    val str = CusFlowUtil.getDescribV2(ctx, item.type)
                    // itemPercent is a fraction and is multiplied by 100 only for the label. With
                    // values 2 and 6, the total is 8 and the segments hold 0.25 and 0.75, shown as
                    // "description: 25%" and "description: 75%" through the shared number
                    // formatter.
                    item.dataShow = str + ": " + FormatUtils.getNumberFormatter().format(item.itemPercent * 100) + "%"
                }
                bardata.items.addAll(itemList)
                resultList.add(bardata)
            }
            return resultList
        }

        /**
         * Builds a three-column text table: a header row, then one row per input item in input
         * order. Every cell has weight 1f, so the columns are equally wide.
         */
        fun combineDataForBriefView(inputData: CusCombineParam, ctx: Context): MutableList<MutableList<PatrolTableRowItem>> {
            val result = mutableListOf<MutableList<PatrolTableRowItem>>()
            val header = mutableListOf<PatrolTableRowItem>()
            // "GROUP" mode lists areas with their store count. Any other mode lists stores with
            // the name of their parent area.
            if (inputData.areaMode == "GROUP") {
                header.add(PatrolTableRowItem(ctx.getString(R.string.str_area_name), 1f))
                header.add(PatrolTableRowItem(ctx.getString(R.string.str_store_num_next), 1f))
            } else {
                header.add(PatrolTableRowItem(ctx.getString(R.string.store_name_xml), 1f))
                header.add(PatrolTableRowItem(ctx.getString(R.string.str_previous_area), 1f))
            }
            header.add(PatrolTableRowItem(CusFlowUtils.getDataDescribe(inputData.dimension, ctx), 1f))
            result.add(header)
            for (param in inputData.inputDataList) {
                val id = param.getIdKey()
                val row = mutableListOf<PatrolTableRowItem>()
                val unitName = param.getNameByKey(id)
                row.add(PatrolTableRowItem(unitName, 1f).setTextColor("#666666"))
                if (inputData.areaMode == "GROUP") {
                    row.add(PatrolTableRowItem(param.getValueStrByCategory("STORE_COUNT"), 1f).setTextColor("#666666"))
                } else {
                    // The parent's name is looked up on the same item, using the parent's id as
                    // the key.
                    row.add(PatrolTableRowItem(param.getNameByKey(param.getParentId()), 1f).setTextColor("#666666"))
                }
                // The last column always shows the value for the selected dimension, whose
                // description is the third header.
                row.add(PatrolTableRowItem(param.getValueStrByCategory(inputData.dimension), 1f).setTextColor("#666666"))
                result.add(row)
            }
            return result
        }

        /**
         * Builds a line chart with one series per id in storeOrAreaIDList and dates on the x-axis.
         * It returns null when the param is null or has no input rows.
         */
        fun combineDataForChart(param: CusCombineParam?): AAOptions? {
            if (param == null) return null
            val map = mutableMapOf<String, MutableMap<String, Double>>()
            val xAxisCategories = mutableListOf<String>()
            var categoriesSet = mutableSetOf<String>()
            var hasData = false
            val colorMap = mutableMapOf<String, String>()
            val nameMap = mutableMapOf<String, String>()
            var index = 0
            for (id in param.storeOrAreaIDList) {
                // Only listed ids get a value map, so rows for other ids add dates and set hasData
                // but put no values into any series.
                map[id] = mutableMapOf()
                colorMap[id] = defaultColorList[index++]
            }
            for (data in param.inputDataList) {
                val id = data.getIdKey()
                if (map.containsKey(id)) {
                    val valuesByDate = map[id]
                    // Values are kept by date, so each series lines up with the date categories
                    // even when a unit has no row for a date.
                    valuesByDate?.put(data.getDateKey(), data.getValueByCategory(param.dimension))
                }
                // Names are recorded for every row's id, including ids that are not listed. Only
                // listed ids are read back.
                nameMap[id] = data.getNameByKey(data.getIdKey())
                // Dates become x-axis categories in first-seen order
                val date = data.getDateKey()
                if (!categoriesSet.contains(date)) {
                    categoriesSet.add(date)
                    xAxisCategories.add(date)
                }
                hasData = true
            }
            // The series follow the order of storeOrAreaIDList, not the order in which the rows
            // arrive.
            val elements = param.storeOrAreaIDList.map { id ->
                // An id with no rows gets an empty name and black. A date without a row of the id
                // is left as a gap in its series.
                AAChartTools.packElementsWithNull(nameMap[id] ?: "", colorMap[id] ?: "#000000", xAxisCategories.map { map[id]?.get(it) })
            }
            // hasData becomes true on the first input row, so an empty inputDataList gives null
            // instead of an empty chart.
            return if (true == hasData) {
                // The number of decimal digits depends on the dimension, through CusDataHelper.
                val aaOptions = AAChartTools.makeDefaultLineOptions(xAxisCategories, elements, param.toolTip, CusDataHelper.getDigitsCountByDataType(param.dimension), true)
                // For dimensions whose tooltip unit is "%", the y-axis labels get a percent suffix
                // as well.
                if (CusDataHelper.getToolTipStr(param.dimension) == "%") {
                    aaOptions.yAxis.labels.format = "{value}%"
                }
                aaOptions
            } else {
                null
            }
        }
    }
}
