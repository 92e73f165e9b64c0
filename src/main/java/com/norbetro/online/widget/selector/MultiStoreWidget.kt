/*
 * Multi-selection variant of the shared list selector in which only leaf nodes can be picked. The
 * adapter reports leaves as checkable and ignores clicks on other rows in onMyItemClick. A leaf
 * click is refused past maxSelection; otherwise the leaf is toggled, clickListener is told and the
 * list is redrawn. Submit is enabled once any leaf id is selected, and submitting enforces
 * minSelection before onSelectFinish. Unlike the group variant there is no same-depth rule.
 */
package com.norbetro.online.widget.selector

import android.content.Context
import android.util.AttributeSet
import android.widget.Button
import com.norbetro.online.R
import com.norbetro.online.adapter.common.CommonListRecyclerAdapter
import com.norbetro.online.model.common.CommonListNode
import com.norbetro.online.util.koToast

class MultiStoreWidget @JvmOverloads constructor(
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
        if (rootNode.getSelectedLeaveNodeIdList().size < minSelection) {
            koToast(context, context.getString(R.string.str_store_compare_not_allow))

        } else {
            getLis()?.onSelectFinish()
        }
    }

    override fun getAdapter(): CommonListRecyclerAdapter {
        return object : CommonListRecyclerAdapter() {

            init {
                // Copied once when the adapter is built, so later changes to the widget's value do
                // not reach this adapter instance.
                this.parentClickNextEnabled = this@MultiStoreWidget.getParentClickNextEnabled()
            }

            override fun getItemCheckAble(currentNode: CommonListNode): Boolean {
                return currentNode.isLeafNode
            }

            override fun onMyItemClick(currentNode: CommonListNode, position: Int) {
                if (currentNode.isLeafNode) {

                    // 只有叶子节点才可以选中
                    val leaves = rootNode.getSelectedLeaveNodeIdList()
                    val leaveSize = leaves.size
                    // Only a new pick is capped, so deselecting always passes, and maxSelection 0
                    // disables the cap; with a cap of 5 and 5 leaf ids selected, a sixth is
                    // refused.
                    if (maxSelection != 0 && !currentNode.isSelected && leaveSize >= maxSelection) {
                        val msg = String.format(context.getString(R.string.str_choice_above_warning), maxSelection)
                        koToast(context, msg)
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
            }

            override fun showSelectAll(position: Int): Boolean {
                return false
            }
        }
    }
}
