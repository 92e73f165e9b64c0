package com.norbetro.online.fragment.maindashboard

import com.norbetro.online.retrofit.model.CommonResp

// 在线客户数 本期
internal fun AccFlowLiveDashboardFragment.customerDataHourCurrentTask(): CommonResp<Map<String, Any>>? {
    // Uses currentDate unchanged; customerDataCurrentTask issues this same request.
    return createCustomerNumAsyncTask(currentDate)
}
