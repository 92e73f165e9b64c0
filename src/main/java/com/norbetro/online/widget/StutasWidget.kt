/*
 * Shows a vertical list of filter groups, each a titled grid of check boxes, and lets the user
 * pick one option per grid. setData() or setData(type) builds the groups and installs a
 * FilterChooseAdapter on mListView, and that adapter builds a TxtChooseAdapter for a group's grid
 * each time it binds the row. A tap stores the position in groupPitchons, keyed by the grid's
 * option list, and redraws the grid. Each draw then sets the options' iselect flags and collects
 * chosen ones into mGetSelects, which select filters. resetData() drops all choices and redraws.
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
import kotlinx.android.synthetic.main.area_listview_gridview.view.*
import java.util.IdentityHashMap

/**
 * 筛选框 的处理状态view
 */

class StutasWidget(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : LinearLayout(context, attrs, defStyleAttr) {
    /**
     * Only setData(type) replaces this list; setData() fills a local list of the same name, so
     * after it this field keeps its previous value.
     */
    var filterModels = ArrayList<FilterModel>()
    // Grid position of the last tapped option, or -1 when none is chosen. Each option grid's own
    // choice is kept in groupPitchons, keyed by that grid's option list.
    var pitchon = -1
    /**
     * Keys are compared by identity, so two groups with equal option lists still keep separate
     * choices. A list built by a later setData call starts with no entry, so its grid draws
     * unchecked.
     */
    private val groupPitchons = IdentityHashMap<Any?, Int>()
    private var mAreaChooseAdapter: StutasWidget.FilterChooseAdapter? = null
    var reportStatus: EnumsModel.EnumsBean.ReportStatusBean? = null
    var reportSubType: EnumsModel.EnumsBean.ReportSubTypeBean? = null
    init {
        initView()
    }

    constructor(context: Context):this(context,null)
    constructor(context: Context,attrs:AttributeSet?):this(context,attrs,0)
    /**
     * Inflating first makes mListView exist before setData assigns its adapter.
     */
    private fun initView() {
        widgetInflate(R.layout.area_listview_gridview)
        setData()
    }

    /**
     * Builds one untitled group with three options (all, processed, unprocessed), each created
     * with 1 as its second argument. It does not clear groupPitchons or mGetSelects.
     */
    fun setData() {
        reportStatus = DataManager.getInstance().enumModel.enums?.reportStatus
        reportSubType = DataManager.getInstance().enumModel.enums?.reportSubType
        val filterModels = ArrayList<FilterModel>()
        val filterModel: FilterModel
        filterModel =
            FilterModel()
        filterModel.titleName = ""
        filterModel.id = 1
        val contentModelArrayList =
            ArrayList<FilterModel.ContentModel>()
        contentModelArrayList.add(
            FilterModel.ContentModel(
                context.resources.getString(R.string.txt_all),
                1
            )
        )
        contentModelArrayList.add(
            FilterModel.ContentModel(
                context.resources.getString(R.string.processed_state),
                1
            )
        )
        contentModelArrayList.add(
            FilterModel.ContentModel(
                context.resources.getString(R.string.no_processed_state),
                1
            )
        )
        filterModel.contentModels = contentModelArrayList
        filterModels.add(filterModel)
        mAreaChooseAdapter =
            FilterChooseAdapter(filterModels)
        mListView.adapter = mAreaChooseAdapter
    }

    /**
     * Chosen options are added as grids draw and stay here until resetData, even after another
     * option in the grid is chosen. That is why select checks iselect rather than returning this
     * list.
     */
    var mGetSelects: MutableList<FilterModel.ContentModel> =
        ArrayList()

    // Filters on iselect, which every draw rewrites. Only the options checked at their grid's last
    // draw are returned, and the result is empty when nothing is chosen.
    val select: List<FilterModel.ContentModel>
        get() {
            val temp = ArrayList<FilterModel.ContentModel>()
            temp.clear()
            if (mGetSelects.size > 0) {
                for (i in mGetSelects.indices) {
                    if (mGetSelects[i].iselect) {
                        temp.add(mGetSelects[i])
                    }
                }
            }
            return temp
        }

    // Redrawing the list builds new grid adapters, and with no stored choice they draw every option
    // unchecked.
    fun resetData() {
        mGetSelects.clear()
        groupPitchons.clear()
        pitchon = -1
        mAreaChooseAdapter?.notifyDataSetChanged()
    }


    /**
     * One row per FilterModel: a title above a grid of that group's options.
     */
    internal inner class FilterChooseAdapter(var names: List<FilterModel>) : BaseAdapter() {

        inner class ViewHolder {
            var tv_level_name: TextView? = null
            var gridView: NoneScrollGridView? = null
            var ll_view: LinearLayout? = null
        }


        /**
         * Shared across getView calls, so they only refer to the row bound last.
         */
        var baseView: View? = null
        var myHolder: StutasWidget.FilterChooseAdapter.ViewHolder?  = null
        override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View? {
            if(convertView==null){
                myHolder = ViewHolder()
                baseView = parent?.adapterInflate(R.layout.item_filter_listview)
                myHolder?.gridView = baseView?.findViewById(R.id.gridView) as NoneScrollGridView
                myHolder?.ll_view = baseView?.findViewById(R.id.ll_view) as LinearLayout
                myHolder?.tv_level_name=baseView?.findViewById(R.id.tv_level_name) as TextView
                baseView?.tag = myHolder
            }else{
                baseView = convertView
                myHolder = baseView?.tag as ViewHolder
            }
            // The extra layout is hidden on every row, whether the row is new or recycled.
            myHolder?.ll_view?.visibility = View.GONE
            val item = names[position]
            myHolder?.tv_level_name?.text  =item.titleName
            // A new grid adapter is made on each bind, so the selection is never stored in an
            // adapter and is always rebuilt from groupPitchons. The cast throws unless contentModels is
            // an ArrayList.
            val adapter = TxtChooseAdapter(item.contentModels as ArrayList<FilterModel.ContentModel>)
            myHolder?.gridView?.adapter = adapter
            myHolder?.gridView?.onItemClickListener = object : AdapterView.OnItemClickListener{
                override fun onItemClick(
                    parent: AdapterView<*>?,
                    view: View?,
                    position: Int,
                    id: Long
                ) {
                    // pitchon is shared by all grids, so it only reflects the latest tap in any
                    // group. groupPitchons keeps one position per grid: tapping 2 and then 0 in
                    // the same grid leaves 0 stored.
                    pitchon = position
                    groupPitchons[item.contentModels] = position
                    adapter.notifyDataSetChanged()
                }
            }
            return baseView
        }

        override fun getItem(position: Int): Any? {
            return null
        }

        override fun getItemId(position: Int): Long {
            return 0
        }

        override fun getCount(): Int {
            return names.size
        }
    }

    /**
     * Draws one check box per option and derives its checked state from groupPitchons on every
     * draw.
     */
    internal inner class TxtChooseAdapter(mlevelareaNames: ArrayList<FilterModel.ContentModel>) : BaseAdapter() {
        var baseView: View? = null
        private val mlevelareas: List<FilterModel.ContentModel>
        init {
            this.mlevelareas = mlevelareaNames
        }

        inner class ViewHolder {
            var cb_name: CheckBox? = null
        }
        var myHolder : ViewHolder?=null
        override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View? {
            if(convertView==null){
                myHolder = ViewHolder()
                baseView = parent?.adapterInflate(R.layout.item_group)
                myHolder?.cb_name = baseView?.findViewById(R.id.cb_name) as CheckBox
                baseView?.tag = myHolder
            }else{
                baseView = convertView
                myHolder = baseView?.tag as ViewHolder
            }
            val item = mlevelareas[position]

            // Taps reach the grid's item click listener instead of toggling the box, so the
            // checked state always follows this grid's stored choice.
            val chosen = groupPitchons[mlevelareas] ?: -1
            myHolder?.cb_name!!.isClickable = false
            myHolder?.cb_name!!.isChecked = chosen == position
            // iselect is rewritten on each draw. After tapping 2 and then 0, the redraw sets
            // option 2 to false and option 0 to true. mGetSelects then holds both, and select
            // returns only option 0.
            item.iselect = chosen == position
            myHolder?.cb_name!!.text = item.contentName
            // The contains check keeps repeated draws of the same chosen option from adding it
            // twice.
            if (chosen == position) {
                if (!mGetSelects.contains(item)) {
                    mGetSelects.add(item)
                }
            }
            return baseView
        }

        override fun getItem(position: Int): Any? {
            return null
        }

        override fun getItemId(position: Int): Long {
            return 0
        }

        override fun getCount(): Int {
            return mlevelareas.size
        }

    }

    /**
     * Report filter groups for a report screen: the status group (id 1), for a task summary
     * (type 2) also the report-type group (id 2), and the patrol-mode group (id 3). Option names
     * come from the report enums; a single-store screen (type 1) lists all four statuses.
     */
    fun setData(type: Int) {
        reportStatus = DataManager.getInstance().enumModel.enums?.reportStatus
        reportSubType = DataManager.getInstance().enumModel.enums?.reportSubType
        val all = context.resources.getString(R.string.txt_all)
        val models = ArrayList<FilterModel>()

        val statusModel = FilterModel()
        statusModel.titleName = context.resources.getString(R.string.txt_report_status)
        statusModel.id = 1
        // With OLDREPORT the status group offers all, committed and uncommitted. Otherwise it
        // offers all, validating, correcting, uncommitted and committed. If the report enums are
        // not loaded, the safe calls make these names null.
        val statusNames = if (type == ScreenLayoutWidget.OLDREPORT)
            listOf(all, reportStatus?.COMMITTED, reportStatus?.UNCOMMITTED)
        else
            listOf(all, reportStatus?.VALIDATING, reportStatus?.CORRECTING, reportStatus?.UNCOMMITTED, reportStatus?.COMMITTED)
        // Wrapped in ArrayList because FilterChooseAdapter casts contentModels to ArrayList when
        // it binds a row. The second argument matches the group id, here 1.
        statusModel.contentModels = ArrayList(statusNames.map { FilterModel.ContentModel(it, 1) })
        models.add(statusModel)

        if (type == ScreenLayoutWidget.OLDREPORT) {
            val subTypeModel = FilterModel()
            subTypeModel.titleName = context.resources.getString(R.string.txt_report_type)
            subTypeModel.id = 2
            // The report-type options are created with 2, matching this group's id.
            subTypeModel.contentModels = ArrayList(listOf(all, reportSubType?.TASK_SUB, reportSubType?.STORES_GATHER,
                    reportSubType?.NORMAL, reportSubType?.TASK_GATHER).map { FilterModel.ContentModel(it, 2) })
            models.add(subTypeModel)
        }

        val patrolModel = FilterModel()
        // The title and option labels of this group are fixed literals rather than string
        // resources.
        patrolModel.titleName = "巡店方式"
        patrolModel.id = 3
        patrolModel.contentModels = ArrayList(listOf(all, "现场巡店", "实时巡店", "录像巡店", "收银巡检")
                .map { FilterModel.ContentModel(it, 3) })
        models.add(patrolModel)

        // filterModels is replaced only here. The new adapter discards the previous rows, and the
        // new option lists have no entries in groupPitchons.
        filterModels = models
        mAreaChooseAdapter = FilterChooseAdapter(models)
        mListView.adapter = mAreaChooseAdapter
    }
}
