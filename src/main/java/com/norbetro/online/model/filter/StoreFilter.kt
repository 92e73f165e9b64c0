/*
 * Tracks which store IDs are selected out of a full list. realFilter exposes the selection,
 * getFilterStrShow formats its count and resetFilter restores the full list.
 */
package com.norbetro.online.model.filter

import android.content.Context
import com.norbetro.online.data.ResEnum
import com.norbetro.online.data.ResManager

open class StoreFilter: IFilterData<List<String>> {
    //组名称
    var groupName : String = ""
    //组ID
    var groupId :String = ""
    //当前选择门店
    private val selectedStoreIDList = ArrayList<String>()
    //所有门店
    private val totalStoreIDs = ArrayList<String>()

    constructor()

    /**
     * Copies both lists' elements, and the selection is not checked against allStores.
     */
    constructor(allStores: List<String>,selectedStore: List<String> = emptyList()) {
        totalStoreIDs.addAll(allStores)
        selectedStoreIDList.addAll(selectedStore)
    }

    override val realFilter: List<String> get() {
        // Returns the live backing list, so a held reference changes with later reset or set
        // calls.
        return selectedStoreIDList
    }

    val size: Int
        get() = selectedStoreIDList.size

    override fun getFilterStrShow(ctx: Context): String {
        return ResManager.formatResData(ResEnum.FORMATTER_NUM_STORE,size.toString())
    }

    /**
     * Resetting selects every store rather than none.
     */
    override fun resetFilter() {
        selectedStoreIDList.clear()
        selectedStoreIDList.addAll(totalStoreIDs)
    }

    override fun setCurrentFilter(f: List<String>) {
        selectedStoreIDList.clear()
        selectedStoreIDList.addAll(f)
    }
}
