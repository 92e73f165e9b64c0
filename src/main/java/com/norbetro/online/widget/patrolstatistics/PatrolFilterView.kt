/*
 * Shows a bar of up to four filter slots, each made of a clickable layout and a text. A tap on a
 * slot reports its index (0 to 3) to the listener set by setFilterClickListener. The caller
 * typically builds a popup list with addPopup and opens it under the bar with showPopup. Picking
 * an item calls back with its index and text, marks it selected in the PopupAdapter and closes the
 * popup. setSelectPopup and upDataPopupAdapterData find that adapter again through the rv_popup
 * RecyclerView inside the popup's content, so they expect popups made by addPopup.
 */
package com.norbetro.online.widget.patrolstatistics

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.norbetro.online.R
import com.norbetro.online.adapter.PopupAdapter
import com.norbetro.online.adapter.PopupData
import com.norbetro.online.util.findStrByResId

/**
 * 巡店统计条件筛选view
 */
class PatrolFilterView @JvmOverloads constructor(
        context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
    : LinearLayout(context, attrs, defStyleAttr) {

    /**
     * Stays null until setFilterClickListener is called; until then slot taps do nothing.
     */
    private var filterClickListener: ((Int) -> Unit)? = null
    /**
     * The list order follows filter_txt_1 to filter_txt_4, so a list index equals the slot index
     * used by the click listener and by setContent.
     */
    var txtList: ArrayList<TextView> = arrayListOf()

    init {
        // Inflating with this view as root attaches the layout's views to it, which the
        // findViewById calls below depend on.
        LayoutInflater.from(context).inflate(R.layout.patrol_filter_view, this)
        txtList.add(findViewById(R.id.filter_txt_1))
        txtList.add(findViewById(R.id.filter_txt_2))
        txtList.add(findViewById(R.id.filter_txt_3))
        txtList.add(findViewById(R.id.filter_txt_4))

        initListener()
    }

    companion object {
        /**
         * Holds three date-range option labels, loaded once for every instance.
         */
        val DATE_LIST = arrayListOf<String>(
                findStrByResId(R.string.last_seven_day),
                findStrByResId(R.string.last_30_days),
                findStrByResId(R.string.custom_xml)
        )
    }

    private fun initListener() {
        // Each slot layout reports its zero-based position, so filter_lay_1 reports 0 and
        // filter_lay_4 reports 3.
        findViewById<RelativeLayout>(R.id.filter_lay_1).setOnClickListener {
            filterClickListener?.invoke(0)
        }
        findViewById<RelativeLayout>(R.id.filter_lay_2).setOnClickListener {
            filterClickListener?.invoke(1)
        }
        findViewById<RelativeLayout>(R.id.filter_lay_3).setOnClickListener {
            filterClickListener?.invoke(2)
        }
        findViewById<RelativeLayout>(R.id.filter_lay_4).setOnClickListener {
            filterClickListener?.invoke(3)
        }
    }

    fun setSelectPopup(popup: PopupWindow?, position: Int) {
        // When popup is null, or its adapter is not a PopupAdapter, nothing happens.
        val adapter = popup?.contentView?.let { (it.findViewById<View>(R.id.rv_popup) as RecyclerView).adapter }
        (adapter as? PopupAdapter)?.setSelect(position)
    }

    /**
     * 更新弹窗数据，默认选中第一项
     */
    fun upDataPopupAdapterData(popupPosition: Int, popup: PopupWindow, mData: List<String>) {
        // The popup must come from addPopup, because the adapter is cast without a check.
        val popupAdapter = popup.contentView?.let { (it.findViewById<View>(R.id.rv_popup) as RecyclerView).adapter } as PopupAdapter
        if (popupAdapter.data == mData) return
        // Rebuilds the adapter's list in place with only the first entry selected.
        popupAdapter.data.clear()
        for (i in mData.indices) {
            if (i == 0) {
                popupAdapter.data.add(PopupData(mData[i], true))
            } else {
                popupAdapter.data.add(PopupData(mData[i]))
            }
        }
        popupAdapter.notifyDataSetChanged()
        // mData must not be empty, because first() throws on an empty list.
        setContent(popupPosition, mData.first())
    }

    fun setContent(position: Int, content: String) {
        // Positions outside the four text views are ignored rather than throwing.
        if (position < txtList.size) {
            txtList[position].text = content
        }
    }

    /**
     * Builds a full-width popup list, but does not show it. The item at defaultSelectPosition
     * starts selected; an out-of-range value leaves nothing selected. Positions in
     * repeatClickPositions can fire again even when already selected.
     */
    fun addPopup(
            data: List<String>,
            defaultSelectPosition: Int = 0,
            repeatClickPositions: ArrayList<Int>? = null,
            listener: (Int, String) -> Unit
    ): PopupWindow {
        val view = View.inflate(context, R.layout.popup_layout, null)
        val recyclerView = view.findViewById<View>(R.id.rv_popup) as RecyclerView
        // The empty area of the popup layout dismisses the popup when tapped.
        val emptyView = view.findViewById<View?>(com.kunteng.eye.R.id.empty_view) as View

        val list = arrayListOf<PopupData>()
        for (i in data.indices) {
            if (i == defaultSelectPosition) {
                list.add(PopupData(data[i], true))
            } else {
                list.add(PopupData(data[i]))
            }
        }
        val popupAdapter = PopupAdapter(list)
        repeatClickPositions?.let { popupAdapter.repeatClickPositions = it }
        recyclerView.layoutManager = LinearLayoutManager(recyclerView.context)
        recyclerView.adapter = popupAdapter

        // Passing focusable true lets taps outside the popup, and the back key, close it.
        val popup = PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true)
        // 点击空白区域关闭弹窗
        emptyView.setOnClickListener { popup.dismiss() }
        popupAdapter.setOnItemClickListener { adapter, _, position ->
            // 已选中且不允许重复点击时不处理
            if (position == popupAdapter.selectPosition && !popupAdapter.isRepeatClick(position)) {
                return@setOnItemClickListener
            }
            // The listener runs before setSelect, so inside it selectPosition still holds the
            // previous choice.
            listener(position, (adapter.data[position] as PopupData).content)
            popupAdapter.setSelect(position)
            popup.dismiss()
        }
        return popup
    }

    fun showPopup(popup: PopupWindow) {
        // Anchors the popup at this bar's bottom-left corner, so it drops down below the whole
        // bar.
        popup.showAsDropDown(this)
    }

    fun setFilterClickListener(listener: ((Int) -> Unit)) {
        filterClickListener = listener
    }

    /**
     * Shows or hides only the fourth slot; the dividers are left as they are, unlike in setCount.
     */
    fun setShowLay4(show: Boolean = true) {
        if (show) {
            findViewById<RelativeLayout>(R.id.filter_lay_4).visibility = View.VISIBLE
        } else {
            findViewById<RelativeLayout>(R.id.filter_lay_4).visibility = View.GONE
        }
    }

    /* *
    * 设置条件数量
    * */
    fun setCount(count: Int = 4) {
        // Each slot and divider appears only when count passes its index. For example, count 2
        // shows slots 1 and 2 and only divider_1, while count 0 hides everything.
        setViewVisible(findViewById<RelativeLayout>(R.id.filter_lay_1), count > 0)
        setViewVisible(findViewById<RelativeLayout>(R.id.filter_lay_2), count > 1)
        setViewVisible(findViewById<RelativeLayout>(R.id.filter_lay_3), count > 2)
        setViewVisible(findViewById<RelativeLayout>(R.id.filter_lay_4), count > 3)
        setViewVisible(findViewById<View>(R.id.filter_divider_1), count > 1)
        setViewVisible(findViewById<View>(R.id.filter_divider_2), count > 2)
        setViewVisible(findViewById<View>(R.id.filter_divider_3), count > 3)
    }

    private fun setViewVisible(view: View, visible: Boolean) {
        view.visibility = if (visible) View.VISIBLE else View.GONE
    }

}
