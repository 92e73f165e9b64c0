/*
 * Gathers a filter from the status, area and time widgets and, when confirm is pressed, passes it
 * to filterChangeListener as a FilterModel. initView prepares the time widget; initLisener wires
 * confirm to getParams and reset to resetData on the time and area widgets, leaving the status
 * widget unchanged. Values are read from the widgets only at confirm time and copied into the
 * fields before the model is built.
 */
package com.norbetro.online.fragment.homefragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button

import com.norbetro.online.R
import com.norbetro.online.base.BaseFragment
import com.norbetro.online.model.FilterModel
import com.norbetro.online.widget.FilterAreWidget
import com.norbetro.online.widget.StutasWidget
import com.norbetro.online.widget.TimeLayoutWidget

class TimingCaptureFragment : BaseFragment() {

    var filterChangeListener: FilterChangeListener? = null

    /**
     * These hold the values from the last confirm; each confirm overwrites all of them except
     * StutasType, which changes only when a matching status is found.
     */
    var areaId: String? = null
    var groupId: String? = null
    var startDateTime:Long? = null
    var endDateTime:Long? = null
    var  StutasType:String? = null


    interface FilterChangeListener {
        fun onAreaChange(bean: FilterModel)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return View.inflate(requireContext(), R.layout.timingcapture_fragment, null)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
        initLisener()
    }

    private fun initView() {

        view!!.findViewById<TimeLayoutWidget>(R.id.time_view).setVis()
        view!!.findViewById<TimeLayoutWidget>(R.id.time_view).setData(1)
    }


    private fun initLisener() {
        view!!.findViewById<Button>(R.id.btn_confirm).setOnClickListener {
            getParams()
        }
        view!!.findViewById<Button>(R.id.btn_reset).setOnClickListener {
            view!!.findViewById<TimeLayoutWidget>(R.id.time_view).resetData()
            view!!.findViewById<FilterAreWidget>(R.id.Are_view).resetData()
        }
    }

    private fun getParams() {
        // Only a selected entry with id 1 sets StutasType: the all label clears it to null, and
        // the processed and not-processed labels map to INSPECTED and NON_INSPECT. If there is no
        // such entry or no label matches, the value from the previous confirm is kept.
        val stutasdata = view!!.findViewById<StutasWidget>(R.id.stutas_view).select
        if (stutasdata.size>0){
            for (i in 0 until stutasdata.size) {
                val id =stutasdata[i].getId()
                if (null!=id && id == 1) {
                    val StutasContentName = stutasdata[i].getContentName()
                    if (StutasContentName == getString(R.string.txt_all)) {
                        StutasType = null
                    } else if (StutasContentName == getString(R.string.processed_state)) {
                        StutasType = "INSPECTED"
                    } else if (StutasContentName == getString(R.string.no_processed_state)) {
                        StutasType = "NON_INSPECT"
                    }
                }
            }
        }
        areaId =view!!.findViewById<FilterAreWidget>(R.id.Are_view).areaId
        groupId =view!!.findViewById<FilterAreWidget>(R.id.Are_view).groupId
        startDateTime =view!!.findViewById<TimeLayoutWidget>(R.id.time_view).startDateTime
        endDateTime =view!!.findViewById<TimeLayoutWidget>(R.id.time_view).endDateTime

        var bean = FilterModel()
        bean.setAreaId(areaId)
        bean.setGroupId(groupId)
        bean.setStartTime(startDateTime)
        bean.setEndTime(endDateTime)
        bean.setInspectStatus(StutasType)
        // With no listener set, the built model is dropped.
        filterChangeListener?.onAreaChange(bean)
    }

}
