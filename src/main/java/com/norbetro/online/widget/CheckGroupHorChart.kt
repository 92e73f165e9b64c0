/*
 * Shows a horizontal row of check boxes, one per label in dataTypeList, through
 * HorizontalListViewLe. The constructor fills the labels and inflates the layout. refreshView then
 * builds every check box up front and hands them to HorlistAdapter, which returns the stored box
 * for each position.
 */
package com.norbetro.online.widget

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.AbsListView
import android.widget.BaseAdapter
import android.widget.CheckBox
import android.widget.LinearLayout
import com.norbetro.online.R
import com.norbetro.online.util.dip2px
import com.norbetro.online.util.widgetInflate

/**
 * 横向CheckGroup
 */
class CheckGroupHorChart : LinearLayout {

    var dataTypeList = ArrayList<String>()
    var checkBoxList = ArrayList<CheckBox>()

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        // The labels must exist before initView runs, because refreshView creates one check box
        // per label.
        initData()
        initView()
    }

    private fun initData() {
        dataTypeList.add("名字长的数据5")
        dataTypeList.add("数据1")
        dataTypeList.add("数据2")
        dataTypeList.add("数据3")
        //todo mock数据
    }

    private fun initView() {
        widgetInflate(R.layout.check_group_chart_hor)
        refreshView()
    }

    private fun refreshView() {
        // Cleared first so checkBoxList stays one-to-one with dataTypeList by index.
        checkBoxList.clear()
        dataTypeList.forEach {
            val checkbox = CheckBox(context)
            checkbox.setButtonDrawable(R.drawable.checkbox_chart)
            checkbox.setPadding(dip2px(context, 10F), 0, 0, 0)
            checkbox.gravity = Gravity.CENTER_VERTICAL
            checkbox.text = it
            // Each box is wrap-content wide and 45dp tall, with 10dp of left padding.
            val lp = AbsListView.LayoutParams(
                AbsListView.LayoutParams.WRAP_CONTENT,
                dip2px(context, 45F)
            )
            checkbox.layoutParams = lp
            checkBoxList.add(checkbox)
        }

        val lvChind = findViewById<HorizontalListViewLe>(R.id.hor_list_view)

        val childadapter = HorlistAdapter()
        lvChind!!.adapter = childadapter
    }

    /**
     * 横向listview的适配器
     */
    inner class HorlistAdapter : BaseAdapter() {
        override fun getCount(): Int {
            return dataTypeList.size
        }

        override fun getItem(position: Int): Any? {
            return null
        }

        override fun getItemId(position: Int): Long {
            return 0
        }

        /**
         * Ignores convertView and returns the prebuilt box, so each position always shows the same
         * CheckBox instance and its checked state survives scrolling.
         */
        override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
            val view = checkBoxList[position] as View
            return view
        }
    }
}
