package com.norbetro.online.fragment.maindashboard

// 在线客户数 本期
internal fun AccFlowLiveDashboardFragment.customerDataTaskList4(): Any? {
    // Same call and argument as customerDataTaskList1, so both return matching requests.
    return createCustomerNumAsyncTask(currentDate)
}
