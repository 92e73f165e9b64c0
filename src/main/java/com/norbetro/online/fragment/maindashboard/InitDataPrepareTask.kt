package com.norbetro.online.fragment.maindashboard

import com.norbetro.online.data.NativeTreeRequestParam
import com.norbetro.online.data.StoreAreaDataManager


import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Runs the blocking prepareData on the IO pool, reading param at call time.
 */
internal suspend fun LiveAreaDashboardFragment.prepareInitData(param: NativeTreeRequestParam) =
    withContext(Dispatchers.IO) {
        StoreAreaDataManager.prepareData(param)
    }
