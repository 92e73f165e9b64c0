/*
 * Builds the flow task for the current date's dateTong value via createFlowTask.
 */
package com.norbetro.online.activity.dashboard

internal suspend fun AccFlowOverviewActivity.lastYearDayFlowTask() = createFlowTask(currentDate.dateTong)
