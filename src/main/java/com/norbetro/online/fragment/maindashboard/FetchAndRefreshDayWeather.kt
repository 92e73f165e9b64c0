/*
 * Fetches weather on the IO dispatcher for the selected store over the current date range. It
 * refreshes the weather view only on success and always calls checkRefreshComplete.
 */
package com.norbetro.online.fragment.maindashboard

import com.norbetro.online.retrofit.api.CusFlowApi
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun AccFlowLiveDashboardFragment.fetchAndRefreshDayWeather() {
    val dayWeather = withContext(Dispatchers.IO) {
        CusFlowApi.getCusFlowWeather(
            selectedStoreId!!,
            currentDate.startDateLong,
            currentDate.endDateLong
        )
    }

    if (dayWeather?.isSucceed == true) {
        refreshDayWeatherView(dayWeather.data)
    }

    checkRefreshComplete()
}
