/*
 * A full-screen popup that lists selected shops by group name, each row with a control that
 * removes it. setData swaps in the list, resizes the ListView with alterHeight and refreshes the
 * adapter. A row removal clears the model's isSelect flag, tells the listener, drops the model
 * from the shared list and resizes again; an empty list dismisses the popup. Tapping the
 * background dismisses the popup and calls canel. showUp and showAsDropDown set the height to the
 * space above or below the anchor before showing.
 */
package com.norbetro.online.view

import android.content.Context
import android.graphics.Rect
import android.os.Build
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ListView
import android.widget.PopupWindow
import android.widget.RelativeLayout
import android.widget.TextView

import com.norbetro.online.R
import com.norbetro.online.model.SimpleShopModel
import com.norbetro.online.util.adapterInflate

class ChoosePopWindowV2(ctx: Context):PopupWindow () {
    var ctx: Context? = ctx
    var baseView:View?=null
    var mListView:ListView?=null
    /**
     * setData stores the caller's ArrayList itself, so row removals also remove from that list.
     */
    var showShowList:ArrayList<SimpleShopModel> = ArrayList()
    private var popupWidth:Int = 0
    var popupHeight:Int = 0
    var layout: RelativeLayout?=null

    var lis:CancelChooseListener?=null
    private var myAdtapter:MyAdapter?=null
    init {
        initView()
    }

    private fun initView() {
        baseView = View.inflate(ctx, R.layout.list_choose_dialog_v2,null)
        width = ViewGroup.LayoutParams.MATCH_PARENT
        height = ViewGroup.LayoutParams.MATCH_PARENT
        mListView = baseView?.findViewById(com.kunteng.eye.R.id.mListView)

        myAdtapter = MyAdapter()
        mListView?.adapter = myAdtapter

        contentView = baseView
        // A MeasureSpec of 0 is UNSPECIFIED, so the measured size is the layout's natural size.
        baseView?.measure(0,0)
        popupHeight = baseView?.measuredHeight!!
        popupWidth = baseView?.measuredWidth!!
        isOutsideTouchable=false
        // Only clicks that no child view consumes reach this root listener.
        baseView?.setOnClickListener {
            dismiss()
            lis?.canel()
        }
    }

    fun setData(showShowList:ArrayList<SimpleShopModel>){
        this.showShowList = showShowList
        alterHeight()
        myAdtapter?.notifyDataSetChanged()
    }

    /**
     * With more than 9 items the list is capped at 70% of the popup height, or of the screen when
     * height is not positive; with height MATCH_PARENT (-1) on a 2000 px screen it becomes 1400
     * px. With 9 or fewer items it wraps its content.
     */
    fun alterHeight(){
        var layoutParams = mListView?.layoutParams!!
        if(showShowList.size>9){
            layoutParams.height = (if(height > 0) height else ctx!!.resources.displayMetrics.heightPixels)*7/10
        }else{
            layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
        }
        mListView?.layoutParams = layoutParams
        if(showShowList.size == 0){
            dismiss()
        }
    }

    /** Shows the popup above [anchor], filling the space between the status bar and the anchor. */
    fun showUp(anchor:View){
        var wLocation = IntArray(2)
        anchor.getLocationOnScreen(wLocation)
        // On API 24 and above the status bar height is subtracted, so the popup spans from below
        // the status bar down to the anchor's top. For example, an anchor at y=800 with a 60 px
        // status bar gives a height of 740, shown at y=60.
        var wAnchorLocationY = wLocation[1]-if(Build.VERSION.SDK_INT >= 24){getStatusBarHeight(ctx!!)}else{0}
        this.height = wAnchorLocationY
        showAtLocation(anchor, Gravity.NO_GRAVITY, wLocation[0], wLocation[1] - this.height)
    }

    override fun showAsDropDown(anchor: View) {
        if(Build.VERSION.SDK_INT >= 24){
            var visibleFrame = Rect()
            anchor.getGlobalVisibleRect(visibleFrame)
            // The height runs from the anchor's visible bottom to the screen bottom; below API 24
            // the current height is kept.
            val height = anchor.resources.displayMetrics.heightPixels - visibleFrame.bottom
            this.height = height
        }
        super.showAsDropDown(anchor)
    }

    private fun getStatusBarHeight(context: Context): Int {
        var result = 0
        // Reads the platform's own dimension; it stays 0 if the resource is not found.
        val resourceId = context.resources.getIdentifier("status_bar_height",
                "dimen", "android")
        if (resourceId > 0) {
            result = context.resources.getDimensionPixelSize(resourceId)
        }
        return result
    }

    inner class MyAdapter:BaseAdapter(){
        override fun getCount(): Int {
            return showShowList.size
        }

        override fun getItem(position: Int): Any? {
            return null
        }

        override fun getItemId(position: Int): Long {
            return 0
        }

        override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
            var mView: View?=null
            var holder:ItemHolder?
            if(convertView==null){
                holder = ItemHolder()
                mView = parent?.adapterInflate(R.layout.item_shop_list_v2)
                holder.storeName = mView?.findViewById(com.kunteng.eye.R.id.store_name)
                holder.removeSelet = mView?.findViewById(R.id.remove_select)
                mView?.tag = holder
            }else{
                mView = convertView
                holder = mView.tag as ItemHolder
            }

            val model = showShowList[position]

            // Rows are recycled, so the click handler is rebound on every bind to the current
            // model and position. The listener is called before removal, so position still matches
            // the list index.
            holder?.removeSelet?.setOnClickListener {
                model.isSelect=false
                lis?.cancelChoose(model,position)
                showShowList.remove(model)
                alterHeight()
                notifyDataSetChanged()
            }

            holder?.storeName?.text = model.groupName
            return mView!!
        }

        inner class ItemHolder{
            var storeName:TextView?=null
            var removeSelet:TextView?=null
        }

    }


    interface CancelChooseListener{

        fun cancelChoose(shopInfo: SimpleShopModel,position:Int)
        /**取消*/
        fun canel()


    }
}
