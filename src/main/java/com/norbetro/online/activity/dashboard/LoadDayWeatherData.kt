/*
 * Fetches weather for the selected store over the current date range on IO. It refreshes the day
 * weather view only on a successful response, then calls checkRefreshComplete in either case.
 */
package com.norbetro.online.activity.dashboard

import com.norbetro.online.retrofit.api.CusFlowApi
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun AccFlowOverviewActivity.loadDayWeatherData() {
    val dayWeatherResp = withContext(Dispatchers.IO) {
        CusFlowApi.getCusFlowWeather(
            selectedStoreId!!,
            currentDate.startDateLong,
            currentDate.endDateLong)
    }
    if (dayWeatherResp != null && dayWeatherResp.isSucceed()) {
        refreshDayWeatherView(dayWeatherResp.data)
    }

    checkRefreshComplete()
}
