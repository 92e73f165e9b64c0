package com.norbetro.online.fragment.maindashboard

// 流量数据 本期
internal fun AccFlowLiveDashboardFragment.flowDataTaskList1(): Any? {
    // Uses currentDate unchanged; flowDataTaskList2 uses its dateHuan instead.
    return createFlowAsyncTask(currentDate)
}
