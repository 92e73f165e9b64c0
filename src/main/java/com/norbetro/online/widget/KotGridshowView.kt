/*
 * Shows a titled grid of GridshowModel entries, pads the list with placeholders so the last row is
 * full, and forwards taps to a GridClickCallBack. setData copies the input into itemList, pads it
 * and refreshes GridAdapter. Each time the adapter binds a cell, it reads itemList, showMode and
 * selectionSet. A tap reaches the callback through onItemClick, or through a click listener on the
 * cell's image. When showMode is not 0, each real cell also shows an add or delete icon that
 * reports through onEditClick.
 */
package com.norbetro.online.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AbsListView
import android.widget.AdapterView
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.norbetro.online.R
import com.norbetro.online.model.DataManager
import com.norbetro.online.model.GridshowModel
import com.norbetro.online.model.MainConfigConstant
import com.norbetro.online.model.MainFragConstant
import com.norbetro.online.util.commonImgLoad
import com.norbetro.online.util.dip2px
import com.norbetro.online.util.getScreenWidth

class KotGridshowView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs), AdapterView.OnItemClickListener {

    /**
     * Recomputed each time a new cell view is inflated; the row height is this value divided by
     * numColumns.
     */
    var gridWidth: Int = 0
    var itemList: MutableList<GridshowModel> = mutableListOf()
    /**
     * initView reads this once to set the grid's column count. setData and getView divide by it,
     * so it must stay above zero.
     */
    var numColumns = 4
    var listener: GridClickCallBack? = null
    var gridAdapter: GridAdapter? = null
    /**
     * Types already chosen. In edit mode, a cell whose type is in here gets the delete icon and
     * any other real cell gets the add icon; null means none are chosen.
     */
    var selectionSet: Set<MainFragConstant.FragSubType>? = null
    /**
     * 0  普通方式，1 主页编辑模式
     */
    var showMode: Int = 0

    /**
     * initView must run first, so that the inflated grid exists before the adapter is attached.
     */
    init {
        initView()
        gridAdapter = GridAdapter()
        findViewById<NoneScrollGridView>(R.id.grid_view).adapter = gridAdapter
    }

    private fun initView() {
        LayoutInflater.from(context).inflate(R.layout.kot_grid_show, this)
        findViewById<NoneScrollGridView>(R.id.grid_view).numColumns = numColumns
        findViewById<NoneScrollGridView>(R.id.grid_view).onItemClickListener = this
    }

    fun setTitle(title: CharSequence? = null) {
        findViewById<TextView>(R.id.text).text = title
    }

    fun setData(listIn: List<GridshowModel>) {
        itemList.clear()
        itemList.addAll(listIn)
        // With numColumns 4: 6 items give 6 % 4 = 2, so m = 2 and two placeholders bring the list
        // to 8. With 8 items, m = 4, which equals numColumns, so nothing is added. An empty list
        // also gives m = 4 and stays empty.
        var m = numColumns - itemList.size % numColumns
        if (m == numColumns) {
            // 能整除就算了
        } else {
            while (m > 0) {
                // Placeholders carry the DEFAULT type, which getView checks to keep the edit icon
                // off them.
                itemList.add(GridshowModel(null, null, MainFragConstant.FragSubType.DEFAULT))
                m--
            }
        }
        // The adapter reads itemList directly, so this redraw picks up the padded list.
        gridAdapter?.notifyDataSetChanged()
    }

    override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        // position indexes itemList including the padding, so a tap on a placeholder is also
        // reported, with the DEFAULT type.
        listener?.onGridClick(itemList[position].type, itemList[position].powerType)
    }

    fun setGridListener(lis: GridClickCallBack) {
        this.listener = lis
    }

    /**
     * getItem and getItemId return fixed values; cells bind straight from itemList by position.
     */
    inner class GridAdapter : BaseAdapter() {
        override fun getCount(): Int = itemList.size

        override fun getItem(position: Int): Any? = null

        override fun getItemId(position: Int) = 0L

        override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
            val outView: View?
            val holder: GridHolder
            if (convertView == null) {
                outView = LayoutInflater.from(parent?.context)?.inflate(R.layout.kot_item_grid, parent, false)
                // Keeps cells near square: the screen width, less a dip2px margin based on
                // numColumns, is split evenly across the columns to give the row height.
                gridWidth = context.getScreenWidth() - dip2px(context, numColumns + 0f)
                outView?.layoutParams = AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        gridWidth / numColumns)
                holder = GridHolder()
                holder.imageView = outView?.let { it.findViewById<View>(R.id.img_view) as KotClickEffectImg }
                holder.titleText = outView?.let { it.findViewById<View>(R.id.text_view) as TextView }
                holder.lockLay = outView?.let { it.findViewById<View>(R.id.iv_lock_lay) as RelativeLayout }
                holder.addDeletImg = outView?.let { it.findViewById<View>(R.id.add_delet_img) as ImageView }
                // The holder is stored in the tag, so a recycled view skips the findViewById
                // lookups.
                outView?.tag = holder
            } else {
                outView = convertView
                holder = convertView.tag as GridHolder
            }
            val model = itemList[position]
            val type = model.powerType
            // Views are recycled, so every field is set on both branches. The lock shows only for
            // a powerType in LockCheckSet while hasPower() is false.
            if (type != null && type in MainConfigConstant.LockCheckSet && !DataManager.getInstance().hasPower()) {
                holder.lockLay?.visibility = View.VISIBLE
            } else {
                holder.lockLay?.visibility = View.GONE
            }
            context.commonImgLoad(holder.imageView, model.iconUrl)
            holder.titleText?.text = itemList[position].title
            // Cells get the icon only in edit mode, and placeholders never get it, even in edit
            // mode.
            if (showMode != 0 && model.type != MainFragConstant.FragSubType.DEFAULT) {
                holder.addDeletImg?.visibility = View.VISIBLE
                if (selectionSet != null && selectionSet!!.contains(model.type)) {
                    holder.addDeletImg?.setImageResource(R.mipmap.ap_delet)
                } else {
                    holder.addDeletImg?.setImageResource(R.mipmap.ap_add)
                }
                // Set again on every bind, so a recycled view reports the model it now shows.
                holder.addDeletImg?.setOnClickListener {
                    listener?.onEditClick(model.type)
                }
            } else {
                holder.addDeletImg?.visibility = View.GONE
            }

            // A clickable image takes the touch from the grid's item click, so it reports the tap
            // itself with the same arguments as onItemClick.
            holder.imageView?.setOnClickListener {
                listener?.onGridClick(itemList[position].type, itemList[position].powerType)
            }
            return outView!!
        }
    }

    inner class GridHolder {
        var imageView: KotClickEffectImg? = null
        var titleText: TextView? = null
        var lockLay: RelativeLayout? = null
        var addDeletImg: ImageView? = null
    }

    /**
     * onGridClick receives a cell's type and powerType; onEditClick receives the type of a real
     * cell whose add or delete icon was tapped.
     */
    interface GridClickCallBack {
        fun onGridClick(type: Any?, powerType: DataManager.PowerType? = null)
        fun onEditClick(type: MainFragConstant.FragSubType)
    }

}
