package com.norbetro.online.view.checkarea

import com.norbetro.online.retrofit.model.AreaListModel

/**
 * A tap on an entry of the AddressSelector's list: the entry, and the index of the tab (level)
 * it was picked on.
 */
interface OnItemClickListener {
    fun itemClick(selector: AddressSelector?, model: AreaListModel?, i: Int)
}
