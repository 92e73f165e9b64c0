/*
 * Loads a store ranking table of customer-flow figures for the dashboard and reshapes it for
 * display. getCusFlowIndexDetails sends the chosen time range, index keys, sort and paging to
 * RetrofitManager. On success it rewrites each cell in place: the first row is treated as the
 * header and the other rows as data. It then publishes the table through formData and clears
 * baseData. The date-picker labels, the default seven-day range and the default area lookup feed
 * the screen's initial query.
 */
package com.norbetro.online.viewmodel

import android.content.Context
import androidx.lifecycle.MutableLiveData
import com.norbetro.online.R
import com.norbetro.online.adapter.dashboard.CusFlowRankFormAdapter.FormModel
import com.norbetro.online.data.NativeTreeRequestParam
import com.norbetro.online.data.ResManager
import com.norbetro.online.data.StoreAreaDataManager
import com.norbetro.online.model.cusflow.AbstractCusFlowRankVm
import com.norbetro.online.model.pickerview.PickerDateBaseModel
import com.norbetro.online.model.pickerview.PickerDateCustomise
import com.norbetro.online.retrofit.RetrofitManager
import com.norbetro.online.retrofit.model.AreaListModel
import com.norbetro.online.retrofit.request
import com.norbetro.online.util.DateToolModel
import com.norbetro.online.util.PickerViewHelper
import com.norbetro.online.viewmodel.base.BaseViewModelData
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class CusFlowRankVM : AbstractCusFlowRankVm() {

    override val dates = listOf(0, 1, 2, 3, 4, 5, 6)

    val names = mutableListOf<String>()
    var testData = mutableListOf<MutableList<FormModel>>()
    override val formData = MutableLiveData<List<List<FormModel>>>()

    override fun getTitle(ctx: Context): String = ctx.getString(R.string.str_cus_flow_rank)


    /**
     * Labels are built in the order of dates, and any type for which PickerViewHelper returns null
     * is skipped, so the list can be shorter than dates.
     */
    override fun getDateOptions(ctx: Context): MutableList<String> {
        return mutableListOf<String>().apply {
            for (type in dates) {
                PickerViewHelper.getNameStrByType(type, ctx)?.let { add(it) }
            }
        }
    }

    override fun getDefaultPickDate(ctx: Context): PickerDateBaseModel {

        // The default selection is a custom picker range built from the start and end of
        // DateToolModel.getPastDay(7), labelled with the localized last-seven-days string.
        val date = DateToolModel.getPastDay(7)
        return PickerDateCustomise().apply {
            startDateLong = date.startDateLong
            endDateLong = date.endDateLong - 5
            customDateShow = ResManager.getOrDefault(ctx.getString(R.string.last_seven_day))
        }
    }

    override fun getCusFlowType() {
    }

    /**
     * Index keys such as this one reach the request as a comma-joined list in
     * getCusFlowIndexDetails.
     */
    override fun getDefaultIndex(): List<String> = listOf("INDOOR_COUNT")

    override fun getCusFlowIndexDetails(
        context: Context,
        startTime: String,
        endTime: String,
        timeType: String,
        indexTypes: List<String>,
        sortKey: String,
        isDesc: Int,
        page: Int,
        size: Int,
        capabilities: Int,
        groupId: String
    ) {
        // The dialog shown in onStart is hidden in onComplete; the result is reported through
        // onSuccess or onError.
        request<List<List<FormModel>>> {
            loader {
                // The index list is flattened by stripping brackets and spaces from its toString,
                // e.g. [INDOOR_COUNT, POS_AMOUNT] becomes "INDOOR_COUNT,POS_AMOUNT", and an empty
                // list becomes an empty string.
                RetrofitManager.retrofitServiceKt.getCustomerFlowRank(
                    groupId,
                    startTime,
                    endTime,
                    indexTypes.toString()
                        .replace("[", "")
                        .replace("]", "")
                        .replace(" ", ""),
                    page,
                    size,
                    sortKey,
                    isDesc,
                    capabilities,
                    timeType
                )
            }

            onStart {
                showDialog()
            }

            onSuccess {

                // Row 0 holds the column titles and every later row holds one store's values, so
                // the loop branches on position rather than on content.
                val size = it.size
                for (position in 0 until size) {
                    val model = it[position]
                    for (item in model) {
                        if (position != 0) {
                            // An empty data cell is shown as "--" and is not passed to the number
                            // formatting below.
                            if (item.content.isEmpty()) {
                                item.content = "--"
                                continue
                            }

                            when (item.key) {
                                "STORE_NAME" -> {
                                }
                                "INDOOR_CONVERSIONS_RATE", "TRADE_CONVERSIONS_RATE" -> {

                                    // Rates arrive as fractions and are shown as percentages with
                                    // two decimals, e.g. "0.1234" becomes "12.34%".
                                    item.content =
                                        String.format("%.2f", item.content.toDouble() * 100) + "%"
                                }
                                "POS_AMOUNT" -> {

                                    // Amounts keep two decimals, e.g. "1234.5" becomes "1234.50".
                                    item.content =
                                        String.format("%.2f", item.content.toDouble())
                                }
                                else -> {

                                    // Every other numeric column is rounded to a whole number,
                                    // e.g. "12.0" becomes "12"; STORE_NAME is the only key left
                                    // untouched.
                                    item.content =
                                        String.format("%.0f", item.content.toDouble())
                                }
                            }

                        } else {
                            // Header row: mark the sorted column and localize the column titles
                            if (item.key == sortKey) {

                                // isDesc -1 marks the column DESC and 1 marks it ASC; any other
                                // value leaves sortType as it was, but the column is still flagged
                                // as sorted.
                                when (isDesc) {
                                    -1 -> {
                                        item.sortType = "DESC"
                                    }
                                    1 -> {
                                        item.sortType = "ASC"
                                    }
                                    else -> {

                                    }
                                }
                                item.isSort = true
                            } else {
                                // Only the column whose key equals sortKey keeps a sort direction.
                                item.sortType = ""
                            }

                            when {
                                // Header titles are compared case-insensitively against fixed
                                // server titles and replaced with localized resource strings; a
                                // title that matches none is shown as received.
                                item.content.equals("进店客流", true) -> {
                                    item.content = context.getString(R.string.str_traffic_in)
                                }
                                item.content.equals("过店客流", true) -> {
                                    item.content = context.getString(R.string.str_traffic_pass)
                                }
                                item.content.equals("进店转换率", true) -> {
                                    item.content = context.getString(R.string.indoor_rate)
                                }
                                item.content.equals("销售额", true) -> {
                                    item.content = context.getString(R.string.sales_amount)
                                }
                                item.content.equals("客单数", true) -> {
                                    item.content = context.getString(R.string.sales_trade)
                                }
                                item.content.equals("交易件数", true) -> {
                                    item.content = context.getString(R.string.sales_volume)
                                }
                                item.content.equals("成交转换率", true) -> {
                                    item.content = context.getString(R.string.sales_conversion_rate)
                                }
                                item.content.equals("门店名称", true) -> {
                                    item.content = context.getString(R.string.store_name_xml)
                                }
                            }
                        }
                    }
                }

                // The table is published only after all rows have been rewritten in place; an
                // empty BaseViewModelData then signals success to observers.
                formData.value = it
                baseData.value = BaseViewModelData()
            }

            // Failures keep the code and message in baseData for observers and also show the
            // message as a toast.
            onError { code, errorMessage ->
                baseData.value =
                        BaseViewModelData(code = code, msg = errorMessage)
                showToast(errorMessage)
            }

            onComplete {
                showDialog(false)
            }
        }
    }

    override suspend fun getDefaultArea(): AreaListModel? {
        val requestParam = NativeTreeRequestParam(false, false)
        // The area tree is prepared off the main thread first, because getAreaList reads the data
        // stored under the same request's paramKey.
        withContext(Dispatchers.IO) { StoreAreaDataManager.prepareData(requestParam) }

        val areaList = StoreAreaDataManager.getAreaList(requestParam.paramKey)

        // The first area in the list is the default, and null means no area is available.
        return if (areaList.isNotEmpty()) {
            areaList[0]
        } else {
            null
        }
    }
}
