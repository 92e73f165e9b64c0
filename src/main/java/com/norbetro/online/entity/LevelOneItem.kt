package com.norbetro.online.entity

import com.chad.library.adapter.base.entity.MultiItemEntity

/** A district row (item type 0) of the district/store list; its areas and stores are subItems. */
class LevelOneItem : MultiItemEntity {
    var info: String? = null
    val subItems = ArrayList<LevelTwoItem>()

    fun addSubItem(item: LevelTwoItem) {
        subItems.add(item)
    }

    override fun getItemType(): Int = 0
}
