/*
 * Loads batch scale and tendency data for a current period and a comparison period, then hands the
 * combined results to observers through LiveData. Each public method runs inside doAsync, makes
 * its Retrofit calls one after another with blocking execute(), and stores each response body in a
 * fresh holder object. A request that throws is only printed, so its slot stays null while the
 * remaining requests still run. showDialog(true) and showDialog(false) wrap the requests in both
 * methods.
 */
package com.norbetro.online.viewmodel

import androidx.lifecycle.MutableLiveData
import com.norbetro.online.model.pickerview.PickerDateBaseModel
import com.norbetro.online.retrofit.RetrofitManager
import com.norbetro.online.retrofit.model.cusflow.BatchScaleModel
import com.norbetro.online.retrofit.model.cusflow.BatchTendencyModel
import com.norbetro.online.viewmodel.base.BaseViewModel
import org.jetbrains.anko.doAsync

class BatchFlowViewModel : BaseViewModel() {

    /**
     * Written with postValue, because the values are produced on the doAsync background thread
     * rather than the main thread.
     */
    val tendencyData = MutableLiveData<CombineData>()
    val scaleData = MutableLiveData<ScaleCombineData>()

    /**
     * Each field stays null if its request threw, or if Retrofit returned a null body, as it does
     * for non-2xx responses.
     */
    class ScaleCombineData {
        var dataThisPeriod: BatchScaleModel? = null
        var dataLastPeriod: BatchScaleModel? = null
    }

    class CombineData {
        var dataThisPeriod: BatchTendencyModel? = null
        var dataLastPeriod: BatchTendencyModel? = null
        /**
         * Set only when currentDate.getMode() returns 2; in every other mode it remains null.
         */
        var dataLastWeekThisTime: BatchTendencyModel? = null
    }

    // 分布数据
    fun getBatchScale(requestParam: BatchFlowParam) {

        // The Retrofit calls below use synchronous execute(), so they must run off the main
        // thread.
        doAsync {
            // 显示加载框
            showDialog(true)

            // Each call builds its own holder, so two overlapping calls fill separate objects.
            val data = ScaleCombineData()
            val retrofitService = RetrofitManager.getRetrofitService()

            // 请求本期客流分布数据
            val batchScaleThisPeriod =
                retrofitService.getBatchScale(
                    requestParam.timeType,
                    requestParam.inStorePtId,
                    requestParam.storeId,
                    requestParam.groupId,
                    requestParam.currentDate.startDateLong.toString(),
                    requestParam.currentDate.endDateLong.toString()
                )
            // The exception is swallowed here so that a failed current-period request does not
            // stop the comparison-period request.
            try {
                data.dataThisPeriod = batchScaleThisPeriod.execute().body()
            } catch (e: Exception) {
                e.printStackTrace()
            }

            // 请求对比期客流分布数据
            val batchScaleLastPeriod =
                retrofitService.getBatchScale(
                    requestParam.timeType,
                    requestParam.inStorePtId,
                    requestParam.storeId,
                    requestParam.groupId,
                    requestParam.lastPeriodDate.startDateLong.toString(),
                    requestParam.lastPeriodDate.endDateLong.toString()
                )
            try {
                data.dataLastPeriod = batchScaleLastPeriod.execute().body()
            } catch (e: Exception) {
                e.printStackTrace()
            }

            // Posted once, after both requests have finished, so observers receive both periods
            // together; check either one for null.
            scaleData.postValue(data)
            // 隐藏加载框
            showDialog(false)
        }
    }

    // 趋势数据
    fun getTendency(requestParam: BatchFlowParam) {

        doAsync {
            // 开启加载框
            showDialog(true)

            val data = CombineData()
            val retrofitService = RetrofitManager.getRetrofitService()

            // 请求当前期客流趋势数据
            val batchFlowTendency =
                retrofitService.getBatchFlowTendency(
                    requestParam.timeType,
                    requestParam.inStorePtId,
                    requestParam.storeId,
                    requestParam.groupId,
                    requestParam.currentDate.startDateLong.toString(),
                    requestParam.currentDate.endDateLong.toString()
                )
            // Same pattern as getBatchScale: a failure here leaves dataThisPeriod null, and the
            // next request still runs.
            try {
                data.dataThisPeriod = batchFlowTendency.execute().body()
            } catch (e: Exception) {
                e.printStackTrace()
            }

            // 请求对比期客流趋势数据
            val batchFlowTendencyLastPeriod =
                retrofitService.getBatchFlowTendency(
                    requestParam.timeType,
                    requestParam.inStorePtId,
                    requestParam.storeId,
                    requestParam.groupId,
                    requestParam.lastPeriodDate.startDateLong.toString(),
                    requestParam.lastPeriodDate.endDateLong.toString()
                )
            try {
                data.dataLastPeriod = batchFlowTendencyLastPeriod.execute().body()
            } catch (e: Exception) {
                e.printStackTrace()
            }

            // mode 为 2 时,再请求上周同日数据
            if (requestParam.currentDate.getMode() == 2) {
                // Uses the same query fields but takes its range from currentDate.lastWeekThisDay
                // instead of lastPeriodDate.
                val batchFlowTendencyLastWeek =
                    retrofitService.getBatchFlowTendency(
                        requestParam.timeType,
                        requestParam.inStorePtId,
                        requestParam.storeId,
                        requestParam.groupId,
                        requestParam.currentDate.lastWeekThisDay.startDateLong.toString(),
                        requestParam.currentDate.lastWeekThisDay.endDateLong.toString()
                    )

                try {
                    data.dataLastWeekThisTime = batchFlowTendencyLastWeek.execute().body()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            // 关闭加载框
            showDialog(false)

            // Unlike getBatchScale, this posts after the dialog is hidden rather than before.
            tendencyData.postValue(data)
        }
    }

    /**
     * timeType, inStorePtId, storeId and groupId are passed unchanged to every request. Each date
     * model supplies startDateLong and endDateLong, which are sent as decimal strings.
     */
    data class BatchFlowParam(
        var timeType: String? = null,
        var inStorePtId: String? = null,
        var storeId: String? = null,
        var groupId: String? = null,
        var areaName: String? = null,
        var currentDate: PickerDateBaseModel,
        var lastPeriodDate: PickerDateBaseModel
    )

}
