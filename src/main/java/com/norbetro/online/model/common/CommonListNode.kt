/*
 * Models one node of a selectable tree and answers questions about the leaves below it. Children
 * hang off childrenNodeList, and getLeaves and getAllChildNodes walk that list, filtering by one
 * of three select modes. changeSelectState writes isSelected down a subtree. refreshNodeState
 * recomputes the cached leaf counts and the node's own isSelected from those walks, so it has to
 * run after selection or child changes before getTotalLeavesSize, getSelectedLeavesSize or a
 * non-leaf getSelectedState give current answers. Subclasses may override the walk, the state rule
 * and the cascade.
 */
package com.norbetro.online.model.common

import com.norbetro.online.constant.CommonSelectorNodeType
import com.norbetro.online.model.SortBase

import java.io.Serializable
import java.util.LinkedList

open class CommonListNode : SortBase(),
    Serializable {

    /**
     * Mode codes passed to getLeaves and getAllChildNodes: 0 takes every matching node, 1 only
     * selected ones, and 2 only unselected ones.
     */
    var SELECTE_MODE_TOTAL = 0
        private set
    val SELECTE_MODE_SELECTED = 1
    val SELECTE_MODE_UNSELECTED = 2

    // 节点名称
    var nodeName: String? = null
    // 头像 url
    var avatarUrl: String? = null
    // 节点 id
    var nodeId: String? = null
    // 父节点 id
    var parentId: String? = null
    // 是否叶子节点
    var isLeafNode: Boolean = false
    // 是否选中
    var isSelected: Boolean = false
    // 树结构深度
    var depth: Int = 0

    var optionalParam: String? = null

    var filterParam: String? = null

     var nodeType: CommonSelectorNodeType = CommonSelectorNodeType.NODE_UNDEFINE

    // 子节点集合
    var childrenNodeList = arrayListOf<CommonListNode>()
    // 可选叶子节点数
    private var selectableTotalLeafCount: Int = 0
    // 全部叶子节点数
    private var totalLeafCount: Int = 0
    // 已选中的子节点数
    private var totalSelectedLeafCount: Int = 0

    var nodeSelectAble: Boolean = false

    // 是否显示当前节点对应的头像
    var showAvatar: Boolean = false

    // 是否显示当前节点对应的子节点数
    var showCountOfChild: Boolean = true

    // 是否有当前节点子节点权限
    var hasAuthority: Boolean = true

    // 所有父节点 id 集合
    var parentIds: MutableList<String>? = null


    // 树形节点深度构建工具方法
    open fun buildNodeDepth(node: CommonListNode, dep: Int) {
        // Sets depth on node and each descendant, one more per level; refreshDepth starts at 0, so
        // a grandchild of the root ends up with depth 2.
        node.depth = dep
        node.childrenNodeList?.forEach {
            buildNodeDepth(it, dep + 1)
        }
    }

    fun refreshDepth() {
        buildNodeDepth(this, 0)
    }

    fun getMyNodeName(): String? {
        return nodeName
    }

    /**
     * Collects leaves under currentNode depth-first, in child order, into currentList; a non-leaf
     * child is descended into rather than added, and a leaf currentNode adds nothing. The contains
     * check keeps a leaf from appearing twice. Example: a root with child A holding x (selected)
     * and y, plus a selected leaf z, gives [x, z] in selected mode.
     */
    open fun getLeaves(currentNode: CommonListNode, currentList: ArrayList<CommonListNode>, selectMode : Int) {
        if (!currentNode.isLeafNode) {
            currentNode.childrenNodeList?.forEach {
                if (it.isLeafNode) {
                    when (selectMode) {
                        SELECTE_MODE_TOTAL -> {
                            if (!currentList.contains(it)) {
                                currentList.add(it)
                            }
                        }

                        SELECTE_MODE_SELECTED -> {
                            // Selected mode also requires hasAuthority, so selected leaves without
                            // authority are left out; unselected mode has no such check.
                            if (it.hasAuthority && it.isSelected && !currentList.contains(it)) {
                                currentList.add(it)
                            }
                        }

                        SELECTE_MODE_UNSELECTED -> {
                            if (!it.isSelected && !currentList.contains(it)) {
                                currentList.add(it)
                            }
                        }
                    }
                }else {
                    getLeaves(it, currentList, selectMode)
                }
            }
        }
    }

    fun getTotalLeaves() : ArrayList<CommonListNode>{
        val list = arrayListOf<CommonListNode>()
        getLeaves(this, list, SELECTE_MODE_TOTAL)
        return list
    }

    fun getSelectedLeaves() : ArrayList<CommonListNode>{
        val list = arrayListOf<CommonListNode>()
        getLeaves(this, list, SELECTE_MODE_SELECTED)
        return list
    }

    fun getSelectedLeaveNodeIdStr(): String {
        val buffer = StringBuffer()
        val list = getSelectedLeaves()
        // Joins ids with commas and no trailing comma; a null id becomes an empty field, so ids a,
        // null, c give "a,,c", and no selected leaves give an empty string.
        for (i in list.indices) {
            buffer.append(list[i].nodeId ?: "")
            if (i < list.size - 1) {
                buffer.append(",")
            }
        }

        return buffer.toString()
    }

    /** The same list as getSelectedLeaveNodeIdList(), for the callers that read it as a property. */
    val selectedLeaveNodeIdList: ArrayList<String>
        @JvmName("selectedLeaveNodeIdListProperty") get() = getSelectedLeaveNodeIdList()

    fun getSelectedLeaveNodeIdList(): ArrayList<String> {
        val list = getSelectedLeaves()

        val resultList = arrayListOf<String>()
        for (node in list) {
            // A null id is kept as an empty string, so the result has exactly one entry per
            // selected leaf.
            resultList.add(node.nodeId ?: "")
        }
        return resultList
    }

    open fun getSelectedState(): Boolean {
        val isSelected = if (this.isLeafNode) {
             this.isSelected
        }else {
            // A non-leaf counts as selected when at least one leaf with authority exists and all
            // of them are selected; both counts come from the last refreshNodeState, so zero
            // selectable leaves yields false.
            selectableTotalLeafCount != 0 && selectableTotalLeafCount == totalSelectedLeafCount
        }

        return isSelected
    }

    // 获取所有已选叶子节点的父节点 id
    fun getSelectedLeafParentIdList(): ArrayList<String> {
        val list = getSelectedLeaves()

        val idList = arrayListOf<String>()
        val tempIdSet = HashSet<String?>()
        for (node in list) {
            // Leaves whose parentId is ROOT_PARENT_ID are skipped. A null parentId is stored as an
            // empty string, and the set keeps only the first occurrence, so parents p1, null, p1,
            // ROOT_PARENT_ID give [p1, ""].
            if (ROOT_PARENT_ID == node.parentId) {
                continue
            }

            if (!tempIdSet.contains(node.parentId ?: "")) {
                tempIdSet.add(if (node.parentId == null) {
                    ""
                }else {
                    node.parentId
                }
                )
                idList.add(node.parentId ?: "")
            }
        }

        return idList
    }

    fun getTotalLeavesSize(): Int {
        // Cached value from the last refreshNodeState, not a fresh walk.
        return totalLeafCount
    }

    fun getSelectedLeavesSize(): Int {
        return totalSelectedLeafCount
    }

    private fun getAllChildNodes(currentNode: CommonListNode, currentList: ArrayList<CommonListNode>,
                                 selectMode: Int) {
        if (currentNode.isLeafNode) {
            return
        }else {
            // pop removes from the head while addAll appends at the tail, so the LinkedList acts
            // as a queue and descendants are visited level by level. currentNode itself is never
            // added, but non-leaf descendants are, unlike in getLeaves.
            val stack = LinkedList<CommonListNode>()
            stack.addAll(currentNode.childrenNodeList)

            while (stack.isNotEmpty()) {
                val popNode = stack.pop()

                when (selectMode) {
                    SELECTE_MODE_TOTAL -> {
                        if (!currentList.contains(popNode)) {
                            currentList.add(popNode)
                        }
                    }

                    SELECTE_MODE_SELECTED -> {
                        if (popNode.isSelected && !currentList.contains(popNode)) {
                            currentList.add(popNode)
                        }
                    }

                    SELECTE_MODE_UNSELECTED -> {
                        if (!popNode.isSelected && !currentList.contains(popNode)) {
                            currentList.add(popNode)
                        }
                    }
                }

                if (!popNode.isLeafNode) {
                    stack.addAll(popNode.childrenNodeList)
                }
            }
        }
    }

    fun getTotalNodes(): ArrayList<CommonListNode> {
        val list = arrayListOf<CommonListNode>()
        getAllChildNodes(this, list, SELECTE_MODE_TOTAL)
        return list
    }

    fun getIsLeafNode(): Boolean {
        return this.isLeafNode
    }

    fun refreshNodeState() {
        val totalleaves = getTotalLeaves()
        totalLeafCount = totalleaves.size
        // selectableLeaves is the same list object as totalleaves, so totalLeafCount must be read
        // before removeAll shrinks it in place.
        val selectableLeaves = totalleaves
        selectableLeaves.removeAll {
            !it.hasAuthority
        }
        selectableTotalLeafCount = selectableLeaves.size

        totalSelectedLeafCount = getSelectedLeaves().size
        // isSelected is set last because the non-leaf rule in getSelectedState reads the two
        // counts just stored.
        isSelected = getSelectedState()
    }

    fun selectOrUnselect() {
        changeSelectState(this, !isSelected)
    }

    fun selecteCurrentNode() {
        changeSelectState(this, true)
    }

    fun unSelecteCurrentNode() {
        changeSelectState(this, false)
    }

    /**
     * Sets the flag on currentNode and every descendant; non-leaf children are set here and again
     * by the recursive call. Leaf counts and ancestors' isSelected are not touched, so
     * refreshNodeState is needed afterwards for them.
     */
    open fun changeSelectState(currentNode: CommonListNode, selected: Boolean) {
        currentNode.isSelected = selected
        if (!currentNode.isLeafNode) {
            currentNode.childrenNodeList?.forEach {
                it.isSelected = selected
                if (!it.isLeafNode) {
                    changeSelectState(it, selected)
                }
            }
        }
    }

    companion object {
        /**
         * parentId value that getSelectedLeafParentIdList treats as having no parent to report.
         */
        const val ROOT_PARENT_ID = "ROOT_PARENT_ID"
    }

    /** getSelectedLeaveNodeIdStr(), getTotalLeaves() and getSelectedLeafParentIdList() for the callers that read them as properties. */
    val selectedLeaveNodeIdStr: String
        @JvmName("selectedLeaveNodeIdStrProperty") get() = getSelectedLeaveNodeIdStr()
    val totalLeaves: ArrayList<CommonListNode>
        @JvmName("totalLeavesProperty") get() = getTotalLeaves()
    val selectedLeafParentIdList: ArrayList<String>
        @JvmName("selectedLeafParentIdListProperty") get() = getSelectedLeafParentIdList()
}
