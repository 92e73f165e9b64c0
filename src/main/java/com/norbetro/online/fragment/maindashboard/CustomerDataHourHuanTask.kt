/*
 * Fetches the Map-shaped customer-number result for currentDate.dateHuan, ignoring isChain
 * entirely.
 */
package com.norbetro.online.fragment.maindashboard

import com.norbetro.online.retrofit.model.CommonResp

// 在线客户数 环比
internal fun AccFlowLiveDashboardFragment.customerDataHourHuanTask(): CommonResp<Map<String, Any>>? {
    return createCustomerNumAsyncTask(currentDate.dateHuan)
}
