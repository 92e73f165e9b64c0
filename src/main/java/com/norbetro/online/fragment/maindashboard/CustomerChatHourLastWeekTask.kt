/*
 * Requests customer-chat data for the date PickerDateBaseModel.getLastWeekThisDay derives from
 * currentDate, returning the nullable result of createCustomerNumChatAsyncTask unchanged.
 */
package com.norbetro.online.fragment.maindashboard

import com.norbetro.online.model.pickerview.PickerDateBaseModel
import com.norbetro.online.retrofit.model.CommonResp
import com.norbetro.online.retrofit.model.cusflow.AccFlowTendencyModel

// 客户沟通情况 上周同日
internal fun AccFlowLiveDashboardFragment.customerChatHourLastWeekTask(): CommonResp<AccFlowTendencyModel>? {
    return createCustomerNumChatAsyncTask(PickerDateBaseModel.getLastWeekThisDay(currentDate))
}
