/*
 * Holds one tree request parameter, so a store-area refresh can be set up now and started by
 * calling run.
 */
package com.norbetro.online.fragment.maindashboard

import com.norbetro.online.data.NativeTreeRequestParam
import com.norbetro.online.data.StoreAreaDataManager

/**
 * param goes unchanged to StoreAreaDataManager.refreshData.
 */
internal class RefreshStoreAreaData(private val param: NativeTreeRequestParam){

    fun run(){

        StoreAreaDataManager.refreshData(param)
    }
}
