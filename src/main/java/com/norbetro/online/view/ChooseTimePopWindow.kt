/*
 * Shows a full-screen popup where the user picks a date range, either from a grid of preset ranges
 * or by choosing a start day and an end day on a date wheel. On confirm, it passes the range to
 * `listener` as two epoch-millisecond bounds. The constructor inflates the layout, builds the
 * wheel and wires the clicks, but the grid stays empty until `setData` supplies the presets. The
 * handlers share `pitchon` (the checked preset), `timeType` (which bound the wheel edits) and the
 * two bounds. Tapping a preset clears the wheel labels, and opening the wheel unchecks the preset.
 */
package com.norbetro.online.view

import android.content.Context
import android.graphics.Rect
import android.os.Build
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.BaseAdapter
import android.widget.Button
import android.widget.CheckBox
import android.widget.FrameLayout
import android.widget.GridView
import android.widget.PopupWindow
import android.widget.RelativeLayout
import android.widget.TextView

import com.bigkoo.pickerview.TimePickerView
import com.norbetro.online.R
import com.norbetro.online.activity.SelectTimeActivity
import com.norbetro.online.util.DateToolModel
import com.norbetro.online.util.adapterInflate

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Date

/**
 * Implementing `SelectTimeActivity.ParamsCallBack` lets a comma-joined pair of texts be written
 * into the two labels.
 */
class ChooseTimePopWindow(private var context: Context?) : PopupWindow(), SelectTimeActivity.ParamsCallBack {


    //根布局
    private var mRootView: View? = null
    private var mBtnConfirm: Button? = null
    private var mBtnCancel: Button? = null
    private var mTimeGridView: GridView? = null
    private var mTxtTimeChooseAdapter: TxtTimeChooseAdapter? = null

    //选择开始时间
    private var mReStartTime: RelativeLayout? = null
    private var mTvStartTime: TextView? = null

    //选择结束时间
    private var mReEndTime: RelativeLayout? = null
    private var mTvEndTime: TextView? = null
    private var mFragmenFragment: FrameLayout? = null
    private var pvTime: TimePickerView? = null

    private var mLists: ArrayList<DateToolModel> = ArrayList()

    //点击时间类型
    private var timeType: Int = 0//1开始时间  2 结束时间
    /**
     * This is the grid index shown as checked; -1 leaves every row unchecked.
     */
    private var pitchon: Int = -1
    /**
     * These bounds are in epoch milliseconds and are sent unchanged on confirm; the preset whose
     * text matches `txt_all` sets both to 0.
     */
    private var startDateTime: Long = 0
    private var endDateTime: Long = 0

    init {
        initView()
        initListener()
    }

    /**
     * The text before the first comma fills the start label and the text after it fills the end
     * label. The timestamps are not changed here.
     */
    override fun params(params: String) {
        var list = params.split(",")
        mTvStartTime?.setText(list[0])
        mTvEndTime?.setText(list[1])


    }

    fun initView() {
        mRootView = View.inflate(context, R.layout.pop_choose_time, null)
        this.isFocusable = false
        width = ViewGroup.LayoutParams.MATCH_PARENT
        height = ViewGroup.LayoutParams.MATCH_PARENT
        mTimeGridView = mRootView?.findViewById(com.kunteng.eye.R.id.time_gridView)
        mBtnConfirm = mRootView?.findViewById(com.kunteng.eye.R.id.btn_confirm)
        mBtnCancel = mRootView?.findViewById(com.kunteng.eye.R.id.btn_cancel)
        mReStartTime = mRootView?.findViewById(com.kunteng.eye.R.id.re_start_time)
        mTvStartTime = mRootView?.findViewById(com.kunteng.eye.R.id.tv_start_time)
        mReEndTime = mRootView?.findViewById(com.kunteng.eye.R.id.re_end_time)
        mTvEndTime = mRootView?.findViewById(com.kunteng.eye.R.id.tv_end_time)
        // This frame is both the backdrop whose tap dismisses the popup and the container the
        // wheel is drawn in.
        mFragmenFragment = mRootView?.findViewById(R.id.fragmen_fragment)
        contentView = mRootView
        isOutsideTouchable = true
        // This runs after `mFragmenFragment` is found, because `setDecorView` reads that field
        // when the picker is built.
        initTime()
        mFragmenFragment?.setOnClickListener {
            dismiss()
        }
    }


    fun initTime() {
        // One wheel showing only year, month and day serves both bounds; `timeType` decides which
        // bound a selection writes.
        pvTime = TimePickerView.Builder(context, object : TimePickerView.OnTimeSelectListener {
            override fun onTimeSelect(date: Date, v: View?) {
                if (timeType == 1) {
                    mTvStartTime?.text = getTime(date)
                    // The start bound is the first second of the picked day in local time. A parse
                    // failure leaves it at 0.
                    startDateTime = changetime(getTime(date) + " 00:00:00")
                    Log.e("lxl", "startTime-->" + startDateTime);
                } else {
                    mTvEndTime?.text = getTime(date)
                    // The end bound is the last second of the picked day, so the range includes
                    // that whole day.
                    var time = getTime(date) + " 23:59:59"
                    endDateTime = changetime(time)
                    Log.e("lxl", "endTime-->" + endDateTime);
                }
            }

        }).setType(booleanArrayOf(true, true, true, false, false, false))
                .setCancelText("取消")
                .setSubmitText("确定")
                .setDecorView(mFragmenFragment)
                .isCenterLabel(false)
                .setOutSideCancelable(false)
                .build()
    }

