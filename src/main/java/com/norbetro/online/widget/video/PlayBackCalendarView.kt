/*
 * Shows a seven-day date strip and a scale chooser for playback. setEndlDateLong fills
 * dateLongList with the given day and the six days before it, newest first, then reports the
 * selected day through dateSelectListener. enableScaleSelect decides whether a single date label
 * or the scrollable list shows that data. Tapping a row or a scale radio button reports the choice
 * through the matching listener.
 */
package com.norbetro.online.widget.video

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RadioGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.norbetro.online.R
import com.norbetro.online.util.DateUtils
import com.norbetro.online.util.findColorByColorId
import com.norbetro.online.util.widgetInflate
import kotlinx.android.synthetic.main.play_back_calendar_view.view.*
import java.util.Calendar

class PlayBackCalendarView : LinearLayout {
    internal var dateLongList = ArrayList<Long>()
    private var recyclerWidth = 0
    private var recyclerItemWidth = 0
    /**
     * Index into dateLongList of the highlighted day; setEndlDateLong resets it to 0, the newest
     * day, and row taps set it.
     */
    internal var currentSelection = 0

    private var firstDateLong = 0L

    var dateSelectListener : DateSelectListener ?= null
    var scaleSelectListener : ScaleSelectListener ?= null

    private var adapter: RecAdapter?=null

    constructor(context: Context?) : this(context, null)
    constructor(context: Context?, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        initView()
        initListener()
    }

    fun setEndlDateLong(dateLong: Long) {
        currentSelection = 0
        firstDateLong = dateLong
        dateLongList.clear()
        val calendar = Calendar.getInstance()
        calendar.timeInMillis = firstDateLong
        // Steps back one calendar day per entry and keeps the time of day. Example: a date on the
        // 10th gives the 10th, 9th and so on down to the 4th.
        for (i in 0..6) {
            dateLongList.add(calendar.timeInMillis)
            calendar.add(Calendar.DAY_OF_YEAR, -1)
        }

        // Only one branch runs, chosen by the visibility that enableScaleSelect set; if neither
        // view is visible, the list is built but no listener is called.
        if (cur_time_tv.visibility == View.VISIBLE) {
            // Both branches post, so the listener fires later on the UI thread rather than during
            // this call; by then currentSelection is 0 unless a tap has changed it.
            cur_time_tv.post {
                val calendar = Calendar.getInstance()
                calendar.timeInMillis = dateLongList[0]
                val dateStr = DateUtils.longToStringNew(dateLongList[0], "MM-dd")
                cur_time_tv.text = dateStr

                dateSelectListener ?.onDateChoosen(dateLongList[currentSelection])
            }
        } else if (date_recycler_view.visibility == View.VISIBLE) {
            date_recycler_view.post {
                recyclerWidth = date_recycler_view.width
                recyclerItemWidth = recyclerWidth
                adapter?.notifyDataSetChanged()
                date_recycler_view.scrollToPosition(0)

                dateSelectListener ?.onDateChoosen(dateLongList[currentSelection])
            }
        }
    }

    internal inner class RecAdapter: RecyclerView.Adapter<MyHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyHolder {
            val txtView = TextView(parent.context)
            return MyHolder(txtView)
        }

        override fun onBindViewHolder(holder: MyHolder, position: Int) {
            holder.dateTxtView?.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT)
            holder.dateTxtView?.gravity = Gravity.CENTER
            val calendar = Calendar.getInstance()
            calendar.timeInMillis = dateLongList[position]

            val dateStr = DateUtils.longToStringNew(dateLongList[position], "MM-dd")
            holder.dateTxtView?.text = dateStr

            if (position == currentSelection) {
                holder.dateTxtView?.setTextColor(findColorByColorId(R.color.theme_color))
            } else {
                holder.dateTxtView?.setTextColor(findColorByColorId(R.color.black_666666))
            }

            // A tap moves the selection, rebinds every row so the old highlight clears, and
            // reports that day.
            holder.dateTxtView?.setOnClickListener {
                currentSelection = position
                notifyDataSetChanged()
                dateSelectListener?.onDateChoosen(dateLongList[position])
            }
        }

        override fun getItemCount(): Int {
            // Follows the days setEndlDateLong builds; no rows until it has been called.
            return dateLongList.size
        }
    }

    interface DateSelectListener {
        fun onDateChoosen(selectedDateLong: Long)
    }

    interface ScaleSelectListener {
        fun onScaleChoosen(timeOfFirstDegree: Int, timeOfSecondDegree: Int)
    }

    /**
     * The cast in init holds because onCreateViewHolder only ever creates a TextView.
     */
    internal inner class MyHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var dateTxtView: TextView?
        init {
            //总布局
            dateTxtView = itemView as TextView
        }
    }

    private fun initView() {
        widgetInflate(R.layout.play_back_calendar_view)

        // Dates run left to right, with index 0, the newest day, first.
        date_recycler_view.layoutManager= LinearLayoutManager(context,LinearLayoutManager.HORIZONTAL,false)
        adapter = RecAdapter()
        date_recycler_view.adapter = adapter
    }

    private fun initListener() {
        val onCheckedChangeListener = RadioGroup.OnCheckedChangeListener { group, checkedId ->
            when(checkedId) {
                // Each option's second degree equals the next option's first: (10, 60), (60, 600),
                // (600, 3600), each step a factor of 6 or 10.
                R.id.btn_scale_1 -> {
                    scaleSelectListener ?.onScaleChoosen(10, 10 * 6)
                }
                R.id.btn_scale_2 -> {
                    scaleSelectListener ?.onScaleChoosen(10 * 6, 10 * 6 * 10)

                }
                R.id.btn_scale_3 -> {
                    scaleSelectListener ?.onScaleChoosen(10 * 6 * 10, 10 * 6 * 10 * 6)
                }
            }
        }


        scale_sel_lay.setOnCheckedChangeListener(onCheckedChangeListener)
    }

    fun enableScaleSelect(enable: Boolean) {
        // Enabling shows the scale buttons and the single date label and hides the list as
        // INVISIBLE, so it keeps its space; disabling shows the list and removes the other two
        // with GONE.
        date_recycler_view.visibility = if (enable) View.INVISIBLE else View.VISIBLE
        scale_sel_lay.visibility = if (enable) View.VISIBLE else View.GONE
        cur_time_tv.visibility = if (enable) View.VISIBLE else View.GONE
    }
}
