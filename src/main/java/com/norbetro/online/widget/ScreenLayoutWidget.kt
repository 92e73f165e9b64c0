/*
 * Builds a filter panel. setData turns enum labels from DataManager into groups of FilterModel.
 * FilterChooseAdapter shows each group as a titled row, and each row's TxtChooseAdapter shows that
 * group's options as checkboxes in a grid. A tap in any grid stores the tapped position in pitchon
 * and redraws that grid; while drawing, TxtChooseAdapter sets the matching option's iselect and
 * collects it into mGetSelects. getSelect returns the collected options still marked, and
 * resetData clears both. setData must run after construction, and getSelect only reflects options
 * whose grid has been drawn.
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
import com.norbetro.online.model.FilterModel
import com.norbetro.online.retrofit.model.EnumsModel
import com.norbetro.online.util.adapterInflate
import com.norbetro.online.util.widgetInflate

class ScreenLayoutWidget : LinearLayout {

    /**
     * Created anew by each setData call and only refreshed by resetData, so it stays null and the
     * reset does not redraw until setData has run.
     */
    private var mAreaChooseAdapter: FilterChooseAdapter? = null
    var reportStatus: EnumsModel.EnumsBean.ReportStatusBean? = null
    var reportSubType: EnumsModel.EnumsBean.ReportSubTypeBean? = null
    var taskSubTypeBean: EnumsModel.EnumsBean.TaskSubTypeBean? = null
    var filterModels: ArrayList<FilterModel> = ArrayList()

    /**
     * Both shorter constructors delegate down to the three-argument one, so initView runs once for
     * every way the view is created.
     */
    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr){
        initView()
    }

    private fun initView() {
        // Inflates the layout holding mListView, which setData looks up afterwards.
        widgetInflate(R.layout.area_listview_gridview)

    }

    /**
     * type picks the shape of the panel. OLDREPORT gives a three-option status group plus the
     * report type group; any other value gives a five-option status group without it. The group
     * with the literal title is added in both cases.
     */
    fun setData(type: Int) {
        // Both values come through a safe call on enums, so when enums is null each option label
        // built from them is null.
        reportStatus = DataManager.getInstance().enumModel.enums?.reportStatus
        reportSubType = DataManager.getInstance().enumModel.enums?.reportSubType

        val filterModelLongList = ArrayList<FilterModel>()

        val filterModel = FilterModel()
        filterModel.titleName = context.resources.getString(R.string.txt_report_status)
        // Group ids reuse the NEWREPORT and OLDREPORT constants, and options carry their group's
        // id, except in the last group, whose options use 3.
        filterModel.id = NEWREPORT
        val contentModels = ArrayList<FilterModel.ContentModel>()
        if (type == OLDREPORT) {
            contentModels.add(FilterModel.ContentModel(context.resources.getString(R.string.txt_all), NEWREPORT))
            contentModels.add(FilterModel.ContentModel(reportStatus?.COMMITTED, NEWREPORT))
            contentModels.add(FilterModel.ContentModel(reportStatus?.UNCOMMITTED, NEWREPORT))
        } else {
            contentModels.add(FilterModel.ContentModel(context.resources.getString(R.string.txt_all), NEWREPORT))
            contentModels.add(FilterModel.ContentModel(reportStatus?.VALIDATING, NEWREPORT))
            contentModels.add(FilterModel.ContentModel(reportStatus?.CORRECTING, NEWREPORT))
            contentModels.add(FilterModel.ContentModel(reportStatus?.UNCOMMITTED, NEWREPORT))
            contentModels.add(FilterModel.ContentModel(reportStatus?.COMMITTED, NEWREPORT))
        }
        filterModel.contentModels = contentModels
        filterModelLongList.add(filterModel)

        val filterMode2 = FilterModel()
        filterMode2.titleName = context.resources.getString(R.string.txt_report_type)
        filterMode2.id = OLDREPORT
        val contentModel2 = ArrayList<FilterModel.ContentModel>()
        contentModel2.add(FilterModel.ContentModel(context.resources.getString(R.string.txt_all), OLDREPORT))
        contentModel2.add(FilterModel.ContentModel(reportSubType?.TASK_SUB, OLDREPORT))
        contentModel2.add(FilterModel.ContentModel(reportSubType?.STORES_GATHER, OLDREPORT))
        contentModel2.add(FilterModel.ContentModel(reportSubType?.NORMAL, OLDREPORT))
        contentModel2.add(FilterModel.ContentModel(reportSubType?.TASK_GATHER, OLDREPORT))
        filterMode2.contentModels = contentModel2
        // The report type group is always built but only listed when type is OLDREPORT.
        if (type == OLDREPORT) {
            filterModelLongList.add(filterMode2)
        }

        val filterMode3 = FilterModel()
        filterMode3.titleName = "巡店方式"
        filterMode3.id = OLDREPORT
        val contentModel3 = ArrayList<FilterModel.ContentModel>()
        contentModel3.add(FilterModel.ContentModel(context.resources.getString(R.string.txt_all), 3))
        contentModel3.add(FilterModel.ContentModel("现场巡店", 3))
        contentModel3.add(FilterModel.ContentModel("实时巡店", 3))
        contentModel3.add(FilterModel.ContentModel("录像巡店", 3))
        contentModel3.add(FilterModel.ContentModel("收银巡检", 3))
        filterMode3.contentModels = contentModel3
        filterModelLongList.add(filterMode3)

        // Setting a new adapter rebuilds every row, but pitchon and mGetSelects keep their earlier
        // values.
        mAreaChooseAdapter = FilterChooseAdapter(filterModelLongList)
        findViewById<NoneScrollListView>(R.id.mListView).adapter = mAreaChooseAdapter
    }

    /**
     * Returns the options that were collected while drawn and whose iselect is still true.
     * Example: tapping option 2 and then option 1 in one grid leaves both in mGetSelects. The
     * redraw sets option 2's iselect to false, so only option 1 is returned.
     */
    fun getSelect(): List<FilterModel.ContentModel> {
        val mGet = ArrayList<FilterModel.ContentModel>()
        mGet.clear()
        if (mGetSelects.size > 0) {
            for (i in mGetSelects.indices) {
                if (mGetSelects[i].iselect) {
                    mGet.add(mGetSelects[i])
                }
            }
        }
        return mGet
    }

    /**
     * Position of the last tapped option, or -1 for none. It is one value for the whole widget, so
     * every grid that is drawn checks the option at this index in its own list.
     */
    var pitchon = -1
    /**
     * Grows as checked options are drawn, and entries are removed only by resetData, so getSelect
     * filters it by iselect.
     */
    var mGetSelects:MutableList<FilterModel.ContentModel> = ArrayList()

    fun resetData() {
        mGetSelects.clear()
        pitchon = -1
        // Redrawing the rows gives each one a new TxtChooseAdapter. With pitchon at -1 no position
        // matches, so every option drawn afterwards gets iselect false.
        mAreaChooseAdapter?.notifyDataSetChanged()
    }

    inner class FilterChooseAdapter(var names: List<FilterModel>) : BaseAdapter() {
        var baseView: View? = null
        var myHolder: ViewHolder? = null

        /**
         * Reuses convertView through the ViewHolder kept in its tag, then binds the group title
         * and a fresh TxtChooseAdapter for the group's options on every call.
         */
        override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View? {
            if (convertView == null) {
                myHolder = ViewHolder()
                baseView = parent?.adapterInflate(R.layout.item_filter_listview)
                myHolder?.gridView = baseView?.let { it.findViewById<View>(com.kunteng.eye.R.id.gridView) as NoneScrollGridView }
                myHolder?.tvLevelName = baseView?.let { it.findViewById<View>(com.kunteng.eye.R.id.tv_level_name) as TextView }
                baseView?.tag = myHolder
            } else {
                baseView = convertView
                myHolder = baseView?.tag as ViewHolder
            }
            val filterModel = names[position]
            myHolder?.tvLevelName?.text = filterModel.titleName
            // The cast needs contentModels to be an ArrayList, which setData provides.
            val adapter = TxtChooseAdapter(filterModel.contentModels as ArrayList<FilterModel.ContentModel>)
            myHolder?.gridView?.adapter = adapter
            myHolder?.gridView?.onItemClickListener = object : AdapterView.OnItemClickListener {
                override fun onItemClick(parent: AdapterView<*>?, view: View?, position1: Int, id: Long) {
                    pitchon = position1 //设置选中position为已选中的状态的position
                    // Only this grid is redrawn here; other grids pick up the new pitchon when
                    // they are next drawn.
                    adapter.notifyDataSetChanged()
                }
            }
            return baseView
        }

        override fun getCount() = names.size

        /**
         * Returns null and id 0; rows are bound from names by position instead.
         */
        override fun getItem(position: Int): Any?  {
            return null
        }

        override fun getItemId(position: Int): Long {
            return 0
        }

        inner class ViewHolder {
            var tvLevelName: TextView? = null
            var gridView: NoneScrollGridView? = null
        }
    }

    inner class TxtChooseAdapter(mlevelareaNames: ArrayList<FilterModel.ContentModel>) : BaseAdapter() {
        private var mlevelareas: List<FilterModel.ContentModel> = mlevelareaNames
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
                myHolder = baseView?.tag as ViewHolder
            }

            val filterModel = mlevelareas[position]

            // The checkbox does not take clicks itself, so taps reach the grid's item click
            // listener, which sets pitchon.
            myHolder?.cbName?.isClickable = false
            // The check state and iselect both follow pitchon, so a redraw unmarks every option
            // except the one at pitchon.
            myHolder?.cbName?.isChecked = pitchon == position
            filterModel.iselect = pitchon == position
            myHolder?.cbName?.text = filterModel.contentName

            // The contains check stops repeated redraws from adding the same option again.
            if (pitchon == position) {
                if (!mGetSelects.contains(filterModel))
                    mGetSelects.add(filterModel)
            }
            return baseView
        }

        override fun getCount(): Int {
            return mlevelareas.size
        }

        override fun getItem(position: Int): Any?  {
            return null
        }

        override fun getItemId(position: Int): Long {
            return 0
        }

        inner class ViewHolder {
            var cbName: CheckBox? = null
        }
    }

    companion object {
        /**
         * Used both as the type argument of setData and as group ids in FilterModel.
         */
        const val NEWREPORT = 1
        const val OLDREPORT = 2
    }
}
