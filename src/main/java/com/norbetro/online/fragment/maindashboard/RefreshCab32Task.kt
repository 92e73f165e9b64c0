/*
 * Background body for an Anko async call that refreshes store and area data limited to capability
 * 32 and rebuilds the fragment's store tree from it. It then records on the UI thread whether the
 * root area has any stores.
 */
package com.norbetro.online.fragment.maindashboard

import com.norbetro.online.data.NativeTreeRequestParam
import com.norbetro.online.data.StoreAreaDataManager

import org.jetbrains.anko.AnkoAsyncContext
import org.jetbrains.anko.uiThread

/**
 * 刷新功能清单
 */
class RefreshCab32Task(val fragment: LiveAreaDashboardFragment) :
    (AnkoAsyncContext<LiveAreaDashboardFragment>) -> Unit {
    override fun invoke(it: AnkoAsyncContext<LiveAreaDashboardFragment>) {
        val param = NativeTreeRequestParam().apply {
            this.capabilities = arrayListOf(32)
        }

        StoreAreaDataManager.refreshData(param)
        fragment.storeDataBuilder.buildNode(
            StoreAreaDataManager.getStoreList(param.paramKey),
            StoreAreaDataManager.getAreaList(param.paramKey)
        )
        // showUnit is set only after buildNode has run, so the lookup sees the rebuilt tree.
        it.uiThread {
            //判断当前区域下是否有绑定门店
            val list =
                fragment.storeDataBuilder.findStoresByAreaId(fragment.rootAreaId)
            fragment.showUnit = list.isNotEmpty()
        }
    }
}
