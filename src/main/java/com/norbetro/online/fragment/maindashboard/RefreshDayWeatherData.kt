/*
 * Fetches weather for the selected store over the current date range on IO, then updates the day
 * weather view.
 */
package com.norbetro.online.fragment.maindashboard

import com.norbetro.online.retrofit.api.CusFlowApi
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun CusFlowAreaDashboardFragment.refreshDayWeatherTask() {
    val dayWeatherResult = withContext(Dispatchers.IO) {
        CusFlowApi.getCusFlowWeather(
            selectedStoreId!!,
            currentDate.startDateLong,
            currentDate.endDateLong
        )
    }
    // A null or failed result leaves the view unchanged.
    if (dayWeatherResult?.isSucceed() == true) {
        refreshDayWeatherView(dayWeatherResult.data)
    }
}
