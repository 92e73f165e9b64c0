/*
 * Runs StoreAreaDataManager.prepareData for the given param on the IO pool and returns its result
 * to the suspending caller.
 */
package com.norbetro.online.fragment.maindashboard

import com.norbetro.online.data.NativeTreeRequestParam
import com.norbetro.online.data.StoreAreaDataManager


import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun LiveAreaDashboardFragment.prepareRefreshAllData(param: NativeTreeRequestParam)
        = withContext(Dispatchers.IO) {
    StoreAreaDataManager.prepareData(param)
}
