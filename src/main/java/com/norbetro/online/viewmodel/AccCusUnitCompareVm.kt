/*
 * Fetches customer-attribute figures for several areas or stores in parallel and turns them into
 * per-id gender and age breakdowns, which it posts through two LiveData fields. The fetch methods
 * run one request per comma-separated id, keep the results in request order, and pass them to
 * buildCompareModel. The combine methods then take a list of those models from the caller and
 * render horizontal bars, legend entries or a table. All of them read the companion lists and
 * colour map, so the gender and age columns always come out in the same fixed order.
 */
package com.norbetro.online.viewmodel

import android.content.Context
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.norbetro.online.R
import com.norbetro.online.adapter.TablePanelAdapter
import com.norbetro.online.model.TableDataContainer
import com.norbetro.online.retrofit.api.CusFlowApi
import com.norbetro.online.retrofit.model.CommonResp
import com.norbetro.online.retrofit.model.cusflow.AccFlowCusConstituteModel
import com.norbetro.online.retrofit.model.cusflow.CusUnitCompareItemBean
import com.norbetro.online.retrofit.model.cusflow.CusUnitCompareModel
import com.norbetro.online.util.FormatUtils
import com.norbetro.online.viewmodel.base.BaseViewModel
import com.norbetro.online.widget.chart.LegendModel
import com.norbetro.online.widget.chart.horbar.HorBarData
import com.norbetro.online.widget.chart.horbar.HorBarItem
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.launch

class AccCusUnitCompareVm : BaseViewModel() {

    companion object {
        /**
         * These keys set the display order used by every combine method, and they are the lookup
         * keys passed to getCompareDataByType.
         */
        private val genderList = listOf("MALE", "FEMALE")
        private val ageList = listOf("0-6", "7-15", "16-35", "36-60", "61-over")
        /**
         * Each key must match a genderList or ageList entry exactly. Any other key falls back to
         * grey in the bar view.
         */
        private val colorMap = mapOf<String, String>(
            Pair("MALE", "#2E89FA"),
            Pair("FEMALE", "#FE576A"),
            Pair("0-6", "#5EBE67"),
            Pair("7-15", "#2E89FA"),
            Pair("16-35", "#2CCAB9"),
            Pair("36-60", "#FDC201"),
            Pair("61-over", "#E357C4")
        )
    }

    /**
     * Filled only by getStoreData. Each value posted is a new CommonResp whose data is an
     * insertion-ordered map from store id to model.
     */
    val storeCompareData = MutableLiveData<CommonResp<HashMap<String, CusUnitCompareModel>?>>()
    val areaCompareData = MutableLiveData<CommonResp<HashMap<String, CusUnitCompareModel>?>>()

    /**
     * areaIds is comma-separated, and startTime and endTime must parse as Long. The area id goes
     * in the fifth argument and the sixth is null, the reverse of getStoreData.
     */
    fun getAreaData(areaIds: String, startTime: String, endTime: String, timeType: String) {
        viewModelScope.launch {
            // An empty string yields a single empty id, so exactly one request is still made.
            val areaList = areaIds.split(",")
            val dataDeferredList =
                areaList.map {
                    async(Dispatchers.IO) {
                        CusFlowApi.getAccCusAttrData(
                            startTime.toLong(),
                            endTime.toLong(),
                            timeType,
                            "BM00019",
                            it,
                            null
                        )
                    }
                }
            // awaitAll returns results in the order of the deferred list, so dataList[i] belongs
            // to areaList[i].
            val dataList = dataDeferredList.awaitAll()

            val accFlowList = mutableListOf<AccFlowCusConstituteModel>()
            for (i in dataList.indices) {
                val data = dataList[i]
                // The response's own id is overwritten with the requested one, which keeps the map
                // key tied to what the caller asked for.
                if (data?.isSucceed == true && data.data != null) {
                    data.data!!.id = areaList[i]
                    accFlowList.add(data.data!!)
                } else {
                    // A failed or empty response still produces an entry with every figure null.
                    // That way each requested area shows up, displayed as zeros in bars and as
                    // "--" in the table.
                    accFlowList.add(
                        AccFlowCusConstituteModel(
                            areaList[i],
                            null, null, null, null, null, ""
                        )
                    )
                }
            }

            val commonResp = CommonResp<HashMap<String, CusUnitCompareModel>?>()
            commonResp.data = buildCompareModel(accFlowList, true)
            areaCompareData.postValue(commonResp)
        }
    }

