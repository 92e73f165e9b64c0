/*
 * Shows a full-screen popup listing chosen shops, each with a check icon that deselects the shop
 * and removes its row. setData stores the caller's list itself, not a copy, and sizes the ListView
 * to it. The inner adapter draws rows from that same list and removes from it, so the caller's
 * list shrinks as well. Each removal tells lis, resizes the list and closes the popup once nothing
 * is left. showUp or showAsDropDown set the popup height, and the list height that alterHeight
 * picks depends on it.
 */
package com.norbetro.online.view

import android.content.Context
import android.graphics.Rect
import android.os.Build
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.ListView
import android.widget.PopupWindow
import android.widget.RelativeLayout
import android.widget.TextView

import com.norbetro.online.R
import com.norbetro.online.model.SimpleShopModel
import com.norbetro.online.util.adapterInflate

class ChoosePopWindow(context : Context): PopupWindow(){
    var baseView : View? = null
    var lis : CancelChooseListener?= null
    /**
     * The same object passed to setData, so removals made by the adapter also change the caller's
     * list.
     */
    var showShowList = ArrayList<SimpleShopModel>()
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
     * cancelChoose reports a deselected item and its row position; canel reports that a tap on the
     * backdrop closed the popup.
     */
    interface CancelChooseListener {
        fun cancelChoose(shopInfo: SimpleShopModel,position : Int)
        fun canel()
    }

    private fun initView(){
        baseView = View.inflate(ctx, R.layout.list_choose_dialog,null)
        width = ViewGroup.LayoutParams.MATCH_PARENT
        height = ViewGroup.LayoutParams.MATCH_PARENT
        mListView = baseView?.findViewById(com.kunteng.eye.R.id.mListView)
        myAdtapter = MyAdapter()
        mListView?.adapter = myAdtapter
        contentView = baseView
        // A 0 spec means UNSPECIFIED, so popupHeight and popupWidth get the content's natural
        // size.
        baseView?.measure(0,0)
        popupHeight = baseView?.measuredHeight!!
        popupWidth = baseView?.measuredWidth!!
        isOutsideTouchable = false
        // The root view fills the popup, so a tap anywhere outside the list closes it and notifies
        // lis.
        baseView?.setOnClickListener(object: View.OnClickListener{
            override fun onClick(view: View?) {
                dismiss()
                lis?.canel()
            }

        })
    }

    fun setData(showShowList: ArrayList<SimpleShopModel>){
        this.showShowList = showShowList
        alterHeight()
        myAdtapter?.notifyDataSetChanged()
    }

    /** 设置高度  **/
    internal fun alterHeight(){
        var scrollView_Layout = mListView?.layoutParams!!
        // With more than nine rows the list is capped at 70% of the popup's current height, in
        // integer math: a height of 740 gives 518. With nine or fewer rows the list wraps its
        // content.
        if (showShowList.size > 9) {
            scrollView_Layout.height = height * 7 / 10
        } else {
            scrollView_Layout.height = ViewGroup.LayoutParams.WRAP_CONTENT
        }
        mListView?.layoutParams = scrollView_Layout
        // Once the last item has been removed, the popup closes itself.
        if (showShowList.size == 0){
            dismiss()
        }
    }

    fun showUp(anchor : View){
        val location = IntArray(2)
        anchor.getLocationOnScreen(location)
        if (Build.VERSION.SDK_INT >= 24) {
            // On API 24 and above the height runs from below the status bar to the anchor's top:
            // an anchor at y 800 with a 60 px status bar gives 740. Below 24 the full y is used.
            height = location[1] - getStatusBarHeight(ctx)
        } else {
            height = location[1]
        }
        // Gravity 0, with a y that subtracts both the new height and the anchor's height from the
        // anchor's top.
        this.showAtLocation(anchor,0,location[0],location[1] - height  - anchor.height)
    }

    override fun showAsDropDown(anchor: View) {
        if (Build.VERSION.SDK_INT >= 24) {
            val rect = Rect()
            anchor.getGlobalVisibleRect(rect)
            // The height becomes the space from the anchor's visible bottom to the screen bottom:
            // 1920 - 400 = 1520. Before API 24 the current height is kept.
            val h = anchor.resources.displayMetrics.heightPixels - rect.bottom
            height = h
        }
        super.showAsDropDown(anchor)
    }

    /**
     * 获取系统状态栏高度
     */
    private fun getStatusBarHeight(context: Context): Int {
        // Looks up the platform dimen by name; if it is absent, the id is 0 and the height stays
        // 0.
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
            // A new row is inflated and its views are cached in an ItemHolder on its tag; a
            // recycled row reuses that holder.
            if (cell == null) {
                holder = ItemHolder()
                convertView = parent?.adapterInflate(R.layout.item_shop_list)
                holder.titleTxt = convertView?.let { it.findViewById<View>(R.id.titleTxt) as TextView }
                holder.describTxt = convertView?.let { it.findViewById<View>(R.id.describTxt) as TextView }
                holder.iconImg = convertView?.let { it.findViewById<View>(R.id.avtar) as ImageView }
                holder.chartHeaderTxt = convertView?.let { it.findViewById<View>(R.id.chartTxt) as TextView }
                holder.checkedIcon = convertView?.let { it.findViewById<View>(R.id.check_state) as ImageView }
                convertView?.tag = holder
            } else {
                holder = cell.tag as ItemHolder
                convertView = cell
            }
            val model = showShowList[position]
            // The letter header shows only on the first item of a sort-letter group.
            if (model.isSortFirst){
                holder.chartHeaderTxt?.setVisibility(View.VISIBLE)
                holder.chartHeaderTxt?.setText(model.sortLetters)
            }else
                holder.chartHeaderTxt?.setVisibility(View.GONE)
            if (model.isSelect)
                holder.checkedIcon?.setImageResource(R.mipmap.check_on)
            else holder.checkedIcon?.setImageResource(R.mipmap.check_off)
            holder.checkedIcon?.setOnClickListener(object :View.OnClickListener{
                override fun onClick(view: View?) {
                    // lis is called before the removal, so position still points at this model in
                    // showShowList. alterHeight then resizes the list or closes the popup, and the
                    // rows are redrawn.
                    model.isSelect = false
                    lis?.cancelChoose(model,position)
                    showShowList.remove(model)
                    alterHeight()
                    notifyDataSetChanged()
                }
            })
            holder.titleTxt?.setText(model.groupName)
            return convertView!!
        }
        inner class ItemHolder {
            var iconImg : ImageView?=null
            var checkedIcon : ImageView?=null
            var titleTxt: TextView?=null
            var chartHeaderTxt: TextView?=null
            var describTxt : TextView?=null
        }
    }
}
