/*
 * A LinearLayout that frames a chart area with a title bar, optional sort and detail buttons, side
 * icons and a time-mode selector. Construction reads two boolean styled attributes, inflates the
 * layout, puts a no-content placeholder into chart_lay and wires the click listeners. Callers pass
 * in time modes through setTimeModeList and a chart through setChartView. Tapping mode_lay opens a
 * SimpleListDialog. Picking a different row updates currentSelection, notifies modeClickListener
 * with chartType and the English mode name, and refreshes the label. currentSelection is the
 * shared index into timeModeList that refreshModeArr and getTimeMode read.
 */
package com.norbetro.online.mpchart

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.core.content.ContextCompat
import com.norbetro.online.R
import com.norbetro.online.util.dip2px
import com.norbetro.online.util.widgetInflate
import com.norbetro.online.widget.NoContentLoadView
import com.norbetro.online.widget.SimpleListDialog
import kotlinx.android.synthetic.main.chart_container.view.*

/**
 * chart 容器
 */
class ChartContainer : LinearLayout {

    // This is used as a list index, not a mode code, so the second entry of timeModeList is the
    // default selection.
    val TIME_MODE_DAY = 1

    // True only while a caller-supplied view, rather than the placeholder, fills chart_lay.
    var isChartViewReady = false
    var modeClickListener: OnTimeModeSelectListener? = null

    var timeModeList: ArrayList<TimeMode> = ArrayList()
    // This index into timeModeList is shared by the dialog, refreshModeArr and getTimeMode, and it
    // must stay within the list's bounds.
    var currentSelection = TIME_MODE_DAY
    // Echoed back unchanged as the type argument of onTimeModeChanged; it stays -123 until a
    // caller sets it.
    var chartType = -123

    constructor(context: Context?) : this(context, null)

    constructor(context: Context?, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        // context is force-unwrapped, so a null context throws here even though every constructor
        // accepts one.
        val array = context!!.obtainStyledAttributes(attrs, R.styleable.ChartContainer)
        // 属性下标：1 为排序按钮，0 为详情按钮
        val showSortBtn = array.getBoolean(1, false)
        val showDetailBtn = array.getBoolean(0, false)
        array.recycle()
        // This must run before showSortBtn and showDetailBtn, because those touch views that exist
        // only after inflation.
        initView()
        showSortBtn(showSortBtn)
        showDetailBtn(showDetailBtn)
    }

    private fun initView() {
        // Inflation comes first because showNoContentView and initListener both reference views
        // from this layout.
        widgetInflate(R.layout.chart_container)
        showNoContentView()
        initListener()
    }

    fun resezeForAAchart() {
        // Adds 10dp left and right padding and 7dp top padding, with no bottom padding.
        base_lay.setPadding(dip2px(10f), dip2px(7f), dip2px(10f), 0)
    }

    fun showTopLable(show: Boolean) {
        if (show) {
            top_bar.visibility = View.VISIBLE
        } else {
            top_bar.visibility = View.GONE
        }
    }

