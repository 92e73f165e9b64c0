/*
 * Builds the weather task for the activity's current date via createWeatherTask.
 */
package com.norbetro.online.activity.dashboard

internal suspend fun AccFlowOverviewActivity.currentWeatherTask() = createWeatherTask(currentDate)
