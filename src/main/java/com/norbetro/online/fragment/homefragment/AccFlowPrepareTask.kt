/*
 * Wraps one suspending call that fills global accumulated-flow heat-area data from a shared
 * request parameter.
 */
package com.norbetro.online.fragment.homefragment

import com.norbetro.online.data.NativeTreeRequestParam
import com.norbetro.online.data.StoreAreaDataManager
import kotlin.jvm.internal.Ref

/**
 * The ObjectRef is read only when invoked, so the caller may swap its element after building the
 * task.
 */
internal class AccFlowPrepareTask(private val param: Ref.ObjectRef<NativeTreeRequestParam>) {
    suspend operator fun invoke() {
        //初始化累计客流热力图界面区域的全局数据
        StoreAreaDataManager.prepareAccFlowHeatAreaData(param.element)
    }
}
