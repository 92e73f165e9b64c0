/*
 * Refreshes the manager's general data through refreshData, then replaces the activity's area and
 * store lists with those stored under param.paramKey.
 */
package com.norbetro.online.activity.selector

import com.norbetro.online.data.NativeTreeRequestParam
import com.norbetro.online.data.StoreAreaDataManager

internal fun StoreSelectorActivity.refreshStoreAreaDataV2(param: NativeTreeRequestParam) {
    StoreAreaDataManager.refreshData(param)
    currentGroupList.clear()
    currentGroupList.addAll(StoreAreaDataManager.getAreaList(param.paramKey))
    currentStoreList.clear()
    currentStoreList.addAll(StoreAreaDataManager.getStoreList(param.paramKey))
    // Loads in-store areas as an extra step, only when the filter enables it.
    if (storeFilterParam.showInStoreArea) {
        //加载门店区域
        getInStoreAreaList()
    }
}
