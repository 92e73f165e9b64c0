/*
 * Suspend extension requesting heat business time for the selected group and store.
 */
package com.norbetro.online.fragment.maindashboard

import com.norbetro.online.retrofit.api.CusFlowApi

suspend fun AccFlowLiveDashboardFragment.accHeatBusinessTimeTask()= CusFlowApi.getAccHeatBusinessTime(selectedGroupId, selectedStoreId, "BM00019")
