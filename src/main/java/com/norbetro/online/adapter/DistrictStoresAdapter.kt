package com.norbetro.online.adapter

import android.view.View
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.norbetro.online.R
import com.norbetro.online.entity.LevelOneItem
import com.norbetro.online.entity.LevelThreeItem
import com.norbetro.online.entity.LevelTwoItem

/**
 * The district/store tree of DistrictStoreActivity: districts (type 0), their areas and stores
 * (type 1) and the areas' stores (type 2). The list starts with the districts only; tapping a row
 * that has sub-items shows or hides them in the same list, any other row goes to the item click
 * listener (the activity picks the store).
 */
class DistrictStoresAdapter(data: MutableList<MultiItemEntity>) :
    BaseMultiItemQuickAdapter<MultiItemEntity, BaseViewHolder>(data) {

    /** The rows whose sub-items are shown now. */
    private val expanded = HashSet<MultiItemEntity>()

    init {
        addItemType(0, R.layout.item_district_level_one)
        addItemType(1, R.layout.item_district_level_two)
        addItemType(2, R.layout.item_district_level_three)
    }

    override fun convert(helper: BaseViewHolder, item: MultiItemEntity) {
        val name = when (item) {
            is LevelOneItem -> item.info
            is LevelTwoItem -> item.info
            is LevelThreeItem -> item.info
            else -> null
        }
        helper.setText(R.id.tv_name, name ?: "")
        val hasSubItems = subItemsOf(item).isNotEmpty()
        helper.setText(R.id.tv_expand, if (!hasSubItems) "" else if (expanded.contains(item)) "▲" else "▼")
        helper.itemView.setOnClickListener { v: View ->
            val position = helper.adapterPosition
            if (position < 0 || position >= mData.size) return@setOnClickListener
            if (hasSubItems) {
                toggle(position)
            } else {
                onItemClickListener?.onItemClick(this, v, position)
            }
        }
    }

    private fun subItemsOf(item: MultiItemEntity): List<MultiItemEntity> = when (item) {
        is LevelOneItem -> item.subItems
        is LevelTwoItem -> item.subItems
        else -> emptyList()
    }

    private fun toggle(position: Int) {
        val item = mData[position]
        if (expanded.remove(item)) {
            val count = shownBelow(item)
            for (i in 0 until count) mData.removeAt(position + 1)
        } else {
            expanded.add(item)
            mData.addAll(position + 1, subItemsOf(item))
        }
        notifyDataSetChanged()
    }

    /** How many rows below an expanded item are its sub-items, with theirs when expanded too. */
    private fun shownBelow(item: MultiItemEntity): Int {
        var count = 0
        for (sub in subItemsOf(item)) {
            count += 1
            if (expanded.remove(sub)) count += shownBelow(sub)
        }
        return count
    }
}