    /**
     * Mirrors getAreaData. Ids go in the last argument, and the result is posted to
     * storeCompareData with storeId set instead of groupId.
     */
    fun getStoreData(storeIds: String, startTime: String, endTime: String, timeType: String) {
        viewModelScope.launch {
            val storeIdList = storeIds.split(",")
            val dataDeferredList =
                storeIdList.map {
                    async(Dispatchers.IO) {
                        CusFlowApi.getAccCusAttrData(
                            startTime.toLong(),
                            endTime.toLong(),
                            timeType,
                            "BM00019",
                            null,
                            it
                        )
                    }
                }
            val dataList = dataDeferredList.awaitAll()

            val accFlowList = mutableListOf<AccFlowCusConstituteModel>()
            for (i in dataList.indices) {
                val data = dataList[i]
                if (data?.isSucceed == true && data.data != null) {
                    data.data!!.id = storeIdList[i]
                    accFlowList.add(data.data!!)
                } else {
                    accFlowList.add(
                        AccFlowCusConstituteModel(
                            storeIdList[i],
                            null, null, null, null, null, ""
                        )
                    )
                }
            }

            val commonResp = CommonResp<HashMap<String, CusUnitCompareModel>?>()
            commonResp.data = buildCompareModel(accFlowList, false)
            storeCompareData.postValue(commonResp)
        }
    }

    /**
     * Converts each response into a CusUnitCompareModel holding two sex items and five age items,
     * keyed by the response id.
     */
    private fun buildCompareModel(
        dataList: MutableList<AccFlowCusConstituteModel>,
        isArea: Boolean
    ): HashMap<String, CusUnitCompareModel> {
        // A LinkedHashMap keeps the request order. A duplicate id replaces the earlier model but
        // keeps its first position, and a null id becomes the "" key.
        val result = LinkedHashMap<String, CusUnitCompareModel>()
        for (model in dataList) {
            val compareModel = CusUnitCompareModel()
            // isArea selects which id field is filled, so only one of groupId and storeId is set
            // per model.
            if (isArea) compareModel.groupId = model.id
            else compareModel.storeId = model.id
            compareModel.name = model.storeName

            // group 名称缓存
            compareModel.nameMap[model.id ?: ""] = model.storeName ?: ""

            // The two sex items follow genderList order: the male total first, then the female
            // total. Each value is null when the source total is null.
            compareModel.sexConstitutes.add(
                CusUnitCompareItemBean().apply {
                    sexType = genderList[0]
                    compareValue = model.allMaleAccount?.toFloat()
                }
            )
            compareModel.sexConstitutes.add(
                CusUnitCompareItemBean().apply {
                    sexType = genderList[1]
                    compareValue = model.allFemaleAccount?.toFloat()
                }
            )

            // Age buckets are matched by position: attributesDetailList[k] is taken as ageList[k],
            // so the source list must use the same order.
            repeat(5) {
                compareModel.ageConstitutes.add(
                    CusUnitCompareItemBean().apply {
                        val tmpList = model.attributesDetailList ?: listOf()
                        ageType = ageList[it]
                        // A bucket gets a value only when the entry exists and both counts are
                        // non-null. For example, male 3 and female 4 give 7f, while male 3 and
                        // female null give null.
                        compareValue = if (tmpList.size > it &&
                            tmpList[it].maleAccount != null && tmpList[it].femaleAccount != null
                        ) {
                            tmpList[it].maleAccount!!.toFloat() + tmpList[it].femaleAccount!!.toFloat()
                        } else null
                    }
                )
            }

            result[model.id ?: ""] = compareModel
        }

        return result
    }

    /**
     * Builds one bar per model in the given list order, with segments in genderList order when
     * dataType is "GENDER" and ageList order otherwise.
     */
    fun combineDataForHorBarView(
        dataList: MutableList<CusUnitCompareModel>,
        dataType: String,
        ctx: Context
    ): MutableList<HorBarData> {
        val showDataOrder = if (dataType == "GENDER") genderList else ageList
        val result = mutableListOf<HorBarData>()
        for (model in dataList) {
            val horBarData = HorBarData()
            horBarData.lable = model.nameMap[model.keyId]

            val hbList = mutableListOf<HorBarItem>()
            var totalData = 0.0f
            model.getCompareDataByType(dataType).run {
                for (data in showDataOrder) {
                    // Missing or null values count as 0, so a model with no data still yields a
                    // full set of zero-width segments.
                    val dataValue = this[data] ?: 0.0f
                    totalData += dataValue
                    hbList.add(HorBarItem().apply {
                        this.data = dataValue
                        type = data
                        color = if (data == "UNKNOWN") "#999999" else colorMap[data] ?: "#999999"
                    })
                }
            }
            hbList.forEach {
                // Each segment is its share of the row total. For example, MALE 30 and FEMALE 10
                // give 0.75 and 0.25, shown as 75 and 25 before formatting. A zero total gives 0
                // for every segment instead of dividing by zero.
                it.itemPercent = if (totalData > 0.0f) it.data / totalData else 0.0f
                it.dataShow = "${getTypeStr(ctx, it.type)}: ${
                    FormatUtils.getNumberFormatter().format(it.itemPercent * 100)
                }%"
            }

            horBarData.items.addAll(hbList)
            result.add(horBarData)
        }

