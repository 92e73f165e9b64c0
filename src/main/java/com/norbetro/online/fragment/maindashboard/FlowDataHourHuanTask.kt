/*
 * Fetches flow data for currentDate.dateHuan through createFlowAsyncTask; flowDataHourCurrentTask
 * calls the same builder with currentDate.
 */
package com.norbetro.online.fragment.maindashboard

import com.norbetro.online.retrofit.model.CommonResp
import com.norbetro.online.retrofit.model.cusflow.AccRealtimeIndexFlowModel

// 流量数据 环比
internal fun AccFlowLiveDashboardFragment.flowDataHourHuanTask(): CommonResp<AccRealtimeIndexFlowModel>? {
    return createFlowAsyncTask(currentDate.dateHuan)
}
