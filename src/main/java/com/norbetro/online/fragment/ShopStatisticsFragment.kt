/*
 * Shows a shop statistics filter screen built from a time widget, a sort widget and an area
 * widget. Pressing confirm reads the current values of all three into a ShopScreenModel and passes
 * it to filterChangeListener. Pressing reset calls resetData on each widget. The widgets are
 * looked up from the fragment's view on every use, so these handlers only work while that view
 * exists.
 */
package com.norbetro.online.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import com.norbetro.online.R
import com.norbetro.online.base.BaseFragment
import com.norbetro.online.util.fragInflate
import com.norbetro.online.widget.FilterAreWidget
import com.norbetro.online.widget.SortLayoutWidget
import com.norbetro.online.widget.TimeLayoutWidget

class ShopStatisticsFragment : BaseFragment() {

    /**
     * Receives the built model on confirm; while null, confirming builds the model and then
     * discards it.
     */
    var filterChangeListener: SortChangeListener? = null

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View = container?.fragInflate(R.layout.frag_shopstatistic)!!


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Both steps run here, after inflation, because they look up child views through view.
        initView()
        initListener()
    }

    private fun initView() {
        view!!.findViewById<TimeLayoutWidget>(R.id.time_view).setData(2)
        view!!.findViewById<FilterAreWidget>(R.id.Are_view).setvisibility()
    }

    private fun initListener() {
        view!!.findViewById<Button>(R.id.btn_confirm).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                getParams()
            }
        })
        view!!.findViewById<Button>(R.id.btn_reset).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Reset only clears the widgets; the listener hears nothing until confirm is
                // pressed again.
                view!!.findViewById<TimeLayoutWidget>(R.id.time_view).resetData()
                view!!.findViewById<SortLayoutWidget>(R.id.sort_view).resetData()
                view!!.findViewById<FilterAreWidget>(R.id.Are_view).resetData()
            }
        })
    }

    private fun getParams() {
        // The values are copied at click time, so the model is a snapshot of the widgets at the
        // moment confirm was pressed.
        val model = ShopScreenModel().also {
            it.startDateTime = view!!.findViewById<TimeLayoutWidget>(R.id.time_view).startDateTime
            it.endDateTime = view!!.findViewById<TimeLayoutWidget>(R.id.time_view).endDateTime
            it.timeType = view!!.findViewById<TimeLayoutWidget>(R.id.time_view).timeQueryType
            it.sortType = view!!.findViewById<SortLayoutWidget>(R.id.sort_view).sortType
            it.areaId = view!!.findViewById<FilterAreWidget>(R.id.Are_view).groupId
        }
        filterChangeListener?.onAreaChange(model)
    }

    /**
     * Every field starts null, and a field keeps the widget's value unchanged, including null.
     */
    class ShopScreenModel() {
        var startDateTime: Long? = null
        var endDateTime: Long? = null
        var timeType: String? = null
        var areaId: String? = null
        var sortType: String? = null
    }

    /**
     * The callback carries the whole filter model (time, sort and area), not just the area its
     * name mentions.
     */
    interface SortChangeListener {
        fun onAreaChange(bean: ShopScreenModel)
    }
}
