/*
 * Shows a list of image URLs as a grid of square cells. It can also show an add tile at the start
 * or end, and a delete badge on each image. Callers fill it through setData or setCustomData,
 * which rebuild imgList and refresh the inner adapter. The adapter reads imgList, imgHeight,
 * showAddButton and addBtnAtBegin from the outer widget when it draws a cell and when a cell is
 * tapped. Taps reach lis as a type code plus the cell position, so the receiver must map positions
 * back into its own list and allow for the add tile.
 */
package com.norbetro.online.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import com.norbetro.online.R
import com.norbetro.online.model.GridPicShowModel
import com.norbetro.online.util.adapterInflate
import com.norbetro.online.util.commonImgLoad
import com.norbetro.online.util.dip2px
import com.norbetro.online.util.getScreenWidth
import com.norbetro.online.util.widgetInflate
import kotlinx.android.synthetic.main.grid_pic_widget.view.*

/**
 * 图片宫格显示
 */
class GridPicShowWidget @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : LinearLayout(context, attrs, defStyleAttr) {

    // Receives every tap; while it is null, taps are ignored.
    var lis: OnPicClickListener? = null

    //默认列数
    var mColumn: Int = 3
    //是否显示加号按钮，默认不显示
    var showAddButton: Boolean = false
    //是否显示删除按钮
    var showDeletButton: Boolean = false
    
    // The tap handler reads this to decide whether the add tile is at position 0 or at the last
    // position, so it must match where addAddButton placed the tile.
    var addBtnAtBegin: Boolean = false //+按钮是否在前面
    //数据源
    var imgList: ArrayList<GridPicShowModel> = arrayListOf()
    //grid布局宽度
    var gridWidth = 0
    //图片的宽高
    var imgHeight = 0
    // Built in initView, so it is only null while construction is still running.
    var gridAdapter: MyAdapter? = null

    init {
        initView(attrs)
    }

    // Puts the add tile, when enabled, after the images. The delete flag is copied into each model
    // at this point, so changing showDeletButton later only affects the next call.
    fun setData(urlList: List<String>) {
        imgList.clear()
        for (url in urlList) {
            val model = GridPicShowModel()
            model.imgUrl = url
            model.showDeletButton = this.showDeletButton
            imgList.add(model)
        }
        addAddButton()
        // Keeps the tap handler looking for the add tile at the last position.
        addBtnAtBegin = false
        gridAdapter?.notifyDataSetChanged()
    }

    // Example: two URLs with atBegin true and showAddButton on give [add, url0, url1], and a tap
    // on url0 is reported as position 1.
    fun setCustomData(urlList: List<String>, atBegin: Boolean = false) {
        imgList.clear()
        if (atBegin) {
            addAddButton()
        }
        for (url in urlList) {
            val model = GridPicShowModel()
            model.imgUrl = url
            model.showDeletButton = this.showDeletButton
            imgList.add(model)
        }
        if(!atBegin){
            addAddButton()
        }
        addBtnAtBegin = atBegin

        gridAdapter?.notifyDataSetChanged()
    }

    // Does nothing when showAddButton is off, so list positions then equal URL indices. The add
    // model stores a mipmap resource id in imgUrl and never shows a delete badge.
    private fun addAddButton() {
        if (this.showAddButton) {
            val addmodel = GridPicShowModel()
            addmodel.type = BUTTON_ADD
            addmodel.showDeletButton = false
            addmodel.imgUrl = R.mipmap.audit_add_icon
            imgList.add(addmodel)
        }
    }

    interface OnPicClickListener {
        /**
         * @param type NORMAL = 0 BUTTON_ADD = 1 BUTTON_DELET = 2
         */
        fun onPicClick(type: Int, position: Int)
    }

    private fun initView(attrs: AttributeSet?) {
        widgetInflate(R.layout.grid_pic_widget)
        // Attributes are read by index: 0 is the column count (default 3), 1 is the add button and
        // 2 is the delete button.
        val ta = context.obtainStyledAttributes(attrs, R.styleable.GridPicShowWidget)
        mColumn = ta.getInt(0, 3)
        showAddButton = ta.getBoolean(1, false)
        showDeletButton = ta.getBoolean(2, false)
        ta.recycle()
        // Columns and cell size are fixed here from the XML values, so assigning mColumn
        // afterwards does not resize the grid.
        content_grid.numColumns = mColumn
        val horzVal = context.dip2px(8f)
        content_grid.setHorizontalSpacing(horzVal)
        content_grid.setVerticalSpacing(horzVal)
        //计算图片的宽高
        gridWidth = context.getScreenWidth() - context.dip2px(15 * 2 + (mColumn - 1) * 8f)
        // Each cell gets one column's share of the screen width, minus 30dp of margins and 8dp per
        // gap. With 3 columns, a 1080px screen and dip2px(46f) returning 138, gridWidth is 942 and
        // imgHeight is 314.
        imgHeight = gridWidth / mColumn
        gridAdapter = MyAdapter()
        content_grid.adapter = gridAdapter
    }

    companion object {

        const val NORMAL = 0
        const val BUTTON_ADD = 1
        const val BUTTON_DELET = 2
    }

    inner class MyAdapter : BaseAdapter() {

        override fun getCount(): Int {
            return imgList.size
        }

        /**
         * Cells read imgList directly by position, so getItem and getItemId are not relied on.
         */
        override fun getItem(position: Int): Any? {
            return null
        }

        override fun getItemId(position: Int): Long {
            return 0
        }

        override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View? {
            var view = convertView
            val holder: MyHolder?
            if (view == null) {
                // New rows cache their child views in a holder stored as the view tag, and
                // recycled rows reuse that holder.
                view = parent!!.adapterInflate(R.layout.item_grid_pic_widget)
                holder = MyHolder()
                holder.imgView = view.findViewById<View>(R.id.img_view) as ImageView
                holder.imgLay = view.findViewById<View>(R.id.img_lay) as RelativeLayout
                holder.deletBtn = view.findViewById<View>(R.id.delet_btn) as ImageView
                view.setTag(holder)
            } else {
                holder = view.tag as MyHolder
            }
            val model = imgList[position]
            if (model.showDeletButton) {
                holder.deletBtn?.visibility = View.VISIBLE
                // The position is captured when the row is bound, and the listener is set again on
                // every bind.
                holder.deletBtn?.setOnClickListener { lis?.onPicClick(GridPicShowWidget.BUTTON_DELET, position) }
            } else {
                holder.deletBtn?.visibility = View.GONE
            }
            // The type is worked out at tap time from the current list size. With the add tile at
            // the end and five entries, position 4 reports BUTTON_ADD and positions 0 to 3 report
            // NORMAL.
            holder.imgView?.setOnClickListener {
                var type: Int = GridPicShowWidget.NORMAL
                if (!addBtnAtBegin) {
                    if (showAddButton && position == imgList.size - 1) {
                        type = GridPicShowWidget.BUTTON_ADD
                    }
                } else {
                    if (showAddButton && position == 0) {
                        type = GridPicShowWidget.BUTTON_ADD
                    }
                }

                lis?.onPicClick(type, position)
            }
            // Forces the image to a square of imgHeight pixels, whatever the layout file says.
            holder.imgView?.layoutParams = RelativeLayout.LayoutParams(imgHeight, imgHeight)
            context.commonImgLoad(holder.imgView, model.imgUrl)
            return view
        }

        inner class MyHolder {
            var imgView: ImageView? = null
            var deletBtn: ImageView? = null
            var imgLay: RelativeLayout? = null
        }
    }

}
