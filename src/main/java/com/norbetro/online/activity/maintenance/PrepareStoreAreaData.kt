/*
 * Passes the ref's tree request parameter to StoreAreaDataManager.prepareData; the ref must
 * already hold a non-null value.
 */
package com.norbetro.online.activity.maintenance

import com.norbetro.online.data.NativeTreeRequestParam
import com.norbetro.online.data.StoreAreaDataManager
import kotlin.jvm.internal.Ref

private suspend fun OperationAlarmAnalyzeActivity.prepareStoreAreaData(treeRefParam: Ref.ObjectRef<NativeTreeRequestParam?>) {
    StoreAreaDataManager.prepareData(treeRefParam.element!!)
}
