package com.norbetro.online.fragment.maindashboard

// 客户沟通情况 环比
internal fun AccFlowLiveDashboardFragment.customerChatTaskList2(): Any? {
    // Passes currentDate.dateHuan rather than currentDate itself, so this fetches the comparison
    // period.
    return createCustomerNumChatAsyncTask(currentDate.dateHuan)
}
