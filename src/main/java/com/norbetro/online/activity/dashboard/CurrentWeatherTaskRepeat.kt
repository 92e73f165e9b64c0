/*
 * Builds a weather task for the current date, the same call as currentWeatherTask.
 */
package com.norbetro.online.activity.dashboard

internal suspend fun AccFlowOverviewActivity.currentWeatherTaskRepeat() = createWeatherTask(currentDate)
