/*
 * Requests customer-chat data for currentDate unchanged; sibling tasks pass a shifted date to the
 * same builder.
 */
package com.norbetro.online.fragment.maindashboard

import com.norbetro.online.retrofit.model.CommonResp
import com.norbetro.online.retrofit.model.cusflow.AccFlowTendencyModel

// 客户沟通情况 本期
internal fun AccFlowLiveDashboardFragment.customerChatCurrentTask(): CommonResp<AccFlowTendencyModel>? {
    return createCustomerNumChatAsyncTask(currentDate)
}
