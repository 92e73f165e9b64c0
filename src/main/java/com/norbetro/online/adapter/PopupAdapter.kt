/*
 * Shows popup text rows, coloring the selected row with theme_color and the others with
 * black_333333, and tracks which index is selected. setSelect moves the selection, and
 * getCheckedString reads the selected text.
 */
package com.norbetro.online.adapter

import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.norbetro.online.R

class PopupAdapter(data: List<PopupData>): BaseQuickAdapter<PopupData, BaseViewHolder>(R.layout.item_popup, data){
    var selectPosition = 0
    var repeatClickPositions = arrayListOf<Int>()

    override fun convert(helper: BaseViewHolder, item: PopupData) {
        val view = helper.getView<TextView>(R.id.tv_popup_item)
        view.text = item.content
        val color: Int
        if (item.isSelect){
            // Records the selected row's position when it is bound, so that setSelect later clears
            // the right entry.
            selectPosition = helper.layoutPosition
            color = mContext.resources.getColor(R.color.theme_color)
        }else{
            color = mContext.resources.getColor(R.color.black_333333)
        }
        view.setTextColor(color)
    }

    /**
     * For example, with selectPosition 0, setSelect(2) clears item 0, marks item 2, stores 2 and
     * rebinds all rows.
     */
    fun setSelect(position: Int){
        data[selectPosition].isSelect = false
        data[position].isSelect = true
        selectPosition = position
        notifyDataSetChanged()
    }

    fun getCheckedString(): String{
        return data[selectPosition].content
    }

    /**
     * True only if callers added position to repeatClickPositions.
     */
    fun isRepeatClick(position: Int): Boolean{
        return repeatClickPositions.contains(position)
    }
}
