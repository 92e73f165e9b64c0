package com.norbetro.online.fragment.maindashboard

// 流量数据 环比
internal fun AccFlowLiveDashboardFragment.flowDataTaskList2(): Any? {
    // Passes currentDate.dateHuan rather than currentDate itself, so this fetches the comparison
    // period.
    return createFlowAsyncTask(currentDate.dateHuan)
}