    var listener: OnParamsLisener? = null

    interface OnParamsLisener {
        fun params(startDateTime: Long, endDateTime: Long)

    }

    /**
     * Parses text in `yyyy-MM-dd HH:mm:ss` form in the default time zone into epoch milliseconds.
     * It returns 0 when the text cannot be parsed.
     */
    fun changetime(time: String): Long {
        //2 设定日期格式
        //指定格式
        val sdf: SimpleDateFormat? = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
        var mtime: Long?
        try {
            //3 将String类型转为Date类型
            val date: Date? = sdf?.parse(time)
            //4 将date转为长整型
            mtime = date!!.time
            return mtime!!
        } catch (e: ParseException) {
            e.printStackTrace()
        }
        return 0
    }

    fun initListener() {

        mTimeGridView?.onItemClickListener = object : AdapterView.OnItemClickListener {
            override fun onItemClick(parent: AdapterView<*>?, view: View?, p: Int, id: Long) {
                // A preset tap resets `timeType`, blanks both labels and copies the bounds from
                // the model, so any earlier wheel choice is replaced.
                pitchon = p
                //点击切换都将这个标志位重置
                timeType = 0
                mTvStartTime?.text = ""
                mTvEndTime?.text = ""

                // Presets are matched by their display text, so the "all" case depends on the
                // localized string being equal.
                when (mLists.get(p).describ) {
                    context?.getString(R.string.txt_all) -> {
                        startDateTime = 0//开始时间戳
                        endDateTime = 0//结束时间
                    }
                    else -> {
                        startDateTime = mLists.get(p).startDateLong//开始时间戳
                        endDateTime = mLists.get(p).endDateLong//结束时间戳
                    }
                }

                // Redrawing rechecks only the row at `pitchon`.
                mTxtTimeChooseAdapter?.notifyDataSetChanged()
            }

        }


        mBtnCancel?.setOnClickListener {
            dismiss()
        }

        mBtnConfirm?.setOnClickListener {
            // Whichever bounds were written last are sent, whether they came from a preset or from
            // the wheel.
            listener!!.params(startDateTime, endDateTime)
            dismiss()
        }
        mReStartTime?.setOnClickListener {
            // Opening the wheel unchecks the preset but leaves both bounds as they are. For
            // example, after a preset, choosing only a start day keeps that preset's end bound.
            timeType = 1
            pitchon = -1
            mTxtTimeChooseAdapter?.notifyDataSetChanged()
            pvTime?.show(mFragmenFragment, false)
        }
        mReEndTime?.setOnClickListener {
            timeType = 2
            pitchon = -1
            mTxtTimeChooseAdapter?.notifyDataSetChanged()
            pvTime?.show(mFragmenFragment, false)
        }

    }

    /**
     * This replaces the list and installs a fresh adapter; `pitchon` keeps its old index.
     */
    fun setData(mLists: ArrayList<DateToolModel>) {
        this.mLists = mLists;
        mTxtTimeChooseAdapter = TxtTimeChooseAdapter()
        mTimeGridView?.adapter = mTxtTimeChooseAdapter;
    }

    private fun getTimeSECOND(date: Date): String { //可根据需要自行截取数据显示
        val format = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
        return format.format(date)
    }

    private fun getTime(date: Date): String { //可根据需要自行截取数据显示
        val format = SimpleDateFormat("yyyy-MM-dd")
        return format.format(date)
    }

    /**
     * Rows read `mLists` and `pitchon` from the popup each time they are drawn.
     */
    inner class TxtTimeChooseAdapter : BaseAdapter() {
        override fun getItem(position: Int): Any? {
            return null
        }

        override fun getItemId(position: Int): Long {
            return 0
        }

        override fun getCount(): Int {
            return mLists.size;
        }

        /**
         * These fields are overwritten on each `getView` call and only hold the row currently
         * being built.
         */
        var myHolder: ViewHolder? = null
        var baseView: View? = null
        override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View? {

            var convertView = convertView
            // A new row is inflated with its holder stored in the tag, and a recycled row gets its
            // holder back from that tag.
            if (convertView == null) {
                myHolder = ViewHolder()
                baseView = parent?.adapterInflate(R.layout.item_group)
                myHolder?.cbName = baseView?.findViewById(R.id.cb_name)
                baseView?.tag = myHolder

            } else {
                baseView = convertView
                myHolder = baseView?.tag as ViewHolder
            }

            val model = mLists.get(position)
            // The checkbox is made non-clickable so taps fall through to the grid's item listener.
            myHolder?.cbName?.isClickable = false
            myHolder?.cbName?.isChecked = pitchon == position
            myHolder?.cbName?.text = model.describ
            return baseView
        }


        inner class ViewHolder {
            var cbName: CheckBox? = null
        }
    }


    /**
     * On API 24 and above, the height becomes the screen height minus the anchor's visible bottom
     * edge. For example, a 1920 px screen with the anchor bottom at 300 gives 1620. Lower levels
     * keep `MATCH_PARENT`.
     */
    override fun showAsDropDown(anchor: View) {
        if (Build.VERSION.SDK_INT >= 24) {
            val rect = Rect()
            anchor.getGlobalVisibleRect(rect)
            val h = anchor.resources.displayMetrics.heightPixels - rect.bottom
            height = h
        }
        super.showAsDropDown(anchor)
    }
}
