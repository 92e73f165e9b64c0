package com.norbetro.online.fragment.maindashboard

// 客户沟通情况 本期
internal fun AccFlowLiveDashboardFragment.customerChatTaskList4(): Any? {
    // Uses currentDate unchanged; the other chat tasks derive their dates from it.
    return createCustomerNumChatAsyncTask(currentDate)
}
