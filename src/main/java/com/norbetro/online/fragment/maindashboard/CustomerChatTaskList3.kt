package com.norbetro.online.fragment.maindashboard

import com.norbetro.online.model.pickerview.PickerDateBaseModel

// 客户沟通情况 上周同日
internal fun AccFlowLiveDashboardFragment.customerChatTaskList3(): Any? {
    // The date is computed from currentDate by PickerDateBaseModel.getLastWeekThisDay, not stored
    // on it.
    return createCustomerNumChatAsyncTask(PickerDateBaseModel.getLastWeekThisDay(currentDate))
}
