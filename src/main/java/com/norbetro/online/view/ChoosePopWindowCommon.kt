/*
 * Shows a full-screen popup listing chosen nodes, each with a remove button that unselects the
 * node and drops its row. setData keeps the caller's list object, so removals in the adapter show
 * in that list too. After each removal the listener is told, the list height is recomputed and an
 * empty list closes the popup. The popup height is set by showUp or showAsDropDown, and
 * alterHeight scales the list from it.
 */
package com.norbetro.online.view

import android.content.Context
import android.graphics.Rect
import android.os.Build
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ListView
import android.widget.PopupWindow
import android.widget.RelativeLayout
import android.widget.TextView

import com.norbetro.online.R
import com.norbetro.online.model.common.CommonListNode
import com.norbetro.online.util.adapterInflate

class ChoosePopWindowCommon(context : Context): PopupWindow(){
    var baseView : View? = null
    var lis : CancelChooseListener?= null
    /**
     * Shared with the caller through setData; the adapter reads rows from this list and removes
     * from it.
     */
    var showShowList = ArrayList<CommonListNode>()
    private var popupWidth = 0
    var popupHeight = 0
    var layout: RelativeLayout? = null
    var mListView: ListView?= null
    var ctx:Context
    private var myAdtapter: MyAdapter? = null

    init {
        this.ctx = context
        initView()
    }
    /**
     * cancelChoose reports the removed node and its old row position; canel reports that a tap on
     * the backdrop closed the popup.
     */
    interface CancelChooseListener {
        fun cancelChoose(currentNode: CommonListNode,position : Int)
        fun canel()
    }

    private fun initView(){
        baseView = View.inflate(ctx, R.layout.list_choose_dialog_v2,null)
        width = ViewGroup.LayoutParams.MATCH_PARENT
        height = ViewGroup.LayoutParams.MATCH_PARENT
        mListView = baseView?.findViewById(com.kunteng.eye.R.id.mListView)
        myAdtapter = MyAdapter()
        mListView?.adapter = myAdtapter
        contentView = baseView
        // Measured with UNSPECIFIED specs, which gives the natural content size.
        baseView?.measure(0,0)
        popupHeight = baseView?.measuredHeight!!
        popupWidth = baseView?.measuredWidth!!
        isOutsideTouchable = false
        // A tap on the backdrop around the list closes the popup and notifies lis.
        baseView?.setOnClickListener(object: View.OnClickListener{
            override fun onClick(view: View?) {
                dismiss()
                lis?.canel()
            }
        })
    }

    fun setData(showShowList: ArrayList<CommonListNode>){
        this.showShowList = showShowList
        alterHeight()
        myAdtapter?.notifyDataSetChanged()
    }

    /** 设置高度  **/
    internal fun alterHeight(){
        var scrollView_Layout = mListView?.layoutParams!!
        // Above nine rows the list takes 70% of the popup height, so 740 gives 518; otherwise it
        // wraps its rows.
        if (showShowList.size > 9) {
            scrollView_Layout.height = height * 7 / 10
        } else {
            scrollView_Layout.height = ViewGroup.LayoutParams.WRAP_CONTENT
        }
        mListView?.layoutParams = scrollView_Layout
        if (showShowList.size == 0){
            dismiss()
        }
    }

    fun showUp(anchor : View){
        val location = IntArray(2)
        anchor.getLocationOnScreen(location)
        if (Build.VERSION.SDK_INT >= 24) {
            // On API 24 and above the status bar is excluded, so an anchor at y 800 with a 60 px
            // bar gives a height of 740.
            height = location[1] - getStatusBarHeight(ctx)
        } else {
            height = location[1]
        }
        this.showAtLocation(anchor,0,location[0],location[1] - height  - anchor.height)
    }

    override fun showAsDropDown(anchor: View) {
        if (Build.VERSION.SDK_INT >= 24) {
            val rect = Rect()
            anchor.getGlobalVisibleRect(rect)
            // Fills the space below the anchor's visible bottom, for example 1920 - 400 = 1520.
            val h = anchor.resources.displayMetrics.heightPixels - rect.bottom
            height = h
        }
        super.showAsDropDown(anchor)
    }

    /**
     * 获取系统状态栏高度
     */
    private fun getStatusBarHeight(context: Context): Int {
        // Returns 0 when the platform has no status_bar_height dimen.
        val resourceId = context.getResources().getIdentifier("status_bar_height","dimen", "android")
        var result = 0
        if (resourceId > 0) {
            result = context.getResources().getDimensionPixelSize(resourceId)
        }
        return result
    }

    inner class MyAdapter : BaseAdapter(){
        override fun getCount(): Int {
            return showShowList.size
        }

        override fun getItem(position: Int): Any? {
            return null
        }

        override fun getItemId(position: Int): Long {
            return 0
        }

        override fun getView(position: Int, cell: View?, parent: ViewGroup?): View {
            val holder: ItemHolder
            var convertView : View ?=null
            // Views are looked up once per inflated row and kept in the holder on its tag.
            if (cell == null) {
                holder = ItemHolder()
                convertView = parent?.adapterInflate(R.layout.item_shop_list_v2)
                holder.nodeName = convertView?.let { it.findViewById<View>(com.kunteng.eye.R.id.store_name) as TextView }
                holder.removeSelet = convertView?.let { it.findViewById<View>(R.id.remove_select) as TextView }
                convertView?.tag = holder
            } else {
                holder = cell.tag as ItemHolder
                convertView = cell
            }
            val node = showShowList[position]
            holder.removeSelet?.setOnClickListener(object :View.OnClickListener{
                override fun onClick(view: View?) {
                    // The node is unselected and removed before lis runs, so the listener gets a
                    // position that no longer matches the list. Resizing can close the popup, and
                    // the redraw re-binds the remaining rows.
                    node.unSelecteCurrentNode()
                    showShowList.remove(node)
                    lis?.cancelChoose(node,position)
                    alterHeight()
                    notifyDataSetChanged()
                }
            })
            holder.nodeName?.setText(node.nodeName)
            return convertView!!
        }
        inner class ItemHolder {
            var nodeName : TextView?=null
            var removeSelet : TextView?=null
        }
    }
}
