/*
 * Shows one grid of DayModel cells in seven columns and reports taps to a DayChoosenListener.
 * initView creates the adapter once around the dayList instance, so every update goes through that
 * same list and is followed by notifyDataSetChanged. Grid positions map straight to dayList
 * indexes.
 */
package com.norbetro.online.widget.lerrycalendar

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.AdapterView
import android.widget.LinearLayout
import com.norbetro.online.R
import com.norbetro.online.widget.NoneScrollGridView

class DayWeekView : LinearLayout, AdapterView.OnItemClickListener {
    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet? = null) : super(context, attrs) {
        inidtData()
        initView()
    }
    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    /**
     * This instance is handed to DayWeekAdapter in initView. It is only cleared and refilled,
     * never reassigned.
     */
    private val dayList = ArrayList<DayModel>()
    private var adapter: DayWeekAdapter? = null

    private var listener: DayChoosenListener? = null

    private fun inidtData() {
    }

    private fun initView() {
        LayoutInflater.from(context).inflate(R.layout.calendar_dayweek, this)
        // Seven columns, so dayList fills the grid row by row in groups of seven.
        findViewById<NoneScrollGridView>(R.id.day_week_grid)!!.setNumColumns(7)
        adapter = DayWeekAdapter(dayList, context)
        findViewById<NoneScrollGridView>(R.id.day_week_grid)!!.setAdapter(adapter)
        findViewById<NoneScrollGridView>(R.id.day_week_grid)!!.setOnItemClickListener(this)

    }

    interface DayChoosenListener {
        fun onDayChoosen(day: DayModel)
    }

    fun setDayChoosenListener(dLis: DayChoosenListener) {
        listener = dLis
    }

    /**
     * Replaces the contents rather than the reference, then notifies. This needs initView to have
     * run first, because adapter!! throws while it is null.
     */
    fun setDayList(dayList: List<DayModel>) {
        this.dayList.clear()
        this.dayList.addAll(dayList)
        adapter!!.notifyDataSetChanged()
    }

    fun refreshDayView() {
        adapter!!.notifyDataSetChanged()
    }

    /**
     * The grid position indexes dayList directly. With no listener set, the tap is dropped.
     */
    override fun onItemClick(parent: AdapterView<*>, view: View, position: Int, l: Long) {
        listener?.onDayChoosen(dayList[position])
    }


}
