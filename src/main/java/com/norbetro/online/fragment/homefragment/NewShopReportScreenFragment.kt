/*
 * Collects report filter choices from three filter widgets and hands them to a listener as one
 * FilterModel. After the view is created, initView seeds the time and filter widgets and
 * initListener wires the two buttons. Pressing confirm runs getParams, which turns the filter
 * widget's selected items into status, sub-type and patrol-type codes, reads the area, group and
 * time values, and calls filterChangeListener. The public fields keep the last confirmed values
 * between presses, and reset clears only the widgets, not these fields.
 */
package com.norbetro.online.fragment.homefragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.norbetro.online.R
import com.norbetro.online.base.BaseFragment
import com.norbetro.online.data.DataManager
import com.norbetro.online.model.FilterModel
import kotlinx.android.synthetic.main.fragment_shopreport_screen.*

class NewShopReportScreenFragment : BaseFragment() {
    interface FilterChangeListener {
        fun onAreaChange(bean: FilterModel?)
    }

    // Keys are the labels of the id-3 filter items; a label that is not a key gives a null
    // patrolType.
    private val patrolTypeMap = hashMapOf(
        Pair("实时巡店", "PATROL_REALTIME"),
        Pair("现场巡店", "PATROL_LIVE"),
        Pair("录像巡店", "PATROL_VIDEO"),
        Pair("收银巡检", "CASHIER_INSPECT")
    )
    // Status code chosen by getParams from an id-1 item, or null for the all label or a label that
    // matches no status.
    var type: String? = null
    var patrolType: String? = null
    var keyWord: String = ""
    var startDateTime: Long? = null
    var endDateTime: Long? = null
    var areaId: String? = null
    var groupId: String? = null
    // Copied into every FilterModel as it stands; getParams never sets it, so a caller must assign
    // it before confirm is pressed.
    var storeId: String? = null
    var subType: String? = null
    // Receives the model on each confirm press; with no listener set, the values are only kept in
    // the fields.
    var filterChangeListener: FilterChangeListener? = null

    class SortScreenModel


    companion object {
        const val ONCESHOP = 1 //单店
        const val JOBSUMMARY = 2 //任务汇总
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflated with no parent, so layout_ attributes on the layout's root element are not
        // applied.
        return View.inflate(requireContext(), R.layout.fragment_shopreport_screen, null)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // initView and initListener use the synthetic view properties, which resolve only once
        // onCreateView has returned the view, so they run here.
        initView()
        initListener()
    }


    private fun initView() {
        time_view.setData(1)
        filter_view.setData(ONCESHOP)

    }

    // Compares against the literal 1, the value of ONCESHOP: any other value hides the filter
    // widget, but getParams still reads its selection.
    fun setIndex(type: Int) {
        if (type == 1)
            filter_view.setVisibility(View.VISIBLE)
        else
            filter_view.setVisibility(View.GONE)
    }

    private fun initListener() {
        btn_confirm.setOnClickListener { v ->
            getParams()
        }
        // Reset clears the widgets only; no model is sent and the stored fields keep their values
        // until confirm is pressed again.
        btn_reset.setOnClickListener { v ->
            filter_view.resetData()
            time_view.resetData()
            Are_view.resetData()

        }
    }


    private fun getParams() {
        val list = filter_view.select
        if (list.size > 0) {
            //类型
            for (i in 0 until list.size) {
                // patrolType is assigned here and cleared only on an empty selection, so it keeps
                // its earlier value when a non-empty selection has no item with id 3.
                if (list[i].id != null) {
                    if (list[i].id!! == 3) {
                        patrolType = patrolTypeMap.get(list[i].contentName)
                    }
                }
                // Every id other than 1 and 3 is read as a report sub-type.
                when (list[i].id) {
                    3 -> {
                    }
                    // The item's label is matched against the enum texts from DataManager; for
                    // example, a label equal to reportStatus.VALIDATING yields "VALIDATING". If
                    // enums is null, every test fails and type becomes null. With several id-1
                    // items, the last one wins.
                    1 -> {
                        val enums = DataManager.getInstance().enumModel.enums
                        type =
                            if (!list[i].contentName.equals(resources.getString(R.string.txt_all))) {
                                if (enums?.reportStatus?.COMMITTED.equals(list[i].contentName)) {
                                    "COMMITTED"
                                } else if (enums?.reportStatus?.UNCOMMITTED.equals(list[i].contentName)) {
                                    "UNCOMMITTED"
                                } else if (enums?.reportStatus?.VALIDATING.equals(list[i].contentName)) {
                                    "VALIDATING"
                                } else if (enums?.reportStatus?.CORRECTING.equals(list[i].contentName)) {
                                    "CORRECTING"
                                } else {
                                    null
                                }
                            } else {
                                null
                            }
                    }
                    else -> {
                        // Uses the same matching as the status branch, against the reportSubType
                        // texts; a later item with another id overwrites an earlier sub-type.
                        val enums = DataManager.getInstance().enumModel.enums
                        subType =
                            if (!list[i].contentName.equals(resources.getString(R.string.txt_all))) {
                                if (enums?.reportSubType?.TASK_SUB.equals(list[i].contentName)) {
                                    "TASK_SUB"
                                } else if (enums?.reportSubType?.STORES_GATHER.equals(list[i].contentName)) {
                                    "STORES_GATHER"
                                } else if (enums?.reportSubType?.NORMAL.equals(list[i].contentName)) {
                                    "NORMAL"
                                } else if (enums?.reportSubType?.TASK_GATHER.equals(list[i].contentName)) {
                                    "TASK_GATHER"
                                } else {
                                    null
                                }
                            } else {
                                null
                            }
                    }
                }

            }

        } else {//考核类型传空
            // An empty selection clears status, sub-type and patrol type.
            subType = null
            patrolType = null
            type = null
        }

        // Area, group and time are read fresh on every confirm, whatever the selection held.
        areaId = Are_view.areaId
        groupId = Are_view.groupId
        startDateTime = time_view.startDateTime
        endDateTime = time_view.endDateTime
        var model = FilterModel()
        model.storeId = storeId
        model.areaId = areaId
        model.groupId = groupId
        model.startTime = startDateTime
        model.endTime = endDateTime
        // The keyword is always sent as an empty string.
        model.keyword = ""
        model.subType = subType
        model.status = type
        model.patrolType = patrolType
        filterChangeListener?.onAreaChange(model)
    }
}
