/*
 * Shows a store name in a list of stores checked by a person. Stores that are not finished are
 * drawn in a fixed dark colour, and all others in the view's own colour.
 */
package com.norbetro.online.adapter.task

import android.content.res.ColorStateList
import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.norbetro.online.R
import com.norbetro.online.model.tasklist.StoreCheckUser

class PersonnelDetailStoreAdapter(data: MutableList<StoreCheckUser>) :
    BaseQuickAdapter<StoreCheckUser, BaseViewHolder>(R.layout.item_store_name, data) {
    override fun convert(helper: BaseViewHolder, item: StoreCheckUser) {
        helper.getView<TextView>(R.id.tv_store_name).text = item.nameMap[item.storeId] ?: ""
        val nameView = helper.getView<TextView>(R.id.tv_store_name)
        // The first bind caches the view's original colours in its tag before any change, so a
        // recycled view that was turned dark can restore them later.
        if (nameView.tag == null) nameView.tag = nameView.textColors
        if (item.finishStatus == "UNFINISHED") {
            helper.getView<TextView>(R.id.tv_store_name).setTextColor(mContext.resources.getColor(R.color.black_333333))
        } else {
            // Any status other than the exact string "UNFINISHED" takes this branch.
            nameView.setTextColor(nameView.tag as ColorStateList)
        }
    }
}
