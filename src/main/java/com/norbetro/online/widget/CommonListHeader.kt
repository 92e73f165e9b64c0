/*
 * A horizontal RecyclerView that shows a breadcrumb path of CommonListNode entries, with an arrow
 * after every node except the last. resetRoot starts the path over with a single node, and
 * pushParentNode appends one. Both change nodeList and refresh the whole adapter. Tapping a node
 * reports it to the HeaderClickListener and, unless it is already last, cuts nodeList back to that
 * node. The listener is called before the cut, so during the callback nodeList still holds the
 * deeper nodes.
 */
package com.norbetro.online.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.norbetro.online.R
import com.norbetro.online.model.common.CommonListNode

/**
 * 横向的节点路径导航，点击某一节点时回调并截断其后的节点
 */
class CommonListHeader @JvmOverloads constructor(context: Context,attrs:AttributeSet?=null,defStyle:Int = 0):androidx.recyclerview.widget.RecyclerView(context,attrs,defStyle) {
    /**
     * With no listener set, taps still cut the path.
     */
    private var lis:HeaderClickListener?=null

    fun setLis(lis: HeaderClickListener?) {
        this.lis = lis
    }
    /**
     * This list is public and mutable, and the adapter reads it directly. Outside edits appear
     * only after the adapter is refreshed.
     */
    var nodeList:ArrayList<CommonListNode> = ArrayList()
    init {
        // reverseLayout is false, so the root node sits at the start and deeper nodes follow it.
        layoutManager = androidx.recyclerview.widget.LinearLayoutManager(context,androidx.recyclerview.widget.LinearLayoutManager.HORIZONTAL,false)
        adapter = CommonListheaderAdapter()
    }

    fun pushParentNode(node:CommonListNode){
        nodeList.add(node)
        adapter?.notifyDataSetChanged()
    }

    fun resetRoot(node: CommonListNode){
        nodeList.clear()
        nodeList.add(node)
        adapter?.notifyDataSetChanged()
    }

    inner class CommonListheaderAdapter: Adapter<CommonListheaderAdapter.HeaderSelectorHolder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): HeaderSelectorHolder {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.device_header_seclector_item, parent, false)
            return HeaderSelectorHolder(view)
        }

        override fun getItemCount(): Int {
            return nodeList!!.size
        }

        override fun onBindViewHolder(holder: HeaderSelectorHolder, position: Int) {
            // The last node is the current one, so no arrow is drawn after it.
            if (position == nodeList!!.size - 1) {
                holder.arrImg?.visibility = View.GONE
            } else {
                holder.arrImg?.visibility = View.VISIBLE
            }

            holder.contentTxt?.text = nodeList!![position].nodeName
            // The handler uses the position captured at bind time. Each change made in this class
            // calls notifyDataSetChanged, which rebinds the items and renews these captured
            // positions.
            holder.contentTxt?.setOnClickListener(object : OnClickListener {
                override fun onClick(v: View?) {
                    // Tapping the current node only reports it, because there is nothing after it
                    // to cut.
                    if (position == nodeList!!.size - 1) {
                        lis?.onHeaderClick(nodeList!![position])
                        return
                    }
                    lis?.onHeaderClick(nodeList!![position])
                    val temp = ArrayList<CommonListNode>()
                    // This keeps indices 0 through position. For example, with the path [A,B,C,D],
                    // tapping B (position 1) leaves [A,B], and after the rebind B is last and has
                    // no arrow.
                    run {
                        var i = 0
                        val size = nodeList!!.size
                        while (i < size) {
                            if (i <= position) {
                                temp.add(nodeList!![i])
                            }
                            i++
                        }
                    }
                    // Clearing and refilling keeps the same list object that getItemCount and the
                    // bindings read.
                    nodeList!!.clear()
                    nodeList!!.addAll(temp)
                    notifyDataSetChanged()
                }
            })
        }

        inner class HeaderSelectorHolder(itemView: View) :
            ViewHolder(itemView) {
            var contentTxt: TextView? = null
            var arrImg: ImageView? = null

            init {
                contentTxt = itemView.findViewById<View>(R.id.device_header_txt) as TextView
                arrImg = itemView.findViewById<View>(R.id.arr_img) as ImageView
            }
        }

    }
    interface HeaderClickListener{
        fun onHeaderClick(currentRoot:CommonListNode)
    }
}
