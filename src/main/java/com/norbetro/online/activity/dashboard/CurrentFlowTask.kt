/*
 * Builds the flow task for the activity's current date via createFlowTask.
 */
package com.norbetro.online.activity.dashboard

internal suspend fun AccFlowOverviewActivity.currentFlowTask() = createFlowTask(currentDate)