        return result
    }

    /**
     * Returns one legend entry per type, in the same order and colours as the bar segments.
     */
    fun combineLegendList(dataType: String, ctx: Context): MutableList<LegendModel> {
        val showDataOrder = if (dataType == "GENDER") genderList else ageList
        val result = mutableListOf<LegendModel>()

        showDataOrder.forEach {
            result.add(LegendModel().apply {
                legendColor = colorMap[it].toString()
                legendStr = getTypeStr(ctx, it)
                showDotView = true
            })
        }
        return result
    }

    /**
     * Lays the table out with types as rows on the left and models as columns along the top.
     */
    fun combineDataForTable(
        dataList: MutableList<CusUnitCompareModel>,
        dataCategory: String,
        ctx: Context
    ): TableDataContainer {
        val tableContainer = TableDataContainer()
        tableContainer.tableLeftData =
            getLeftTableData(ctx, if (dataCategory == "GENDER") genderList else ageList)
        // The header cells follow dataList order, which matches the column order of each content
        // row.
        tableContainer.tableTopRankRow = mutableListOf<TablePanelAdapter.PanelItemModel>().apply {
            dataList.forEach {
                add(TablePanelAdapter.PanelItemModel(it.nameMap[it.keyId]).apply {
                    color = "#333333"
                })
            }
        }

        tableContainer.tableContent = getContentTableData(
            dataCategory,
            if (dataCategory == "GENDER") genderList else ageList,
            dataList
        )

        return tableContainer
    }

    /**
     * Types not listed here, including null, produce an empty label.
     */
    private fun getTypeStr(ctx: Context, type: String?): String {
        return when (type) {
            "MALE" -> ctx.getString(R.string.str_male)
            "FEMALE" -> ctx.getString(R.string.str_female)
            "0-6" -> "0~6${ctx.getString(R.string.str_years_old_unit)}"
            "7-15" -> "7~15${ctx.getString(R.string.str_years_old_unit)}"
            "16-35" -> "16~35${ctx.getString(R.string.str_years_old_unit)}"
            "36-60" -> "36~60${ctx.getString(R.string.str_years_old_unit)}"
            "61-over" -> "61${ctx.getString(R.string.str_years_old_unit)}${ctx.getString(R.string.str_count_over)}"
            else -> ""
        }
    }

    private fun getLeftTableData(
        ctx: Context,
        dataType: List<String>
    ): MutableList<TablePanelAdapter.PanelItemModel> {
        val result = mutableListOf<TablePanelAdapter.PanelItemModel>()
        dataType.forEach {
            result.add(TablePanelAdapter.PanelItemModel(getTypeStr(ctx, it)).apply {
                color = "#333333"
            })
        }
        return result
    }

    /**
     * Returns one row per type, and each row holds one cell per model in dataList order.
     */
    private fun getContentTableData(
        queryType: String,
        dataType: List<String>,
        dataList: MutableList<CusUnitCompareModel>
    ) = ArrayList<ArrayList<TablePanelAdapter.PanelItemModel>>().apply {
        val formatter = FormatUtils.getCustomNumberFormatter(2, 2)
        for (type in dataType) {

            val tableRowList = ArrayList<TablePanelAdapter.PanelItemModel>()
            for (data in dataList) {
                // A null value becomes "--". Any other value is multiplied by 100 and shown with a
                // "%" suffix.
                val value = data.getCompareDataByType(queryType)[type]
                tableRowList.add(TablePanelAdapter.PanelItemModel(
                    if (value == null) "--" else "${formatter.format((value * 100))}%"
                ).apply {
                    color = "#333333"
                })
            }
            add(tableRowList)
        }
    }

}
