package com.norbetro.online.fragment.maindashboard

import com.norbetro.online.data.NativeTreeRequestParam
import com.norbetro.online.data.StoreAreaDataManager

/**
 * Loads the area tree for param into StoreAreaDataManager's cache, where the default group and
 * store are then looked up. It blocks on the request, so it runs on the IO dispatcher.
 */
internal fun CusFlowUnitAreaDashboardFragment.loadAreaTree(param: NativeTreeRequestParam) =
    StoreAreaDataManager.prepareData(param)
