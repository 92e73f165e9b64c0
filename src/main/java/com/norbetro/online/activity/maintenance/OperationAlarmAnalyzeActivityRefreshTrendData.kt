/*
 * Reloads the trend chart from a deep copy of currentDate: trend details are fetched on the IO
 * dispatcher, then the chart is redrawn with that copy or an error toast appears, and
 * checkRefreshComplete runs after either outcome.
 */
package com.norbetro.online.activity.maintenance

import android.text.TextUtils
import com.norbetro.online.R
import com.norbetro.online.model.pickerview.PickerDateBaseModel
import com.norbetro.online.util.deepClone
import com.norbetro.online.util.koToast
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlin.jvm.internal.Ref

suspend fun OperationAlarmAnalyzeActivity.refreshTrendData() {
    val date = deepClone(currentDate)
    resetCurrentDate(date)
    val response = withContext(Dispatchers.IO) {
        fetchTrendDetails(Ref.ObjectRef<PickerDateBaseModel?>().also { it.element = date })
    }

    if (null != response && response.isSucceed) {
        refreshTendencyChatView(response.data, date)
    } else {
        val errorDescription = response?.errorDescription
        // An error text that is empty or literally "null" falls back to the generic load-failure
        // string.
        val errorTxt =
            if ("null" == errorDescription || TextUtils.isEmpty(errorDescription)) getString(R.string.toast_get_data_faild) else errorDescription
        koToast(errorTxt.toString())
    }
    checkRefreshComplete()
}
