package com.norbetro.online.fragment.maindashboard

import com.norbetro.online.data.NativeTreeRequestParam
import com.norbetro.online.data.StoreAreaDataManager

/**
 * Blocks on the request, so it runs on the IO dispatcher.
 */
internal fun prepareAccFlowAreaDataTask(param: NativeTreeRequestParam) {
    StoreAreaDataManager.prepareAccFlowAreaData(param)
}
