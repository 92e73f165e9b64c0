package com.norbetro.online.fragment.maindashboard

import com.norbetro.online.retrofit.model.CommonResp
import com.norbetro.online.retrofit.model.cusflow.AccRealtimeIndexFlowModel

// 流量数据 本期
internal fun AccFlowLiveDashboardFragment.flowDataTaskList1(): CommonResp<AccRealtimeIndexFlowModel>? {
    // Uses currentDate unchanged; flowDataTaskList2 uses its dateHuan instead.
    return createFlowAsyncTask(currentDate)
}
