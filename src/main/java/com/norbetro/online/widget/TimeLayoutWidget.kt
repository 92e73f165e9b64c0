/*
 * Shows a grid of preset date ranges and two tappable start/end date fields, and keeps the chosen
 * range as epoch milliseconds in startDateTime and endDateTime. setData must run first: it fills
 * mLists and attaches the adapter, so the grid is empty until then. A preset tap and a manual date
 * pick cancel each other. Tapping a date field clears pitchon and any preset bounds, and tapping a
 * preset blanks both date texts. One shared picker serves both fields, and timeType tells its
 * callback which bound it is setting.
 */
package com.norbetro.online.widget

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.bigkoo.pickerview.TimePickerView
import com.norbetro.online.R
import com.norbetro.online.util.DateToolModel
import com.norbetro.online.util.adapterInflate
import com.norbetro.online.util.koToast
import com.norbetro.online.util.widgetInflate
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date

/**
 * 时间选择
 */
class TimeLayoutWidget @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : LinearLayout(context, attrs, defStyleAttr) {

    //开始时间结束时间
    var startDateTime : Long? = null
    /**
     * Null means no bound is chosen, which the "all" preset, resetData and rejected picks all
     * produce.
     */
    var endDateTime : Long? = null
    //0，列表选择；1，开始时间；2，结束时间
    var timeType : Int = 0
    /**
     * Created in setData; until then the notifyDataSetChanged calls are skipped.
     */
    private var mTxtTimeChooseAdapter: TxtTimeChooseAdapter? = null
    var mLists: ArrayList<DateToolModel> = ArrayList()
    /**
     * Index of the checked grid cell, or -1 for none; the adapter checks the cell whose position
     * equals it.
     */
    var pitchon = -1
    //查询类型，按列表下标对应
    var strs = arrayOf("NORMAL", "WEEK", "MONTH", "QUARTER", "YEAR")

    /**
     * Holds the type last passed to setData, and -1 before any call.
     */
    var timeContentType = -1
    /**
     * Holds a strs entry after a preset tap when timeContentType is 2, becomes "" after a date
     * field tap, and is null initially.
     */
    var timeQueryType: String? = null
    private var pvTime: TimePickerView? = null

    init {
        initView()
    }

    private fun initView(){
        // The layout must be inflated before initTime and initListener, because both look up views
        // inside it.
        widgetInflate(R.layout.item_time_listview)
        initTime()
        initListener()
    }

    /**
     * Leaves only the start/end fields visible by hiding the type row and the preset grid.
     */
    fun setVis(){
        findViewById<LinearLayout>(R.id.ll_time_type).visibility = View.GONE
        findViewById<NoneScrollGridView>(R.id.time_gridView).visibility = View.GONE
    }

    private fun initListener() {
        findViewById<RelativeLayout>(R.id.re_start_time)?.setOnClickListener {
            timeType = 1
            // Bounds are cleared only when a preset was active, so preset values cannot reject the
            // first manual pick. In manual mode the other bound is kept for the order check in the
            // picker callback.
            if (pitchon != -1) {
                startDateTime = null
                endDateTime = null
            }
            pitchon = -1
            timeQueryType = ""
            mTxtTimeChooseAdapter?.notifyDataSetChanged()
            showDialog()
        }
        findViewById<RelativeLayout>(R.id.re_end_time)?.setOnClickListener {
            timeType = 2
            if (pitchon != -1) {
                startDateTime = null
                endDateTime = null
            }
            pitchon = -1
            timeQueryType = ""
            mTxtTimeChooseAdapter?.notifyDataSetChanged()
            showDialog()
        }
        findViewById<NoneScrollGridView>(R.id.time_gridView)?.setOnItemClickListener { adapterView, view, i, _long ->
            pitchon = i
            timeType = 0
            findViewById<TextView>(R.id.tv_start_time)?.text = ""
            findViewById<TextView>(R.id.tv_end_time)?.text = ""
            // The type-2 list from setData has five entries, so position i lines up with the five
            // names in strs.
            if(timeContentType == 2){
                timeQueryType = strs[i]
            }
            // The "all" entry carries this week's bounds from getPastWeek(0), so it is recognised
            // by its title and mapped to null bounds.
            if(mLists[i].describ == resources.getString(R.string.txt_all)){
                startDateTime = null
                endDateTime = null
            }else{
                startDateTime = mLists[i].startDateLong
                endDateTime = mLists[i].endDateLong
            }

            mTxtTimeChooseAdapter?.notifyDataSetChanged()
        }
    }

