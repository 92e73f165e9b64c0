/*
 * Passes the tree request parameters directly to StoreAreaDataManager so that it prepares the
 * heat-area data.
 */
package com.norbetro.online.activity.dashboard

import com.norbetro.online.data.NativeTreeRequestParam
import com.norbetro.online.data.StoreAreaDataManager

/**
 * 准备数据
 */
internal fun prepareAccFlowHeatAreaData(param: NativeTreeRequestParam) {
    StoreAreaDataManager.prepareAccFlowHeatAreaData(param)
}
