/*
 * Adapter that flattens a tree of CommonListNode into a RecyclerView list, with selection,
 * drill-down and search. refreshContentList is the single pipeline: it picks source nodes from
 * rootItem, or from searchRootNode while a keyword or filter is active, according to the show
 * mode. It then keeps nodes that match the keyword and the filter params, sorts them, rebinds
 * every row and reports the new list to clickListener. setKey, setMyRoot, both switchMode
 * overloads, setFilterParam and an arrow tap all trigger that refresh. setSearchRoot and
 * setSwitchAllNodeShown only store a value that the next refresh reads, so they must be called
 * before one of those triggers.
 */
package com.norbetro.online.adapter.common

import android.text.SpannableStringBuilder
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.view.isGone
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import com.norbetro.online.R
import com.norbetro.online.constant.CommonSelectorNodeType
import com.norbetro.online.model.common.CommonListNode
import com.norbetro.online.util.buildColorfulStrSpan
import com.norbetro.online.util.refreshFirstState
import com.norbetro.online.util.setGone
import com.norbetro.online.util.sortListWithGroup

/**
 * Open so that subclasses can change when the select-all header appears, what a row tap does and
 * whether a row shows its checkbox.
 */
open class CommonListRecyclerAdapter : RecyclerView.Adapter<CommonListRecyclerAdapter.StoreAreaItemHolder>() {

    /**
     * Node whose descendants are listed. An arrow tap replaces it with the tapped row's node.
     * Assigning it directly does not rebuild the list; setMyRoot does.
     */
    var rootItem: CommonListNode? = null
    /**
     * Read only while a keyword or a filter is active. If it is null, the refresh lists from
     * rootItem even during a search.
     */
    private var searchRootNode: CommonListNode? = null
    var isMultiSelection = true    //可以多选
    var selectTip: String? = null
    /**
     * Chooses every descendant rather than leaves only, in all-leaves mode and during a search,
     * and is also passed to the sort.
     */
    private var switchAllNodeShown: Boolean = false


    companion object{
        const val SHOW_MODE = "SHOW_MODE"
        /**
         * Next-grade mode lists only direct children; all-leaves mode flattens the subtree.
         */
        const val MODE_SHOW_NEXT_GRADE = 0
        const val MODE_SHOW_ALL_LEAVES = 1
    }
    /**
     * Holds only 0 or 1, so the one-argument switchMode can toggle it with modulo 2.
     */
    private var currentShowMode = MODE_SHOW_NEXT_GRADE

    interface CommonListClickListener {
        companion object {

            val CLICK_FOR_CHOOSE = 0
            val CLICK_FOR_JUMP = 1
            val CLICK_FOR_SELECT_ALL = 2
            val CLICK_SINGLE_CHOOSE = 3
        }
        fun onItemClick(clickNode: CommonListNode, clickPosition: Int, clickFor: Int)  //CLICK_FOR_CHOOSE 选中

        /**
         * Called at the end of every refresh, after sorting, with the list the rows now show.
         */
        fun onListShowChange(currentShowList: List<CommonListNode> = emptyList())

    }

    var clickListener: CommonListClickListener? = null

    /** 显示项目 */
    var itemShowList = ArrayList<CommonListNode>()

