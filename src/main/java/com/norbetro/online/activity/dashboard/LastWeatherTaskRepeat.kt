/*
 * Repeats lastWeatherTask's call, building a weather task for the current date's dateHuan.
 */
package com.norbetro.online.activity.dashboard

internal suspend fun AccFlowOverviewActivity.lastWeatherTaskRepeat() = createWeatherTask(currentDate.dateHuan)
