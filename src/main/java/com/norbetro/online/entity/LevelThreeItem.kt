package com.norbetro.online.entity

import com.chad.library.adapter.base.entity.MultiItemEntity

/** A store row (item type 2) under an area of the district/store list. */
class LevelThreeItem : MultiItemEntity {
    var id: String? = null
    var info: String? = null

    override fun getItemType(): Int = 2
}
