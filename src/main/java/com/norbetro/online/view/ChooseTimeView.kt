/*
 * Shows a grid of four preset date ranges (today, yesterday, last seven days, last 30 days) and
 * tracks which one is checked. The constructor builds the range list, inflates the grid with an
 * inner adapter and then attaches the click handler, in that order. A click sets pitchon, copies
 * the clicked range into currntChoosenDate with its end moved back one second, reports start and
 * end to lis, and redraws the rows. The adapter reads mDateLists and pitchon to decide each row's
 * label and check state.
 */
package com.norbetro.online.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.BaseAdapter
import android.widget.CheckBox
import android.widget.LinearLayout
import com.norbetro.online.R
import com.norbetro.online.util.DateToolModel
import com.norbetro.online.util.FileHelper
import com.norbetro.online.util.adapterInflate
import com.norbetro.online.util.widgetInflate
import kotlinx.android.synthetic.main.view_choosetimegrid.view.*

/**
 * 时间选择的View
 */
class ChooseTimeView : LinearLayout {
    //监视器
    var lis: TimeListener? = null
    //时间列表
    var mDateLists: ArrayList<DateToolModel> = ArrayList()
    //当前的类型
    var pitchon = 2
    //开始时间
    var startDateTime:Long ?= null
    //结束时间
    var endDateTime:Long ?= null
    //当前选中的时间的类型
    private var currntChoosenDate:DateToolModel = DateToolModel()
    //adapter
    private var mTxtTimeChooseAdapter: TxtTimeChooseAdapter ?= null

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    // initView must run before initLisener, because time_gridView exists only once the layout has
    // been inflated.
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        initData()

        initView()

        initLisener()
    }

    /**
     * 初始化数据
     */
    fun initData(){
        // The insertion order fixes the grid positions: 0 today, 1 yesterday, 2 seven days, 3
        // thirty days.
        mDateLists.add(DateToolModel.getDay(0).setTitle(resources.getString(R.string.txt_today)))
        mDateLists.add(DateToolModel.getDay(1).setTitle(resources.getString(R.string.txt_yesterday)))
        mDateLists.add(DateToolModel.getPastDay(7).setTitle(resources.getString(R.string.last_seven_day)))
        mDateLists.add(DateToolModel.getPastDay(30).setTitle(resources.getString(R.string.str_last_30d)))


        // Index 2 matches the default pitchon of 2, so the seven-day entry starts out both checked
        // and current; lis is not told about this starting range.
        currntChoosenDate = FileHelper.deepClone(mDateLists[2])
        //结束时间减去1秒
        currntChoosenDate.endDateLong = currntChoosenDate.endDateLong - 1000L
    }

    /**
     * 设置当前的数据
     */
    fun setChooseItem(pitchon:Int){
        // Re-setting the adapter makes the grid rebuild its rows so the check follows the new
        // pitchon; currntChoosenDate is left unchanged and lis is not called.
        this.pitchon = pitchon
        time_gridView.setAdapter(mTxtTimeChooseAdapter)
    }

    /**
     * 初始化组件
     */
    private fun initView(){
        widgetInflate(R.layout.view_choosetimegrid)

        mTxtTimeChooseAdapter = TxtTimeChooseAdapter()
        time_gridView.adapter = mTxtTimeChooseAdapter
    }

    /**
     * 初始化监听
     */
    private fun initLisener(){

        time_gridView.setOnItemClickListener(object : AdapterView.OnItemClickListener{
            override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                pitchon = position
                // The one-second cut is applied to the result of deepClone, not to the list entry
                // itself; for example, an end of 86,400,000 ms is reported as 86,399,000 ms.
                currntChoosenDate = FileHelper.deepClone(mDateLists[position])
                //结束时间减去1秒
                currntChoosenDate.endDateLong = currntChoosenDate.endDateLong - 1000L
                if(lis != null){
                    lis!!.setTimeToLong(currntChoosenDate.startDateLong,currntChoosenDate.endDateLong)
                }
                mTxtTimeChooseAdapter?.notifyDataSetChanged()
            }
        })

    }

    /**
     * 设置时间的监听
     */
    interface TimeListener{
        fun setTimeToLong(startDateTime:Long,endDateTime:Long)
    }

    /**
     * 自定义的时间类型选择列表
     */
    inner class TxtTimeChooseAdapter : BaseAdapter(){
        var baseView: View ?= null
        var myHolder:ViewHolder ?= null

        override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View? {
            // Rows are recycled: a fresh view stores its holder in tag, and a reused convertView
            // gets its holder back from that tag.
            if(convertView == null){
                myHolder = ViewHolder()
                baseView = parent?.adapterInflate(R.layout.item_group_time)
                myHolder?.cbName = baseView?.let { it.findViewById<View>(R.id.cb_name) as CheckBox }
                baseView?.tag = myHolder
            }else{
                baseView = convertView
                myHolder = baseView?.tag as ViewHolder
            }

            val dateModel = mDateLists[position]

            // A non-clickable checkbox leaves the tap to the grid, so onItemClick decides the
            // selection rather than the checkbox toggling itself.
            myHolder?.cbName?.isClickable=false
            // Only the row whose position equals pitchon is checked; every other row is cleared,
            // including recycled ones.
            myHolder?.cbName?.isChecked = (pitchon == position)
            myHolder?.cbName?.text = dateModel.describ

            return baseView
        }

        override fun getItem(position: Int): Any? {
            return null;
        }

        override fun getItemId(position: Int): Long {
            return 0;
        }

        override fun getCount(): Int {
            return mDateLists.size
        }

        //ViewHodler
        inner class ViewHolder {
            var cbName: CheckBox? = null
        }

    }

}
