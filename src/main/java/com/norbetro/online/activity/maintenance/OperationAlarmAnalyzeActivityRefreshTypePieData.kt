/*
 * Reloads the alarm-type pie chart behind a wait dialog: parameters are built and sent on the IO
 * dispatcher, and the dialog closes. A non-null successful list then redraws the pie and the alarm
 * type data; otherwise an error toast shows.
 */
package com.norbetro.online.activity.maintenance

import android.text.TextUtils
import com.norbetro.online.R
import com.norbetro.online.util.koToast
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun OperationAlarmAnalyzeActivity.refreshTypePieData() {
    showWaitDialog()
    val response = withContext(Dispatchers.IO) {
        val paramsMap = hashMapOf<String, Any>()
        paramsMap.put("startTime", currentDate.startDateLong)
        paramsMap.put("endTime", currentDate.endDateLong)

        // storeIds is sent only for a partial selection: 3 of 10 stores adds it, 10 of 10 or none
        // omits it, and a total of 0 sends any non-empty selection.
        if (selectedStoreIds.isNotEmpty() && (totalStoreSize == 0 || selectedStoreIds.size < totalStoreSize)) {
            paramsMap.put("storeIds", selectedStoreIds)
        }
        getTypePieData(paramsMap)
    }

    cancleDialog()
    if (null != response && response.isSucceed) {
        val dataList = response.data
        if (null != dataList) {
            refreshTypePieView(dataList)
            refreshAlarmTypeData()
        }
    } else {
        val errorDescription = response?.errorDescription
        val errorTxt =
            if ("null" == errorDescription || TextUtils.isEmpty(errorDescription)) getString(R.string.toast_get_data_faild) else errorDescription
        koToast(errorTxt.toString())
    }
}
