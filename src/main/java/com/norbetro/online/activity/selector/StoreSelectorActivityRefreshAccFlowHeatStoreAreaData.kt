/*
 * Follows the same refresh-and-copy steps as the other variants, but the manager reloads heat data
 * before the lists for param.paramKey are read.
 */
package com.norbetro.online.activity.selector

import com.norbetro.online.data.NativeTreeRequestParam
import com.norbetro.online.data.StoreAreaDataManager

internal fun StoreSelectorActivity.refreshAccFlowHeatStoreAreaData(param: NativeTreeRequestParam) {
    StoreAreaDataManager.refreshAccFlowHeatData(param)
    currentGroupList.clear()
    currentGroupList.addAll(StoreAreaDataManager.getAreaList(param.paramKey))
    currentStoreList.clear()
    currentStoreList.addAll(StoreAreaDataManager.getStoreList(param.paramKey))
    // In-store areas load only when the filter parameter enables them; otherwise nothing further
    // loads.
    if (storeFilterParam.showInStoreArea) {
        //加载门店区域
        getInStoreAreaList()
    }
}
