/*
 * Binds each label's name and checked state to its row; the checkbox only displays isChecked, and
 * toggling is handled by the parent adapter through its item click listener.
 */
package com.norbetro.online.adapter.dashboard

import android.widget.CheckBox

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.norbetro.online.R
import com.norbetro.online.viewmodel.CusFlowIndexLabelModel

class CusFlowRankIndexSelectLabelAdapter(data: List<CusFlowIndexLabelModel>):BaseQuickAdapter<CusFlowIndexLabelModel,BaseViewHolder>(R.layout.item_index_selection_label, data){
    override fun convert(helper: BaseViewHolder?, item: CusFlowIndexLabelModel?) {
        helper?.setText(R.id.tv_title_label,item?.name)
        // A null item throws here.
        helper?.getView<CheckBox>(R.id.cb_label)?.isChecked= item?.isChecked!!
    }

}
