package com.norbetro.online.fragment.maindashboard

import com.norbetro.online.data.NativeTreeRequestParam
import com.norbetro.online.data.StoreAreaDataManager
import kotlin.jvm.internal.Ref

/**
 * The Ref is read when this runs, so the latest param is used.
 */
fun prepareAccFlowAreaDataTask(param: Ref.ObjectRef<NativeTreeRequestParam>) {
    StoreAreaDataManager.prepareAccFlowAreaData(param.element)
}
