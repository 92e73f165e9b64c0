/*
 * Shows a vertical list of levels, with each row's level name above a grid of area check boxes,
 * and one checked position shared by all grids. setData binds an AreaChooseAdapter over the levels
 * to the non-scrolling list. That adapter gives each row a TxtChooseAdapter over the level's
 * areas. A grid click stores the position in pitchon and redraws that grid, and TxtChooseAdapter
 * checks whichever box sits at pitchon.
 */
package com.norbetro.online.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.BaseAdapter
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.TextView
import com.norbetro.online.R
import com.norbetro.online.util.adapterInflate
import com.norbetro.online.util.widgetInflate

class AreaListViewAndGridView : LinearLayout {
    private var mAreaChooseAdapter: AreaChooseAdapter? = null
    /**
     * This is a position within a grid and is not tied to a level, so after position 2 is clicked
     * in one grid, any other grid redrawn later also shows position 2 checked. It starts at 0, so
     * each grid's first box is checked before any click.
     */
    var pitchon: Int = 0

    constructor(context: Context) : super(context) {
        initView()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        initView()
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        initView()
    }

    private fun initView() {
        widgetInflate(R.layout.area_listview_gridview)
        // Binds an empty list so the view works before callers supply levels.
        setData()
    }

    /**
     * Shows one row per level, each with its grid of area names; with no levels the list is
     * empty.
     */
    fun setData(levels: List<Level> = ArrayList()) {
        // Each call builds a new adapter instead of updating the old one, and pitchon is left
        // unchanged, so the previously checked position stays checked.
        mAreaChooseAdapter = AreaChooseAdapter(levels)
        val mListView = findViewById<NoneScrollListView>(R.id.mListView)
        mListView.adapter = mAreaChooseAdapter
    }

    /**
     * 本页面适配器
     */
    inner class AreaChooseAdapter(var names: List<Level>) : BaseAdapter() {

        var baseView: View? = null
        var myHolder: ViewHolder? = null

        override fun getCount(): Int {
            return names.size
        }

        override fun getItem(position: Int): Any? {
            return null
        }

        override fun getItemId(position: Int): Long {
            return 0
        }

        override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View? {
            // A recycled row brings back the ViewHolder stored in its tag; otherwise the row
            // layout is inflated and a new holder is stored on it.
            if (convertView == null) {
                myHolder = ViewHolder()
                baseView = parent?.adapterInflate(R.layout.item_area_listview_choose)
                myHolder?.gridView = baseView?.let { it.findViewById<View>(com.kunteng.eye.R.id.gridView) as NoneScrollGridView }
                myHolder?.tvLevelName = baseView?.let { it.findViewById<View>(com.kunteng.eye.R.id.tv_level_name) as TextView }
                baseView?.setTag(myHolder)
            } else {
                baseView = convertView
                myHolder = convertView.tag as ViewHolder
            }

            val ld = names[position]
            myHolder?.tvLevelName?.text = ld.levelname

            // areaNames must be non-null here, otherwise this throws.
            val myAdapter = TxtChooseAdapter(ArrayList(ld.areaNames!!))
            // A fresh grid adapter is made on every bind, so a recycled row never shows the
            // previous level's areas.
            myHolder?.gridView?.adapter = myAdapter

            // Reset on each bind so the click always refreshes the adapter for this row's current
            // level.
            myHolder?.gridView?.onItemClickListener = object : AdapterView.OnItemClickListener {

                override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                    pitchon = position
                    // Only this grid redraws now, and other visible grids pick up the new pitchon
                    // when their rows are next bound.
                    myAdapter.notifyDataSetChanged()
                }

            }


            return baseView
        }

        inner class ViewHolder {

            var tvLevelName: TextView? = null
            var gridView: NoneScrollGridView? = null


        }

    }

    /**
     * 适配器
     */
    inner class TxtChooseAdapter(mlevelareaNames: ArrayList<Arealevel>) : BaseAdapter() {

        var mlevelareaNames: ArrayList<Arealevel>? = mlevelareaNames
        var baseView: View? = null
        var myHolder: ViewHolder? = null

        override fun getCount(): Int {
            return mlevelareaNames?.size!!
        }

        override fun getItem(position: Int): Any? {
            return null
        }

        override fun getItemId(position: Int): Long {
            return 0
        }

        override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View? {
            if (convertView == null) {
                myHolder = ViewHolder()
                baseView = parent?.adapterInflate(R.layout.item_group)
                myHolder?.cbName = baseView?.let { it.findViewById<View>(R.id.cb_name) as CheckBox }
                baseView?.setTag(myHolder)
            } else {
                baseView = convertView
                myHolder = convertView.tag as ViewHolder
            }

            val mgroup = mlevelareaNames?.get(position)!!
            // Non-clickable so the box does not consume the touch, which lets the grid's item
            // click listener receive it.
            myHolder?.cbName?.isClickable = false
            // With pitchon = 1, only the box at position 1 is checked and all others are cleared,
            // which also undoes state left on a recycled view.
            myHolder?.cbName?.isChecked = pitchon == position
            myHolder?.cbName?.text = mgroup.areaName

            return baseView
        }

        inner class ViewHolder {

            var cbName: CheckBox? = null


        }
    }

    inner class Level{
        var level: Int = 0
        var levelname: String? = null
        var areaNames: List<Arealevel>? = null
    }

    inner class Arealevel(var areaName: String?, var level:Int){
        var iselect : Boolean = false
    }

}
