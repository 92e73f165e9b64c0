package com.norbetro.online.fragment.maindashboard

// 在线客户数 本期
internal fun AccFlowLiveDashboardFragment.customerDataTaskList1(): Any? {
    // Uses currentDate unchanged; customerDataTaskList4 issues this same request.
    return createCustomerNumAsyncTask(currentDate)
}
