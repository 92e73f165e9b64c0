/*
 * Shows a filter with two groups, report status and report type, as a list. Each row holds a title
 * and a grid of checkbox entries, built from the enum data held by DataManager. Construction
 * inflates the layout and then builds the groups. Each entry's chosen state is kept on its own
 * Arealevel object rather than in an adapter. A tap in a grid marks that entry and unmarks the
 * rest of its group, and rebinding the grid copies marked entries into mGetSelects. getSelect then
 * returns the collected entries that are still marked.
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
import com.norbetro.online.data.DataManager
import com.norbetro.online.retrofit.model.EnumsModel
import com.norbetro.online.util.adapterInflate
import com.norbetro.online.util.findStrByResId
import com.norbetro.online.util.widgetInflate

class FilterListViewAndGridView :LinearLayout{

    /**
     * Set by setData, which replaces it and every Level and Arealevel object each time it runs.
     */
    private var mAreaChooseAdapter : FilterChooseAdapter?=null

    var reportStatus : EnumsModel.EnumsBean.ReportStatusBean?=null
    var reportSubType : EnumsModel.EnumsBean.ReportSubTypeBean?=null
    /**
     * Position of the last tapped entry in whichever grid was tapped. Both groups write it, so it
     * does not tell which group was tapped, and -1 means no tap has happened yet.
     */
    var pitchon = -1
    /**
     * Entries are only ever added here, never removed, so it can still hold an entry whose iselect
     * has since gone false.
     */
    var mGetSelects = mutableListOf<Arealevel>()

    /**
     * The other two constructors delegate here, so each instance inflates its layout and fills its
     * list exactly once.
     */
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr){
        initView()
    }
    constructor(context: Context) : this(context, null){
    }
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs ,0){
    }

    private fun initView() {
        // Must come before setData, which looks up mListView in the inflated layout.
        widgetInflate(R.layout.area_listview_gridview)
        setData()
    }

    fun setData() {
        //获取枚举数据
        val enums = DataManager.getInstance().enumModel.enums
        reportStatus = enums?.reportStatus
        reportSubType = DataManager.getInstance().enumModel.enums?.reportSubType

        // Each group puts an All entry at index 0, and each entry carries its group's id: 1 for
        // status, 2 for type. If the enum data is absent, the entries other than All get null
        // labels. No entry starts marked.
        val levelareaslist =  mutableListOf<Level>()
        run {
            val levelarea = Level()
            levelarea.name = findStrByResId(R.string.txt_report_status)
            levelarea.id = 1
            levelarea.areaNames= mutableListOf<Arealevel>().also {
                it.add(Arealevel(findStrByResId(R.string.txt_all),1))
                it.add(Arealevel(reportStatus?.COMMITTED,1))
                it.add(Arealevel(reportStatus?.UNCOMMITTED,1))
            }
            levelareaslist.add(levelarea)
        }
        run {
            val levelarea = Level()
            levelarea.name = findStrByResId(R.string.txt_report_type)
            levelarea.id = 2
            levelarea.areaNames= mutableListOf<Arealevel>().also {
                it.add(Arealevel(findStrByResId(R.string.txt_all),2))
                it.add(Arealevel(reportSubType?.TASK_SUB,2))
                it.add(Arealevel(reportSubType?.STORES_GATHER,2))
                it.add(Arealevel(reportSubType?.NORMAL,2))
                it.add(Arealevel(reportSubType?.TASK_GATHER,2))
            }
            levelareaslist.add(levelarea)
        }
        mAreaChooseAdapter = FilterChooseAdapter(levelareaslist)
        findViewById<NoneScrollListView>(R.id.mListView).adapter = mAreaChooseAdapter
    }

    inner class FilterChooseAdapter(var names: List<Level>) : BaseAdapter()
    {
        var myHolder: ViewHolder? = null
        var baseView: View? = null

        override fun getCount(): Int {
            return names.size
        }

        override fun getItem(position: Int): Any? {
            return null
        }

        override fun getItemId(position: Int): Long {
            return 0;
        }

        override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View? {

            if (convertView == null) {
                myHolder = ViewHolder()
                baseView = parent?.adapterInflate(R.layout.item_area_listview_choose)
                myHolder?.gridView = baseView?.let { it.findViewById<View>(R.id.gridView) as NoneScrollGridView }
                myHolder?.tvLevelName = baseView?.let { it.findViewById<View>(R.id.tv_level_name) as TextView }
                baseView?.tag = myHolder

            } else {
                baseView = convertView
                myHolder = convertView?.tag as ViewHolder
            }
            val level = names[position]
            myHolder?.tvLevelName?.text = level.name
            // The cast holds because setData builds areaNames with mutableListOf, which yields an
            // ArrayList. A new grid adapter is made on every bind, and the selection still
            // survives because it lives on the Arealevel objects.
            val adapter  = TxtChooseAdapter(level.areaNames as ArrayList<Arealevel>)
            myHolder?.gridView?.adapter = adapter
            myHolder?.gridView?.onItemClickListener = object :AdapterView.OnItemClickListener{
                override fun onItemClick(
                    parent: AdapterView<*>?,
                    view: View?,
                    position: Int,
                    id: Long
                ) {
                    // Records the position and flags the entry within this group. The checked
                    // state and mGetSelects are updated when notifyDataSetChanged re-binds the cells.
                    pitchon = position
                    // Example: tapping index 2 in the report type grid marks STORES_GATHER and
                    // unmarks All, TASK_SUB, NORMAL and TASK_GATHER. The report status group is
                    // left as it was.
                    level.areaNames?.forEachIndexed { idx, area -> area.iselect = idx == position }
                    adapter.notifyDataSetChanged()
                }
            }
            return baseView
        }

        inner class ViewHolder {
            var tvLevelName: TextView?= null
            var gridView: NoneScrollGridView?  = null
        }
    }

    inner class TxtChooseAdapter(private var mlevelareas: ArrayList<Arealevel>) : BaseAdapter() {

        var myHolder: ViewHolder? = null
        var baseView: View? = null


        override fun getCount(): Int {
            return mlevelareas.size
        }

        override fun getItem(i: Int): Any? {
            return null
        }

        override fun getItemId(i: Int): Long {
            return 0
        }

        override fun getView(i: Int, view: View?, viewGroup: ViewGroup?): View? {

            if (view == null) {
                myHolder = ViewHolder()
                baseView = viewGroup?.adapterInflate(R.layout.item_group)
                myHolder?.cbName = baseView?.let { it.findViewById<View>(R.id.cb_name) as CheckBox }
                baseView?.tag = myHolder

            } else {

                baseView = view
                myHolder = baseView?.tag as ViewHolder
            }
            val levelarea = mlevelareas[i]

            // The box is not clickable, so it does not toggle itself and its check mark always
            // follows iselect.
            myHolder?.cbName?.isClickable = false
            myHolder?.cbName?.isChecked = levelarea.iselect
            // Set per group on click, so an entry cleared in its group drops out of getSelect().
            myHolder?.cbName?.text = levelarea.areaName

            if (levelarea.iselect) {
                // Arealevel does not override equals, so contains compares references. An entry is
                // therefore added once, however often its cell is rebound.
                if (!mGetSelects.contains(levelarea)) {
                    mGetSelects.add(levelarea)
                }
            }
            return baseView
        }

        inner class ViewHolder {
            var cbName: CheckBox? = null
        }
    }

    /**
     * One filter group: its title, its id and its entries in display order.
     */
    inner class Level{
        var name : String?=null
        var id : Int = 0
        var areaNames : List<Arealevel>?=null
    }

    inner class Arealevel(var areaName : String?, var id : Int){
        var iselect = false
    }

    /**
     * An entry counts only after its grid has rebound following the tap. Example: tap NORMAL, then
     * COMMITTED, then TASK_GATHER. mGetSelects then holds NORMAL, COMMITTED and TASK_GATHER, and
     * the result is COMMITTED and TASK_GATHER, in the order they were first bound.
     */
    fun getSelect(): List<Arealevel> {
        val selects = mutableListOf<Arealevel>()
        selects.clear()
        if (mGetSelects.size > 0)
        {
            val size = mGetSelects.size
            for (i in 0 until size)
            {
                if (mGetSelects[i].iselect)
                {
                    selects.add(mGetSelects[i])
                }
            }

        }
        return selects
    }
}
