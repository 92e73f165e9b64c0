/*
 * Shows groups of CusFlowIndexModel, each with a group checkbox and a nested list of
 * CusFlowIndexLabelModel checkboxes that can be collapsed. Label and group checkboxes stay in step
 * by changing isChecked directly on the shared models, and the nested list is then redrawn.
 * getSelectResults reads those same flags back to collect every checked label across all groups.
 */
package com.norbetro.online.adapter.dashboard

import android.content.Context
import android.view.View
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.norbetro.online.R
import com.norbetro.online.util.AnimtionHelper
import com.norbetro.online.viewmodel.CusFlowIndexLabelModel
import com.norbetro.online.viewmodel.CusFlowIndexModel

class CusFlowRankIndexSelectAdapter(data: MutableList<CusFlowIndexModel>, context: Context) : BaseQuickAdapter<CusFlowIndexModel, BaseViewHolder>(R.layout.item_index_selection, data) {
    private val ctx: Context = context
    override fun convert(helper: BaseViewHolder?, item: CusFlowIndexModel?) {
        val view = helper?.getView<ImageView>(R.id.iv_right_mark)
        val cbTitle = helper?.getView<CheckBox>(R.id.cb_title)
        // Each bind builds a new label adapter and layout manager over the group's index list; a
        // null item throws here.
        val adapter = CusFlowRankIndexSelectLabelAdapter(item?.index!!)
        val rv = helper?.getView<RecyclerView>(R.id.rv_index_selection_label)
        rv?.layoutManager = LinearLayoutManager(ctx)
        rv?.adapter = adapter
        checkedTitle(cbTitle, item.index)
        adapter.setOnItemClickListener(object : BaseQuickAdapter.OnItemClickListener {
            override fun onItemClick(baseQuickAdapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
                // Tapping a label flips its model flag, then updates the group checkbox to match
                // and redraws the labels.
                item.index[position].isChecked = !item.index[position].isChecked
                checkedTitle(cbTitle, item.index)
                adapter.notifyDataSetChanged()

            }
        })
        helper?.getView<TextView>(R.id.tv_title_label)?.apply {
            text = item.indexTypeGroupName
            setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    // Tapping the title hides or shows the label list and rotates the
                    // iv_right_mark arrow to match; when the list is INVISIBLE, nothing happens.
                    rv?.apply {
                        when (visibility) {
                            View.VISIBLE -> {
                                visibility = View.GONE
                                view?.startAnimation(AnimtionHelper.getArrowAWAnim(ctx))
                            }
                            View.GONE -> {
                                visibility = View.VISIBLE
                                view?.startAnimation(AnimtionHelper.getArrowCWAnim(ctx))
                            }
                            else -> {
                            }
                        }
                    }
                }
            })
        }
        cbTitle?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // The group checkbox has already toggled when this runs, so its new state is
                // copied to every label in the group.
                if (cbTitle.isChecked) {
                    for (t in item.index) {
                        t.isChecked = true
                    }
                } else {
                    for (t in item.index) {
                        t.isChecked = false
                    }
                }
                adapter.notifyDataSetChanged()
            }
        })
    }

    private fun checkedTitle(cbTitle: CheckBox?, indexs: List<CusFlowIndexLabelModel>) {
        // all() is true for an empty list, so a group with no labels shows its checkbox as
        // checked.
        val isCheckedLists = indexs.all { it.isChecked }
        cbTitle?.isChecked = isCheckedLists

    }
    /**
     * Walks the groups in order and returns their checked labels in that order; the result is an
     * empty list when nothing is checked.
     */
    fun getSelectResults():List<CusFlowIndexLabelModel>{
        val list = mutableListOf<CusFlowIndexLabelModel>()
        data.forEach {
            it.index.forEach { filerit ->
                if (filerit.isChecked) {
                    list.add(filerit)
                }
            }
        }
        return list
    }
}
