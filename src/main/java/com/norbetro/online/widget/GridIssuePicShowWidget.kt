/*
 * Shows a grid of square picture thumbnails inside a LinearLayout, with an optional trailing "add"
 * tile and optional per-picture delete buttons. Column count and both flags come from XML
 * attributes in initView, which also fixes the tile size once from the screen width. setData
 * rebuilds imgList from URLs and refreshes MyAdapter. getView binds each entry and reports taps to
 * lis as a type constant plus the position.
 */
package com.norbetro.online.widget

import android.content.Context
import android.content.res.TypedArray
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

class GridIssuePicShowWidget : LinearLayout {
    /**
     * Assigned in initView during construction and attached to the grid there.
     */
    var gridAdapter: MyAdapter? = null

    /**
     * Screen width minus dip2px((mColumn - 1) * 8 + 30); with 3 columns the argument is 46F.
     */
    var gridWidth: Int = 0
    var imgHeight: Int = 0
    /**
     * When null, taps on tiles and delete buttons are ignored.
     */
    var lis: OnPicClickListener? = null

    var showAddButton: Boolean = false
    /**
     * Copied into each model only when setData runs, so changing it later affects only the next
     * setData call.
     */
    var showDeletButton: Boolean = false
    var mColumn: Int = 3

    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        initView(attrs)
    }


    /**
     * Backing list for MyAdapter; when showAddButton is true, the add tile is always the last
     * entry.
     */
    var imgList = ArrayList<GridPicShowModel>()

    /**
     * Replaces all entries. An empty list leaves only the add tile, or nothing if showAddButton is
     * false.
     */
    fun setData(urlList: List<String>) {
        imgList.clear()
        urlList.forEach {
            val model = GridPicShowModel()
            model.imgUrl = it
            model.showDeletButton = showDeletButton
            imgList.add(model)
        }
        addAddButton()
        gridAdapter?.notifyDataSetChanged()
    }

    /**
     * Appends rather than inserts, because the click handler finds the add tile by its last
     * position.
     */
    private fun addAddButton() {
        if (showAddButton) {
            val model = GridPicShowModel()
            model.type = GridIssuePicShowWidget.BUTTON_ADD
            model.showDeletButton = false
            model.imgUrl = R.mipmap.dynamic_add
            imgList.add(model)
        }
    }

    private fun initView(attrs: AttributeSet?) {
        widgetInflate(R.layout.grid_pic_widget)

        // Styleable indexes: 0 = column count, 1 = show add button, 2 = show delete button
        val array: TypedArray = context.obtainStyledAttributes(attrs, R.styleable.GridPicShowWidget)
        // Falls back to 3 columns and both buttons hidden when the attributes are absent.
        mColumn = array.getInt(0, 3)
        showAddButton = array.getBoolean(1, false)
        showDeletButton = array.getBoolean(2, false)
        array.recycle()

        val contentGrid = findViewById<NoneScrollGridView> (R.id.content_grid)
        contentGrid.numColumns = mColumn
        contentGrid.horizontalSpacing = dip2px(context, 8F)
        contentGrid.verticalSpacing = dip2px(context, 8F)

        val width = context.getScreenWidth()
        gridWidth = width - dip2px(context, (mColumn - 1) * 8 + 30F)
        // Used as both width and height of every tile, so the tiles are square; 942 px of
        // gridWidth over 3 columns gives 314 px.
        imgHeight = gridWidth / mColumn

        gridAdapter = MyAdapter()
        contentGrid.adapter = gridAdapter
    }

    inner class MyAdapter : BaseAdapter() {
        override fun getCount(): Int {
            return imgList.size
        }

        override fun getItem(position: Int): Any? {
            return null
        }

        override fun getItemId(position: Int): Long {
            return 0
        }

        /**
         * Reuses convertView through the MyHolder stored in its tag, so every visual property must
         * be set on each bind.
         */
        override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {

            var cv = convertView

            val holder: MyHolder
            if (cv == null) {
                cv = parent!!.adapterInflate(R.layout.item_grid_pic_widget)

                holder = MyHolder()
                holder.imgView = cv.findViewById(R.id.img_view) as ImageView
                holder.imgLay = cv.findViewById(R.id.img_lay) as RelativeLayout
                holder.deletBtn = cv.findViewById(R.id.delet_btn) as ImageView

                cv.tag = holder
            }
            else
                holder = cv.tag as MyHolder

            val model = imgList[position]

            // Both branches are needed because a recycled view keeps the delete button's
            // visibility from its previous position.
            if (model.showDeletButton) {
                holder.deletBtn?.apply {
                    visibility = View.VISIBLE
                    // The listener is replaced on every bind, so it reports the position currently
                    // shown rather than a stale one.
                    setOnClickListener {
                        lis?.onPicClick(GridIssuePicShowWidget.BUTTON_DELET, position)
                    }
                }
            }
            else {
                holder.deletBtn?.apply {
                    visibility = View.GONE
                }
            }

            holder.imgView?.apply {
                setOnClickListener {
                    val type: Int
                    // The add tile is detected by position and the live flag, not by model.type.
                    if (showAddButton && position == imgList.size - 1) {
                        type = GridIssuePicShowWidget.BUTTON_ADD
                    }
                    else {
                        type = GridIssuePicShowWidget.NORMAL
                    }
                    lis?.onPicClick(type, position)
                }

                layoutParams = RelativeLayout.LayoutParams(imgHeight, imgHeight)
            }

            // Loads the add tile's mipmap resource id the same way as picture URLs.
            context.commonImgLoad(holder.imgView, model.imgUrl)

            return cv as View
        }

        inner class MyHolder {
            var imgView: ImageView? = null
            var imgLay: RelativeLayout? = null
            var deletBtn: ImageView? = null
        }

    }

    interface OnPicClickListener {
        fun onPicClick(type: Int, position: Int)
    }

    companion object {
        const val NORMAL = 0
        const val BUTTON_ADD = 1
        const val BUTTON_DELET = 2
    }
}
