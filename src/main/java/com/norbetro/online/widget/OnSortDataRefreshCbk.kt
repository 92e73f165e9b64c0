/*
 * Callback for sort data: onSucceed receives the store list, and onfail carries no detail.
 */
package com.norbetro.online.widget

import com.norbetro.online.retrofit.model.StoreModel

interface OnSortDataRefreshCbk {
    fun onSucceed(aa: List<StoreModel>)
    fun onfail()
}
