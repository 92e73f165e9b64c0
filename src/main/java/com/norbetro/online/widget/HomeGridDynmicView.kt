/*
 * Shows a grid of icons, one per GridshowModel, and turns a tap on a cell into a callback carrying
 * that model's type and powerType. setData copies the caller's list into itemList and refreshes
 * the adapter, which loads each icon from iconUrl. Tap handling reads the same list by position.
 */
package com.norbetro.online.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.LinearLayout
import com.norbetro.online.R
import com.norbetro.online.model.DataManager
import com.norbetro.online.model.GridshowModel
import com.norbetro.online.util.commonImgLoad
import kotlinx.android.synthetic.main.item_home_grid_dynmic.view.*

/**
 * 首页动态按钮
 */
class HomeGridDynmicView @JvmOverloads constructor(context: Context?, attrs: AttributeSet? = null) : LinearLayout(context, attrs), AdapterView.OnItemClickListener {

    // Set directly or through setGridListener; taps are dropped while it is null.
    var listener: GridClickCallBack? = null

    // Holds its own copy of the references passed to setData, so later changes to the caller's
    // list are not seen until setData is called again.
    var itemList: MutableList<GridshowModel> = mutableListOf()

    //默认列数
    var numColumns: Int = 3
    //grid布局宽度
    var gridWidth = 0
    var gridAdapter: GridAdapter?=null

    init {
        initView()
        // The adapter is attached after initView because grid_view only exists once the layout has
        // been inflated into this view.
        gridAdapter = GridAdapter()
        grid_view.adapter = gridAdapter
    }

    private fun initView() {
        LayoutInflater.from(context).inflate(R.layout.item_home_grid_dynmic, this)
        // Read only once here, so changing numColumns after construction has no effect on the
        // grid.
        grid_view.numColumns = numColumns
        grid_view.onItemClickListener = this
    }

    fun setData(listIn: MutableList<GridshowModel>) {
        itemList.clear()
        itemList.addAll(listIn)
        gridAdapter?.notifyDataSetChanged()
    }

    interface GridClickCallBack {
        //powerType没有使用默认为空 权限枚举
        fun onGridClick(type: Any?, powerType: DataManager.PowerType? = null)
    }

    // The position indexes itemList directly, which holds because the adapter shows exactly
    // itemList in order.
    override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        listener?.onGridClick(itemList[position].type, itemList[position].powerType)
    }

    fun setGridListener(lis:GridClickCallBack){
        this.listener = lis
    }

    inner class GridAdapter : BaseAdapter() {

        override fun getCount(): Int {
            return itemList.size
        }

        override fun getItem(position: Int): Any? {
            return null
        }

        override fun getItemId(position: Int): Long {
            return 0
        }

        override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
            val holder: GridHolder?
            var view= convertView
            // Rows are recycled through the holder kept as the view tag, which avoids repeated
            // findViewById calls.
            if (convertView == null) {
                view = LayoutInflater.from(parent?.context)?.inflate(R.layout.item_grid_dynmic, parent, false)
                holder = GridHolder()
                holder.imageView = view?.let { it.findViewById<View>(R.id.img_view) as ImageView }
                view?.tag = holder
            } else {
                holder = convertView.tag as GridHolder
            }

            val model = itemList[position]
            context.commonImgLoad(holder.imageView, model.iconUrl, false)
            return view!!
        }
    }

    inner class GridHolder {
        var imageView: ImageView? = null
    }
}