    private var keyWord: String? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): StoreAreaItemHolder {
        return StoreAreaItemHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_common_list_node, parent, false))
    }


    override fun getItemCount(): Int {
        return itemShowList.size
    }

    fun setKey(key: String?) {
        keyWord = key
        refreshContentList()
    }

    /**
     * Linear scan that returns the first row whose sortLetters equals the argument, or -1 if no
     * row matches.
     */
    fun findSortLetterPosition(sortLetter: String): Int{

        for (index in 0 until itemShowList.size) {
            if(itemShowList[index].sortLetters == sortLetter){
                return index
            }

        }
        return -1
    }

    private fun refreshContentList() {
        //通过搜索过滤获取显示列表
        Log.e("----", "sort--- start")

        // Cleared before the rebuild, so the list is empty until the new nodes are added back.
        itemShowList.clear()
        val originNodeList = mutableListOf<CommonListNode>()

        val currentRootNode = rootItem
        val currentSearchRootNode = searchRootNode
        // Plain browsing applies when there is no keyword and no filter, or when no search root
        // has been set.
        if ((keyWord.isNullOrEmpty() && filterParams.isEmpty()) || currentSearchRootNode == null) {
            when (currentShowMode) {
                MODE_SHOW_NEXT_GRADE -> {
                    // A null root yields an empty list rather than an error.
                    originNodeList.addAll(currentRootNode?.childrenNodeList ?: mutableListOf())
                }
                MODE_SHOW_ALL_LEAVES -> {
                    // A store-type root keeps listing only its direct children, even in all-leaves
                    // mode.
                    if (currentRootNode?.nodeType == CommonSelectorNodeType.NODE_STORE) {
                        originNodeList.addAll(currentRootNode?.childrenNodeList ?: mutableListOf())
                    } else {
                        if(switchAllNodeShown) {
                            originNodeList.addAll(currentRootNode?.getTotalNodes() ?: mutableListOf())
                        } else {
                            originNodeList.addAll(currentRootNode?.getTotalLeaves() ?: mutableListOf())
                        }
                    }
                }
            }
        } else {
            when (currentShowMode) {
                MODE_SHOW_NEXT_GRADE -> {
                    // While searching in next-grade mode, every node under the search root is a
                    // candidate, not just its direct children.
                    originNodeList.addAll(currentSearchRootNode.getTotalNodes() ?: mutableListOf())
                }
                MODE_SHOW_ALL_LEAVES -> {
                    if(switchAllNodeShown) {
                        originNodeList.addAll(currentSearchRootNode.getTotalNodes() ?: mutableListOf())
                    } else {
                        originNodeList.addAll(currentSearchRootNode.getTotalLeaves() ?: mutableListOf())
                    }
                }
            }
        }
        //过滤关键词和参数
        val finalList = mutableListOf<CommonListNode>()
        for (node in originNodeList) {
            if(!keyWord.isNullOrEmpty()){
                // The match is a case-insensitive substring test. A node whose nodeName is null is
                // dropped whenever a keyword is set.
                if(!(node.nodeName?.contains(keyWord ?: "", true) == true)){
                    continue
                }
            }
            if(isPassFilter(node)) {
                finalList.add(node)
            }
        }
        // Sorting runs on the filtered nodes, and refreshFirstState then runs on the sorted list;
        // the letter headers in onBindViewHolder read isSortFirst from these nodes.
        itemShowList.addAll(finalList.sortListWithGroup(switchAllNodeShown))
        itemShowList.refreshFirstState()
        Log.e("----", "sort--- finish")
        notifyDataSetChanged()
        clickListener?.onListShowChange(itemShowList)
    }

    open fun showSelectAll(position: Int) : Boolean{
        // The header appears only on row 0, with a root set, in multi-selection mode and with no
        // keyword or filters, because it toggles rootItem, which is not what a filtered list
        // shows.
        return position == 0 && rootItem != null  && isMultiSelection && keyWord.isNullOrEmpty() && filterParams.isEmpty()
    }

    open fun onMyItemClick(currentNode: CommonListNode, position: Int) {
        if (isMultiSelection) {
            // A branch with no leaves below it cannot be toggled. For example, a folder with 0
            // leaves ignores taps here.
            if (currentNode.getTotalLeavesSize() > 0 || currentNode.isLeafNode) {
                currentNode.selectOrUnselect()
                clickListener?.onItemClick(currentNode, position, CommonListClickListener.CLICK_FOR_CHOOSE)
                notifyDataSetChanged()
            }
        } else {
            // In single mode only leaves or nodes marked selectable are reported; other taps are
            // ignored.
            if(currentNode.isLeafNode || currentNode.nodeSelectAble) {
                clickListener?.onItemClick(currentNode, position, CommonListClickListener.CLICK_SINGLE_CHOOSE)
            }
        }
    }

    open fun getItemCheckAble(currentNode: CommonListNode) : Boolean {
        return isMultiSelection
    }

    override fun onBindViewHolder(holder: StoreAreaItemHolder, position: Int) {
        val currentNode = itemShowList[position]
        // Node state is refreshed before its selection and leaf counts are read for this row.
        currentNode.refreshNodeState()
        if (showSelectAll(position)) {
            holder.selectAllLay?.isVisible = true
            // showSelectAll has already required rootItem to be non-null.
            val rootNode = rootItem!!
            rootNode.refreshNodeState()
            holder.selectAllCheckbox?.isChecked = rootNode.getSelectedState()
            // The remark text is set only when selectTip is non-empty.
            if (selectTip.isNullOrEmpty().not()) {
                holder.dataRemarkTv?.text = selectTip
            }
        } else {
            holder.selectAllLay?.isGone = true
            holder.selectAllLay?.setOnClickListener {
            }
        }
        holder.itemSelectCheckbox.setGone(getItemCheckAble(currentNode))
        holder.itemNameLay?.setOnClickListener {
            onMyItemClick(currentNode, position)
        }
        // Select-all toggles the whole root. The listener receives row 0's node and position
        // together with CLICK_FOR_SELECT_ALL.
        holder.selectAllLay?.setOnClickListener {
            rootItem?.selectOrUnselect()
            clickListener?.onItemClick(currentNode, position, CommonListClickListener.CLICK_FOR_SELECT_ALL)
            notifyDataSetChanged()
        }
        // A row without authority always shows as unchecked and its checkbox cannot be used.
        holder.itemSelectCheckbox?.isChecked = currentNode.hasAuthority && currentNode.getSelectedState()
        holder.itemSelectCheckbox?.isEnabled = currentNode.hasAuthority
        val builder = SpannableStringBuilder()

        //设置第一个的字母
        if (currentNode.isSortFirst) {
            holder.sortLetterTxt?.isVisible = true
            holder.sortLetterTxt?.text = currentNode.sortLetters
        } else {
            holder.sortLetterTxt?.isGone = true
        }
        holder.itemNameLay?.isEnabled = currentNode.hasAuthority
        if (currentNode.isLeafNode) {
            // A leaf without authority gets a grey name followed by the red no-service string.
            if (!currentNode.hasAuthority) {
                builder.append(buildColorfulStrSpan("${currentNode.getMyNodeName()}  ", "#999999"))
                builder.append(buildColorfulStrSpan(holder.itemView.context.getString(R.string.str_no_service), "#FF3636"))
            } else {
                builder.append(buildColorfulStrSpan("${currentNode.getMyNodeName()}  ", "#333333"))
            }
            holder.arrowLay.setGone(currentNode.childrenNodeList.isEmpty().not())
        } else {
            // For example, a node with 2 of its 5 leaves selected shows "[2/5]", and with none
            // selected shows "[5]". The name turns grey when the node has 0 leaves.
            if (currentNode.showCountOfChild) {
                if (currentNode.getTotalLeavesSize() > 0) {
                    builder.append(buildColorfulStrSpan("${currentNode.getMyNodeName()}  ", "#333333"))
                } else {
                    builder.append(buildColorfulStrSpan("${currentNode.getMyNodeName()}  ", "#999999"))
                }
                if (currentNode.getSelectedLeavesSize() > 0) {
                    builder.append(buildColorfulStrSpan("[${currentNode.getSelectedLeavesSize()}/${currentNode.getTotalLeavesSize()}]", "#999999"))
                } else {
                    builder.append(buildColorfulStrSpan("[${currentNode.getTotalLeavesSize()}]", "#999999"))
                }

            } else {
                builder.append(buildColorfulStrSpan("${currentNode.getMyNodeName()}  ", "#333333"))
            }
            // The arrow's flag requires next-grade mode, children or selected leaves, and
            // authority. All-leaves mode therefore never passes true here.
            holder.arrowLay.setGone(currentShowMode != MODE_SHOW_ALL_LEAVES && (currentNode.childrenNodeList.isNotEmpty() || currentNode.getSelectedLeaves().isNotEmpty()) && currentNode.hasAuthority)

        }

        if (currentNode.nodeType == CommonSelectorNodeType.NODE_STORE) {
            holder.itemNextGradeTv?.text = holder.itemNextGradeTv?.context?.getText(R.string.str_in_store_zone)
        } else {
            holder.itemNextGradeTv?.text = holder.itemNextGradeTv?.context?.getText(R.string.str_next_grade)
        }


        // The arrow drills down: the row's node becomes rootItem, the list is rebuilt from its
        // children, and then the listener gets CLICK_FOR_JUMP.
        holder.arrowLay?.setOnClickListener {
            //跳转
            if (holder.arrowLay?.isVisible == true) {
                rootItem = itemShowList[position]
                refreshContentList()
                clickListener?.onItemClick(currentNode, position, CommonListClickListener.CLICK_FOR_JUMP)
            }
        }


        holder.itemNameTxt?.text = builder
        holder.itemNameTxt?.setOnClickListener {
            onMyItemClick(currentNode, position)
        }
        // When rows show no checkbox and this flag is on, tapping the name drills down instead of
        // choosing. This applies only if the arrow was visible when the row was bound.
        if (parentClickNextEnabled && getItemCheckAble(currentNode).not()) {
            if (holder.arrowLay?.isVisible == true) {
                holder.itemNameTxt?.setOnClickListener {
                    rootItem = itemShowList[position]
                    refreshContentList()
                    clickListener?.onItemClick(currentNode, position, CommonListClickListener.CLICK_FOR_JUMP)
                }
            }
        }
    }

    /**
     * Replaces the root and rebuilds the list immediately.
     */
    fun setMyRoot(rootItem: CommonListNode?) {
        this.rootItem = rootItem
        refreshContentList()
    }

    fun setSearchRoot(rootItem: CommonListNode?) {
        // Stores the node without refreshing; the next refresh uses it once a keyword or filter is
        // set.
        searchRootNode = rootItem;
    }

    fun switchMode(rootNode: CommonListNode) {
        // Toggles between the two modes, for example 1 becomes 0, and then reloads from the given
        // root.
        currentShowMode = (currentShowMode + 1) % 2
        setMyRoot(rootNode)
    }

    fun switchMode(rootNode: CommonListNode, mode: Int) {
        currentShowMode = mode
        setMyRoot(rootNode)
    }

    fun setSwitchAllNodeShown(shown: Boolean) {
        // Stores the flag without refreshing; it takes effect on the next refresh.
        switchAllNodeShown = shown
    }

    fun getCurrentSwitchMode(): Int {
        return currentShowMode
    }

    private var filterParams = ArrayList<String>()

    /**
     * Selects whether filters are combined with AND (true) or OR (false); see isPassFilter.
     */
    private var isFilterMix: Boolean = false //是否要逐个叠加，和 或 两种情况

    /**
     * @isMix true 需要满足全部要求
     */
    fun setFilterParam(filterParams: List<String>, isMix: Boolean = false) {
        // The caller's list is copied into this adapter's own list, so later changes to the
        // argument do not affect filtering.
        this.filterParams.clear()
        this.filterParams.addAll(filterParams)
        this.isFilterMix = isMix
        refreshContentList()
    }

    /**
     * With filters [a, b] and a node whose filterParam holds only a, AND mode returns false and OR
     * mode returns true. An empty filter list passes every node in both modes. A null filterParam
     * fails every filter.
     */
    private fun isPassFilter(node: CommonListNode): Boolean {
        if (isFilterMix) {
            for (filter in filterParams) {
                if (node.filterParam?.contains(filter) != true) {
                    return false
                }
            }
            return true
        } else {
            for (filter in filterParams) {
                if (node.filterParam?.contains(filter) == true) {
                    return true
                }
            }
            return filterParams.isEmpty()
        }
    }

    /**
     * Lets a name tap drill down; see the end of onBindViewHolder.
     */
    var parentClickNextEnabled = false

    /**
     * Looks each view up once per holder. The layout must contain every id here, since casting a
     * missing view to a non-null type throws.
     */
    inner class StoreAreaItemHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        var selectAllLay: LinearLayout? = itemView.findViewById<View>(R.id.select_all_lay) as LinearLayout
        var selectAllCheckbox: CheckBox? = itemView.findViewById<View>(R.id.select_all_icon) as CheckBox
        var dataRemarkTv: TextView? = itemView.findViewById<View>(R.id.tv_remark) as TextView

        var arrowLay: ViewGroup? = itemView.findViewById<View>(R.id.arrow_lay) as ViewGroup

        var itemNameLay: LinearLayout? = itemView.findViewById<View>(R.id.item_name_lay) as LinearLayout
        var itemSelectCheckbox: CheckBox? = itemView.findViewById<View>(R.id.select_icon) as CheckBox
        var itemNameTxt: TextView? = itemView.findViewById<View>(R.id.item_name) as TextView
        var sortLetterTxt: TextView? = itemView.findViewById<View>(R.id.sort_letter) as TextView   //排序的字母
        var itemNextGradeTv: TextView? = itemView.findViewById<View>(R.id.next_grade) as TextView

    }


}
