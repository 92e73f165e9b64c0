package com.norbetro.online.fragment.maindashboard

import com.norbetro.online.model.pickerview.PickerDateBaseModel

// 在线客户数 上周同日
internal fun AccFlowLiveDashboardFragment.customerDataTaskList3(): Any? {
    // The date is computed from currentDate by PickerDateBaseModel.getLastWeekThisDay, not stored
    // on it.
    return createCustomerNumAsyncTask(PickerDateBaseModel.getLastWeekThisDay(currentDate))
}
