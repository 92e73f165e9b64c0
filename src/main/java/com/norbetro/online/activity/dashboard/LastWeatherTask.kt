/*
 * Builds the weather task for the current date's dateHuan value via createWeatherTask.
 */
package com.norbetro.online.activity.dashboard

internal suspend fun AccFlowOverviewActivity.lastWeatherTask() = createWeatherTask(currentDate.dateHuan)
