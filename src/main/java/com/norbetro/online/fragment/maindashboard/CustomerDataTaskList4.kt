package com.norbetro.online.fragment.maindashboard

import com.norbetro.online.retrofit.model.CommonResp

// 在线客户数 本期
internal fun AccFlowLiveDashboardFragment.customerDataTaskList4(): CommonResp<Map<String, Any>>? {
    // Same call and argument as customerDataTaskList1, so both return matching requests.
    return createCustomerNumAsyncTask(currentDate)
}
