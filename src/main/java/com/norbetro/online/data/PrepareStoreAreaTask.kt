/*
 * A singleton that can be passed as a no-argument task and prepares store area data when invoked.
 */
package com.norbetro.online.data

/**
 * 准备区域数据
 */
internal object PrepareStoreAreaTask: () -> Unit {
    override fun invoke() {
        StoreAreaDataManager.prepareData(NativeTreeRequestParam(false, false))
    }

}
