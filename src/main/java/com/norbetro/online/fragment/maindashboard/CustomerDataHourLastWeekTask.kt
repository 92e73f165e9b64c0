/*
 * Fetches the Map-shaped customer-number result for the date that
 * PickerDateBaseModel.getLastWeekThisDay computes from currentDate.
 */
package com.norbetro.online.fragment.maindashboard

import com.norbetro.online.model.pickerview.PickerDateBaseModel
import com.norbetro.online.retrofit.model.CommonResp

// 在线客户数 上周同日
internal fun AccFlowLiveDashboardFragment.customerDataHourLastWeekTask(): CommonResp<Map<String, Any>>? {
    return createCustomerNumAsyncTask(PickerDateBaseModel.getLastWeekThisDay(currentDate))
}
