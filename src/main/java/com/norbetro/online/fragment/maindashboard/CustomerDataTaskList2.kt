package com.norbetro.online.fragment.maindashboard

// 在线客户数 环比
internal fun AccFlowLiveDashboardFragment.customerDataTaskList2(): Any? {
    // Passes currentDate.dateHuan rather than currentDate itself, so this fetches the comparison
    // period.
    return createCustomerNumAsyncTask(currentDate.dateHuan)
}
