package com.norbetro.online.entity

import com.chad.library.adapter.base.entity.MultiItemEntity

/** An area or store row (item type 1) of the district/store list; an area's stores are subItems. */
class LevelTwoItem : MultiItemEntity {
    var id: String? = null
    var info: String? = null
    val subItems = ArrayList<LevelThreeItem>()

    fun addSubItem(item: LevelThreeItem) {
        subItems.add(item)
    }

    override fun getItemType(): Int = 1
}
