package com.norbetro.online.fragment.maindashboard

// 在线客户数 环比/同比
internal fun AccFlowLiveDashboardFragment.customerDataTaskList5(): Any? {
    // isChain is read when this runs: true picks dateHuan, false picks dateTong.
    return createCustomerNumAsyncTask(if (isChain) currentDate.dateHuan else currentDate.dateTong)
}
