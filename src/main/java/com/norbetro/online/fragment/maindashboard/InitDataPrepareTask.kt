package com.norbetro.online.fragment.maindashboard

import com.norbetro.online.data.NativeTreeRequestParam
import com.norbetro.online.data.StoreAreaDataManager

import kotlin.jvm.internal.Ref

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Runs the blocking prepareData on the IO pool, reading param.element at call time.
 */
suspend fun LiveAreaDashboardFragment.prepareInitData(param: Ref.ObjectRef<NativeTreeRequestParam>) =
    withContext(Dispatchers.IO) {
        StoreAreaDataManager.prepareData(param.element)
    }
