package com.norbetro.online.fragment.maindashboard

import com.norbetro.online.data.NativeTreeRequestParam
import com.norbetro.online.data.StoreAreaDataManager

import kotlin.jvm.internal.Ref

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Same work as prepareInitData, kept as a separate entry for a full refresh.
 */
suspend fun LiveAreaDashboardFragment.prepareRefreshAllData(param: Ref.ObjectRef<NativeTreeRequestParam>)
        = withContext(Dispatchers.IO) {
    StoreAreaDataManager.prepareData(param.element)
}
