/*
 * Fetches time-aggregated alarm type details on the IO dispatcher, filtered by the given date
 * range, the selected stores and the config type.
 */
package com.norbetro.online.activity.maintenance

import com.norbetro.online.model.pickerview.PickerDateBaseModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlin.jvm.internal.Ref

internal suspend fun OperationAlarmAnalyzeActivity.fetchTrendDetails(trendDate: Ref.ObjectRef<PickerDateBaseModel?>) =
    withContext(Dispatchers.IO) {
        val param = hashMapOf<String, Any>(
            "startTime" to trendDate.element!!.startDateLong,
            "endTime" to trendDate.element!!.endDateLong,
            "timeType" to trendDate.element!!.timeType
        )
        // Sends storeIds only for a partial selection: 3 of 10 adds it, while 10 of 10 or none
        // omits it.
        if (selectedStoreIds.isNotEmpty() && (totalStoreSize == 0 || selectedStoreIds.size < totalStoreSize)) {
            param["storeIds"] = selectedStoreIds
        }
        if (configTypeOption > 0) {
            // Index 0 means all types, so option i maps to configIdOptions[i - 1].
            param["configId"] = configIdOptions[configTypeOption - 1]
        }
        param["aggType"] = "TIME"

        getOperationAlarmsTypeDetails(param)
    }
