/*
 * Binds each string of the list to the tv_item text of an item_list_dialog row, one row per
 * string.
 */
package com.norbetro.online.adapter.dialog

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.norbetro.online.R

/**
 * The rows of ListDialog: one text per row.
 */
class ListDialogAdapter(data: List<String>) : BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_list_dialog, data) {

    override fun convert(helper: BaseViewHolder, item: String) {
        helper.setText(R.id.tv_item, item)
    }
}
