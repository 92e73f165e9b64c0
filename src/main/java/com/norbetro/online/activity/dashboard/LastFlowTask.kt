/*
 * Builds the flow task for the current date's dateHuan value via createFlowTask.
 */
package com.norbetro.online.activity.dashboard

internal suspend fun AccFlowOverviewActivity.lastFlowTask() = createFlowTask(currentDate.dateHuan)