    fun resizeChartView(height: Int) {
        // Replaces chart_lay's layout params with full width and the given height in pixels.
        chart_lay.layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height)
    }

    fun setTimeModeList(modeList: List<TimeMode>) {
        timeModeList.clear()
        timeModeList.addAll(modeList)
        // Every replacement resets the selection to index 1, so the list needs at least two
        // entries or refreshModeArr indexes out of range.
        currentSelection = TIME_MODE_DAY
        refreshModeArr()
    }

    /**
     * 是否显示 排序按钮
     */
    fun showSortBtn(show: Boolean = true, contText: String = "") {
        if (show) {
            sort_btn.visibility = View.VISIBLE
            // The text is set only when the button is shown, and the default empty string clears
            // any earlier label.
            sort_btn.text = contText
            return
        }
        sort_btn.visibility = View.GONE
    }

    /**
     * 是否显示 详情按钮
     */
    fun showDetailBtn(show: Boolean = true) {
        if (show) {
            detail_btn.visibility = View.VISIBLE
        } else {
            detail_btn.visibility = View.GONE
        }
    }

    /**
     * 显示右侧icon
     */
    fun showRightIcon(show: Boolean = true) {
        if (show) {
            right_icon.visibility = View.VISIBLE
        } else {
            right_icon.visibility = View.GONE
        }
    }

    /**
     * 显示左侧icon
     */
    fun showLeftIcon(show: Boolean = true) {
        if (show) {
            left_icon.visibility = View.VISIBLE
        } else {
            left_icon.visibility = View.GONE
        }
    }


    private fun initListener() {
        sort_btn.setOnClickListener {
            modeClickListener?.onSortModeChange()
        }


        // setTimeModeClickLis replaces this dialog-opening listener if it is called later.
        mode_lay.setOnClickListener {
            val list = ArrayList<String>()
            for (mode in timeModeList) {
                // Null Chinese names become empty rows, so dialog positions stay aligned with
                // timeModeList indices.
                list.add(
                        if (mode.modeNameCn == null) {
                            ""
                        } else {
                            mode.modeNameCn!!
                        }
                )
            }
            val dialog = SimpleListDialog(context)
            dialog.selectionTxtColor = ContextCompat.getColor(context, R.color.theme_color)
            dialog.setContentList(list)
            dialog.currentSelection = currentSelection
            dialog.lis = object : SimpleListDialog.OnItemChooseListener {
                override fun onItemChoose(position: Int) {
                    // Choosing the already-selected row only closes the dialog and fires no
                    // callback.
                    if (currentSelection != position) {     //如果和之前的不同
                        currentSelection = position
                        // A null English name is reported as an empty string.
                        modeClickListener?.onTimeModeChanged(chartType, timeModeList[position].modeNameEN ?: "")
                        refreshModeArr()
                    }
                    dialog.cancel()
                }
            }
            dialog.show()
        }
    }

    internal fun refreshModeArr() {
        mode_str.text = timeModeList[currentSelection].modeNameCn
    }

    fun getTimeMode(): String {
        // The list is indexed directly, so it must hold at least currentSelection + 1 entries; a
        // null English name returns "".
        return timeModeList[currentSelection].modeNameEN ?: ""
    }

    private fun showNoContentView() {
        val view = NoContentLoadView(context)
        view.setBgColor(Color.TRANSPARENT)
        view.setImage(R.mipmap.no_content)
        view.setTxtVis(1)
        chart_lay.addView(view)
    }

    fun showTimeModeLay(show: Boolean) {
        if (show) {
            mode_lay.visibility = View.VISIBLE
        } else {
            mode_lay.visibility = View.GONE
        }
    }

    fun showDataCheckBox(show: Boolean) {
        if (show) {
            data_checkbox.visibility = View.VISIBLE
        } else {
            data_checkbox.visibility = View.GONE
        }
    }

    fun setTimeModeStr(str: String) {
        // This changes only the label, so getTimeMode still reports the entry at currentSelection.
        mode_str.text = str
    }

    fun setTitle(str: String) {
        title_txt.text = str
    }

    fun setTitle(resId: Int) {
        title_txt.text = context.getString(resId)
    }

    fun setChartView(view: View?) {
        chart_lay.removeAllViews()
        // Passing null clears the chart, marks it not ready and restores the placeholder.
        if (view == null) {
            isChartViewReady = false
            showNoContentView()
            return
        }
        isChartViewReady = true
        chart_lay.addView(view)
    }

    fun setShowNoContentView() {
        chart_lay.removeAllViews()
        showNoContentView()
    }

    fun setTimeModeClickLis(lis: OnClickListener) {
        mode_lay.setOnClickListener(lis)
    }


    interface OnTimeModeSelectListener {
        fun onTimeModeChanged(type: Int, currentMode: String)

        /**
         * 排序模式改变
         */
        fun onSortModeChange()
    }

    class TimeMode {
        var modeNameCn: String? = null
        var modeNameEN: String? = null
    }
}
