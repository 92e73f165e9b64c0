/*
 * Shows a weekday header grid from WeekAdapter above a ViewPager of day pages built from
 * CalendarTool.getLeftMiddleRight. weekList holds three real pages plus one duplicate at each end.
 * When a swipe lands on a duplicate, onPageScrollStateChanged jumps without animation to its real
 * twin, so the pages loop. A tap on a day reaches onDayChoosen, which updates the companion
 * dateChoosen read by DayView, refreshes the pager and notifies the CalendarDateListener. Because
 * dateChoosen lives in the companion, all instances share one selection.
 */
package com.norbetro.online.widget.lerrycalendar

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.GridView
import android.widget.LinearLayout
import androidx.viewpager.widget.ViewPager
import com.norbetro.online.R
import java.util.Calendar

class MyCalendarView : LinearLayout, DayWeekView.DayChoosenListener,
        ViewPager.OnPageChangeListener{
    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet? = null) : super(context, attrs) {
        LayoutInflater.from(context).inflate(R.layout.widget_calendar, this)
        var calendar=Calendar.getInstance()
        dateChoosen=calendar.timeInMillis
        initData()
        findViewById<GridView>(R.id.week_grid)!!.setAdapter(WeekAdapter(context))
        dayPagerAdapter=DayPagerAdapter(context, weekList)
                .setDayChooseLis(this)
        findViewById<ViewPager>(R.id.day_pager)!!.adapter = dayPagerAdapter
        findViewById<ViewPager>(R.id.day_pager)!!.addOnPageChangeListener(this)
        // Start on the first real page; index 0 is padding
        findViewById<ViewPager>(R.id.day_pager)!!.setCurrentItem(1, false)
    }
    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    companion object {
        // Holds -1 until the attrs constructor or setCurrendDate sets it.
        var dateChoosen:Long=-1
    }

    private var weekList = ArrayList<List<DayModel>>()
    /**
     * Fills weekList in place with five entries, which setCurrendDate repeats.
     */
    private fun initData() {

        val calendar = Calendar.getInstance()
        val trioList = CalendarTool.getLeftMiddleRight(calendar.timeInMillis)
        weekList.clear()
        weekList.add(ArrayList<DayModel>())
        weekList.add(ArrayList<DayModel>())
        weekList.add(ArrayList<DayModel>())
        val middleTrio = trioList[1]
        // The rotated order is middle, right, left.
        weekList[0] = middleTrio
        weekList[2] = trioList[0]
        weekList[1] = trioList[2]
        // Pad both ends so the pager can loop around
        weekList.add(0, weekList[weekList.size - 1])
        weekList.add(weekList[1])

    }

    interface CalendarDateListener{
        fun onCalendarDateChanged(dateLong:Long)
    }
    private var listener:CalendarDateListener? = null
    fun setOnCalendarDateChangedListener(li:CalendarDateListener){
        listener=li
    }

    /**
     * Days for which unReachDay is true are ignored, so the selection stays and no one is
     * notified.
     */
    override fun onDayChoosen(day: DayModel) {
        val dtLong = day.dateLong
        val calendar = Calendar.getInstance()
        if (!CalendarTool.unReachDay(dtLong, calendar.timeInMillis)) {
            dateChoosen = day.dateLong
            dayPagerAdapter?.refreshWeekView()
            listener?.onCalendarDateChanged(day.dateLong)

        }
    }

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

    }

    // Rebuild the three weeks around the selected page, skipping the padding pages
    override fun onPageSelected(position: Int) {

        if ( position != findViewById<ViewPager>(R.id.day_pager)!!.adapter!!.count - 1 && position != 0) {

            // position - 1 + 1 is just position, so this reads the first day of the page that was
            // just selected, before the list is cleared.
            val preMdLong = weekList[position - 1 + 1][0].dateLong
            val trio = CalendarTool.getLeftMiddleRight(preMdLong)
            weekList.clear()
            weekList.add(ArrayList<DayModel>())
            weekList.add(ArrayList<DayModel>())
            weekList.add(ArrayList<DayModel>())

            // The new middle goes at position - 1, with left and right placed on either side
            // modulo 3. For position 3, right goes to index 0, left to 1 and middle to 2. After
            // padding the list is [M, R, L, M, R], so page 3 shows M.
            weekList[position - 1] = trio[1]
            weekList[if (position - 1 - 1 < 0) position - 1 - 1 + 3 else position - 1 - 1] = trio[0]
            weekList[if (position - 1 + 1 > 2) position - 1 + 1 - 3 else position - 1 + 1] = trio[2]

            weekList.add(0, weekList[weekList.size - 1])
            weekList.add(weekList[1])

        }

    }

    private var dayPagerAdapter:DayPagerAdapter?=null
    /**
     * 0 is ViewPager.SCROLL_STATE_IDLE, so the jump happens only once scrolling has stopped.
     */
    override fun onPageScrollStateChanged(state: Int) {
        if(state== 0)  {
            // Jump from a padding page to its real counterpart without animation
            if (findViewById<ViewPager>(R.id.day_pager)!!.currentItem == findViewById<ViewPager>(R.id.day_pager)!!.adapter!!.count - 1) {
                findViewById<ViewPager>(R.id.day_pager)!!.setCurrentItem(1, false)
            } else if (findViewById<ViewPager>(R.id.day_pager)!!.currentItem == 0) {
                findViewById<ViewPager>(R.id.day_pager)!!.setCurrentItem(findViewById<ViewPager>(R.id.day_pager)!!.adapter!!.count - 2, false)
            }

            // Runs after any jump, so the pages redraw with the weekList that onPageSelected
            // rebuilt.
            dayPagerAdapter?.refreshWeekView()
        }
    }

    /**
     * Builds the same five-entry layout as initData around currendDate, selects that date and
     * notifies. Unlike onDayChoosen, it does not check unReachDay.
     */
    fun setCurrendDate(currendDate:Long){
        val trioList = CalendarTool.getLeftMiddleRight(currendDate)
        weekList.clear()
        weekList.add(ArrayList<DayModel>())
        weekList.add(ArrayList<DayModel>())
        weekList.add(ArrayList<DayModel>())
        weekList[0] = trioList[1]
        weekList[1] = trioList[2]
        weekList[2] = trioList[0]

        weekList.add(0, weekList[weekList.size - 1])
        weekList.add(weekList[1])

        dateChoosen=currendDate
        dayPagerAdapter?.refreshWeekView()
        listener?.onCalendarDateChanged(dateChoosen)
    }



}