    /**
     * Builds the picker once, showing year, month and day columns only. The callback turns the
     * picked day into a timestamp and rejects any pick that puts the start after the end.
     */
    private  fun initTime() {
        //时间选择器
        pvTime = TimePickerView.Builder(context, TimePickerView.OnTimeSelectListener {
            // timeType 1 sets the start bound; any other value, in practice 2 from the end field,
            // sets the end bound.
            date, _ ->
            // 1，开始时间；2，结束时间
            if (timeType == 1){
                findViewById<TextView>(R.id.tv_start_time)?.text = getTime(date)
                // Start of the picked day in the default zone.
                startDateTime = changetime(getTime(date) + " 00:00:00")
                val end = endDateTime
                // The start text is written before this check and blanked again if the check
                // fails.
                if(end != null && startDateTime!! > end){
                    context.koToast("选择结束时间必须大于开始时间")
                    startDateTime = null
                    findViewById<TextView>(R.id.tv_start_time)?.text = ""
                }
            }else{
                // 结束时间不能小于开始时间
                val time = getTime(date) + " 23:59:59"
                // The end is the last second of the day, so picking the same day for both gives
                // end − start = 86,399,000 ms, which passes the check.
                endDateTime = changetime(time)
                val start = startDateTime
                if(start != null && start > endDateTime!!){
                    context.koToast("选择结束时间必须大于开始时间")
                    endDateTime = null
                    findViewById<TextView>(R.id.tv_end_time)?.text = ""
                }else{
                    findViewById<TextView>(R.id.tv_end_time)?.text = getTime(date)
                }
            }

        }).setType(booleanArrayOf(true, true, true, false, false, false))
                .setCancelText(resources.getString(R.string.btn_canel))
                .setSubmitText(resources.getString(R.string.btn_confirm))
                .setSubmitColor(ContextCompat.getColor(context, R.color.text_txt_color))
                .setCancelColor(ContextCompat.getColor(context, R.color.text_txt_color))
                .isCenterLabel(false)
                .setOutSideCancelable(false)
                .isDialog(false)
                .build()
    }

    /**
     * type 为 1 时显示周/月/年选项，否则显示包含季度的选项
     */
    fun setData(type: Int){
        // Appends without clearing, so a second call duplicates entries. Type 1 yields six cells,
        // and any other value yields five.
        this.timeContentType = type
        if (type == 1){
            mLists.add(DateToolModel.getPastWeek(0).setTitle(resources.getString(R.string.txt_all)))
            mLists.add(DateToolModel.getPastWeek(0).setTitle(resources.getString(R.string.this_week)))
            mLists.add(DateToolModel.getPastWeek(1).setTitle(resources.getString(R.string.last_week)))
            mLists.add(DateToolModel.getPastMonth(0).setTitle(resources.getString(R.string.this_moth)))
            mLists.add(DateToolModel.getPastMonth(1).setTitle(resources.getString(R.string.last_moth)))
            mLists.add(DateToolModel.getPastYear(0).setTitle(resources.getString(R.string.this_year)))

        }else{
            mLists.add(DateToolModel.getPastWeek(0).setTitle(resources.getString(R.string.txt_all)))
            mLists.add(DateToolModel.getPastWeek(0).setTitle(resources.getString(R.string.this_week)))
            mLists.add(DateToolModel.getPastMonth(0).setTitle(resources.getString(R.string.this_moth)))
            mLists.add(DateToolModel.getQuarterMonth().setTitle(resources.getString(R.string.last_quarter)))
            mLists.add(DateToolModel.getPastYear(0).setTitle(resources.getString(R.string.this_year)))
        }
        mTxtTimeChooseAdapter = TxtTimeChooseAdapter()
        findViewById<NoneScrollGridView>(R.id.time_gridView).adapter = mTxtTimeChooseAdapter
    }

    private fun showDialog() {
        if (pvTime != null) {
            pvTime?.show()
        }
    }

    /**
     * Formats as a local-time yyyy-MM-dd date, the prefix that changetime's pattern expects.
     */
    private fun getTime(date: Date): String {
        val format = SimpleDateFormat("yyyy-MM-dd")
        return format.format(date)
    }

    /**
     * 时间转换
     * @param time  时间字符串
     * @return      时间戳数字
     */
    @SuppressLint("SimpleDateFormat")
    fun changetime(time: String): Long {
        // Parses in the default time zone. On a ParseException it prints the trace and returns 0.
        val simpleDateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
        val date: Date
        var mills: Long = 0
        try {
            date = simpleDateFormat.parse(time)
            mills = date.time
            return mills
        } catch (e: ParseException) {
            e.printStackTrace()
        }
        return mills
    }

    /**
     * Renders one checkbox cell for each mLists entry, reusing recycled views through the
     * ViewHolder stored in the view's tag.
     */
    inner class TxtTimeChooseAdapter : BaseAdapter() {
        var baseView: View? = null
        var myHolder: ViewHolder? = null

        override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View? {
            if (convertView == null) {
                myHolder = ViewHolder()
                baseView = parent?.adapterInflate(R.layout.item_group)
                myHolder?.cbName = baseView?.findViewById(R.id.cb_name)
                baseView?.tag = myHolder
            } else {
                baseView = convertView
                myHolder = baseView?.tag as ViewHolder
            }
            val mDateModel = mLists[position]
            // Making the checkbox non-clickable lets taps reach the grid's item listener, and its
            // checked state always comes from pitchon.
            myHolder?.cbName?.isClickable = false
            myHolder?.cbName?.isChecked = pitchon == position
            myHolder?.cbName?.text = mDateModel.describ
            return baseView
        }

        override fun getCount(): Int {
            return mLists.size
        }

        /**
         * The grid listener reads mLists directly, so item and id lookups are not used.
         */
        override fun getItem(i: Int): Any? {
            return null
        }

        override fun getItemId(i: Int): Long {
            return 0
        }

        inner class ViewHolder {
            var cbName: CheckBox? = null
        }
    }

    /**
     * Returns to no preset and no dates. The adapter is refreshed so the checked cell clears.
     */
    fun resetData(){
        pitchon = -1
        mTxtTimeChooseAdapter?.notifyDataSetChanged()
        startDateTime = null
        endDateTime = null
        findViewById<TextView>(R.id.tv_start_time).text = ""
        findViewById<TextView>(R.id.tv_end_time).text = ""
    }

}
