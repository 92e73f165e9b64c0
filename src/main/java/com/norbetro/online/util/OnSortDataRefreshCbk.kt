/*
 * Callback for a sort refresh: a shop list on success, or failure.
 */
package com.norbetro.online.util

import com.norbetro.online.model.SimpleShopModel

interface OnSortDataRefreshCbk {
    fun onSucceed(isPullRefresh: Boolean = false, aa: MutableList<SimpleShopModel>)

    fun onfail()
}
