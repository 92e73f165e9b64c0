package com.norbetro.online.fragment.maindashboard

import com.norbetro.online.retrofit.model.CommonResp
import com.norbetro.online.retrofit.model.cusflow.AccRealtimeIndexFlowModel

// 流量数据 本期
internal fun AccFlowLiveDashboardFragment.flowDataHourCurrentTask(): CommonResp<AccRealtimeIndexFlowModel>? {
    // Uses currentDate unchanged; flowDataHourHuanTask uses its dateHuan instead.
    return createFlowAsyncTask(currentDate)
}
