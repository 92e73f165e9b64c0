/*
 * Requests the Map-shaped customer-number result for currentDate.dateHuan when isChain holds,
 * otherwise for currentDate.dateTong.
 */
package com.norbetro.online.fragment.maindashboard

import com.norbetro.online.retrofit.model.CommonResp

// 在线客户数 环比/同比
internal fun AccFlowLiveDashboardFragment.customerDataChainAwareTask(): CommonResp<Map<String, Any>>? {
    return createCustomerNumAsyncTask(if (isChain) currentDate.dateHuan else currentDate.dateTong)
}
