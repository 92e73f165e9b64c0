/*
 * Requests customer-chat data for currentDate.dateHuan regardless of isChain, unlike
 * customerChatChainAwareTask, which switches on it.
 */
package com.norbetro.online.fragment.maindashboard

import com.norbetro.online.retrofit.model.CommonResp
import com.norbetro.online.retrofit.model.cusflow.AccFlowTendencyModel

// 客户沟通情况 环比
internal fun AccFlowLiveDashboardFragment.customerChatHourHuanTask(): CommonResp<AccFlowTendencyModel>? {
    return createCustomerNumChatAsyncTask(currentDate.dateHuan)
}
