package com.norbetro.online.fragment.maindashboard

// 客户沟通情况 环比/同比
internal fun AccFlowLiveDashboardFragment.customerChatTaskList5(): Any? {
    // isChain is read when this runs: true picks dateHuan, false picks dateTong.
    return createCustomerNumChatAsyncTask(if (isChain) currentDate.dateHuan else currentDate.dateTong)
}
