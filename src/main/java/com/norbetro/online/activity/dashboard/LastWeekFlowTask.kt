/*
 * Builds the flow task for the date that PickerDateBaseModel.getLastWeekThisDay returns for the
 * current date.
 */
package com.norbetro.online.activity.dashboard

import com.norbetro.online.model.pickerview.PickerDateBaseModel

internal suspend fun AccFlowOverviewActivity.lastWeekFlowTask() =
    createFlowTask(PickerDateBaseModel.getLastWeekThisDay(currentDate))
