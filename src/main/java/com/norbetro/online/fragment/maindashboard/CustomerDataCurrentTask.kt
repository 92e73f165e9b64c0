package com.norbetro.online.fragment.maindashboard

import com.norbetro.online.retrofit.model.CommonResp

// 在线客户数 本期
internal fun AccFlowLiveDashboardFragment.customerDataCurrentTask(): CommonResp<Map<String, Any>>? {
    // Same call and argument as customerDataHourCurrentTask, so both return matching requests.
    return createCustomerNumAsyncTask(currentDate)
}
