/*
 * Makes every descendant, leaf or not, a selectable item of its own. Selection never cascades to
 * children.
 */
package com.norbetro.online.model.common

class GroupSelectorNode : CommonListNode() {
    /**
     * Adds each child before recursing into it, so all descendants come out in depth-first
     * pre-order, with no leaf test, duplicate check or authority check; totalLeafCount in
     * refreshNodeState therefore counts every descendant.
     */
    override fun getLeaves(currentNode: CommonListNode, currentList: ArrayList<CommonListNode>, selectMode : Int) {
        currentNode.childrenNodeList?.forEach {
            when (selectMode) {
                SELECTE_MODE_TOTAL -> {
                    currentList.add(it)
                }

                SELECTE_MODE_SELECTED -> {
                    if (it.isSelected) {
                        currentList.add(it)
                    }
                }

                SELECTE_MODE_UNSELECTED -> {
                    if (!it.isSelected) {
                        currentList.add(it)
                    }
                }
                else ->{}
            }
            getLeaves(it, currentList, selectMode)
        }
    }

    override fun getSelectedState(): Boolean {
        return this.isSelected
    }

    /**
     * Only the given node's flag changes; its children keep their own selection.
     */
    override fun changeSelectState(currentNode: CommonListNode, selected: Boolean) {
        currentNode.isSelected =selected
    }

}
