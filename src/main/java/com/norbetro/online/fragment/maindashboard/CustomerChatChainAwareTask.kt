/*
 * Fetches customer-chat data for currentDate.dateHuan when isChain is true and for
 * currentDate.dateTong otherwise, with isChain read at call time.
 */
package com.norbetro.online.fragment.maindashboard

import com.norbetro.online.retrofit.model.CommonResp
import com.norbetro.online.retrofit.model.cusflow.AccFlowTendencyModel

// 客户沟通情况 环比/同比
internal fun AccFlowLiveDashboardFragment.customerChatChainAwareTask(): CommonResp<AccFlowTendencyModel>? {
    return createCustomerNumChatAsyncTask(if (isChain) currentDate.dateHuan else currentDate.dateTong)
}
