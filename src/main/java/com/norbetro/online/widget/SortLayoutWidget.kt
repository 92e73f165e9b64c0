/*
 * Shows a grid of two checkbox choices, ascending and descending, that behaves as a single
 * selection. Clicking a cell stores its index in pitchon and its code in sortType, then redraws
 * the grid so only that cell is checked. resetData clears both values.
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

import com.norbetro.online.R
import com.norbetro.online.util.adapterInflate
import com.norbetro.online.util.widgetInflate
import kotlinx.android.synthetic.main.item_sort_listview.view.*

class SortLayoutWidget @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    LinearLayout(context, attrs, defStyleAttr) {

    var sortType:String? = null
    var mLists: ArrayList<SortModel> = ArrayList()
    // Index of the chosen cell, or -1 when none is chosen; getView checks a box only when its
    // position equals this value.
    var pitchon = -1
    private var mTxtTimeChooseAdapter:TxtTimeChooseAdapter? = null
    init {
        initView()
    }


    private fun initView() {
        // Inflation must come first, since setData and initListener reach sort_gridView from this
        // layout.
        widgetInflate(R.layout.item_sort_listview)
        setData()
        initListener()
    }
    private fun initListener() {
        sort_gridView?.apply {
            onItemClickListener = AdapterView.OnItemClickListener { _, _, position, _ ->
                pitchon = position
                val model = mLists[position]
                sortType = model.sortType
                mTxtTimeChooseAdapter?.notifyDataSetChanged()
            }
        }
    }

    // Appends the "ASC" and "DESC" models, so sortType after a click is one of those two codes,
    // then attaches a new adapter.
    fun setData() {
        /*加载升序数据*/
        mLists.add(SortModel("升序","ASC"))
        /*加载降序数据*/
        mLists.add(SortModel("降序", "DESC"))
        mTxtTimeChooseAdapter = TxtTimeChooseAdapter()
        sort_gridView.adapter = mTxtTimeChooseAdapter
    }

    // Unchecks every cell on the next redraw and sets sortType back to null, so a caller reading
    // it sees no choice.
    fun resetData() {
        pitchon = -1
        mTxtTimeChooseAdapter?.notifyDataSetChanged()
        sortType = null
    }


    inner class TxtTimeChooseAdapter : BaseAdapter() {
        var baseView: View? = null
        var myHolder: ViewHolder? = null
        override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View? {
            if (convertView == null) {
                myHolder = ViewHolder()
                baseView = parent?.adapterInflate(R.layout.item_group)
                myHolder?.cbName = baseView?.let { it.findViewById<View>(R.id.cb_name) as CheckBox }
                baseView?.tag = myHolder
            } else {
                baseView = convertView
                myHolder = baseView!!.tag as ViewHolder
            }
            val model = mLists[position]
            // The checkbox is not clickable, so touches go to the grid's item click handler, which
            // owns the selection state.
            myHolder?.cbName!!.isClickable = false
            myHolder?.cbName!!.isChecked = pitchon == position
            myHolder?.cbName!!.text =model.name
            return baseView
        }

        override fun getItem(position: Int): Any? {

            return null
        }

        override fun getItemId(position: Int): Long {

            return 0L
        }

        override fun getCount(): Int {
            return mLists.size
        }


        inner class ViewHolder {
            var cbName: CheckBox? = null
        }
    }


    // Pairs the label shown in a cell with the sort code copied into sortType when that cell is
    // clicked.
    class SortModel(name:String, sortType:String) {
        var name: String? = ""
        var sortType: String? = ""
        init {
            this.name = name
            this.sortType = sortType
        }
    }
}
