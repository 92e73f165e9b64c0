/*
 * Multi-selection variant of the shared list selector whose adapter reports non-leaf nodes as
 * checkable. A row click runs onMyItemClick, which rejects picks past maxSelection or at another
 * depth, then toggles the node, notifies clickListener and redraws. Submit is enabled once any
 * selected leaf id exists, and submitting enforces minSelection before calling onSelectFinish.
 */
package com.norbetro.online.widget.selector

import android.content.Context
import android.util.AttributeSet
import android.widget.Button
import com.norbetro.online.R
import com.norbetro.online.adapter.common.CommonListRecyclerAdapter
import com.norbetro.online.model.common.CommonListNode
import com.norbetro.online.util.koToast

class MultiGroupWidget @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : CommonListWidget(
    context, attrs, defStyleAttr
) {

    override fun refreshBottomView() {
        super.refreshBottomView()
        findViewById<Button>(R.id.btn_submit).isEnabled =
            rootNode.getSelectedLeaveNodeIdList().size > 0
    }

    override fun singleChoose() {
        // do nothing
    }

    override fun onSubmitClick() {
        // With minSelection 2 and one selected leaf id, this shows the not-allowed toast and the
        // listener is not called.
        if (rootNode.getSelectedLeaveNodeIdList().size < minSelection) {
            koToast(context, context.getString(R.string.str_region_compare_not_allow))

        } else {
            getLis()?.onSelectFinish()
        }
    }

    override fun resetData() {
        rootNode.getSelectedLeaves().forEach { it.isSelected = false }
    }

    override fun getAdapter(): CommonListRecyclerAdapter {
        return object : CommonListRecyclerAdapter() {
            override fun getItemCheckAble(currentNode: CommonListNode): Boolean {
                return !currentNode.isLeafNode
            }

            override fun onMyItemClick(currentNode: CommonListNode, position: Int) {
                val list = rootNode.getSelectedLeaves()
                // The cap only blocks adding, so an already selected node can still be unselected,
                // and maxSelection 0 means no cap; with a cap of 3 and 3 selected, a fourth pick
                // toasts and returns.
                if (!currentNode.isSelected && maxSelection != 0 && list.size >= maxSelection) {
                    val msg = String.format(context.getString(R.string.str_choice_above_warning), maxSelection)
                    koToast(context, msg)
                    return
                }

                // Depth is compared against the first selected entry, so once anything is selected
                // every pick must match its depth unless disableSameDepth is set.
                if (list.size > 0 && !disableSameDepth && currentNode.depth != list[0].depth) {
                    koToast(context, context.getString(R.string.str_choose_same_level))
                    return
                }

                // set current node check or un check
                currentNode.selectOrUnselect()

                clickListener?.onItemClick(
                    clickNode = currentNode, clickPosition = position,
                    clickFor = CommonListClickListener.CLICK_FOR_CHOOSE
                )

                notifyDataSetChanged()
            }

            override fun showSelectAll(position: Int): Boolean {
                return false
            }
        }
    }
}
