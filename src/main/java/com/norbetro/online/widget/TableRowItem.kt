/*
 * Fills one row of a table of up to four text cells. setData takes each cell's colour from its
 * data and setData2 uses one fixed colour. Both methods put entry i of the row data into cell i in
 * order, show the third and fourth cells only when data reaches them, and size the cells by
 * weight.
 */
package com.norbetro.online.widget

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.norbetro.online.R
import com.norbetro.online.adapter.CusFlowTableAdapter
import com.norbetro.online.util.findColorByColorId
import kotlinx.android.synthetic.main.cus_flow_table_row.view.*
import org.jetbrains.anko.textColor

class TableRowItem : LinearLayout {

    constructor(context: Context?) : super(context) {
        initView()
    }

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
        initView()
    }

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        initView()
    }

    private fun initView() {
        // Inflates the row layout into this LinearLayout, which gives item_1 to item_4 their
        // views.
        LayoutInflater.from(context).inflate(R.layout.cus_flow_table_row, this)
    }

    /**
     * Entries beyond the fourth have no cell, so a dataList longer than four makes allTxt[i]
     * throw. item_1 and item_2 keep whatever visibility they had, even when dataList is shorter.
     */
    fun setData(rowData: CusFlowTableAdapter.CusTableRowData<*>) {
        val allTxt = ArrayList<TextView>()
        allTxt.add(item_1)
        allTxt.add(item_2)
        allTxt.add(item_3)
        item_4?.visibility = if (rowData.dataList.size > 3) View.VISIBLE else View.GONE

        allTxt.add(item_4)
        item_3?.visibility = if (rowData.dataList.size > 2) View.VISIBLE else View.GONE

        for (i in rowData.dataList.indices) {
            val item = rowData.dataList[i]
            allTxt[i].text = item.dataContent
            // The first cell is start-aligned as a label, and every later cell is centered.
            if (i > 0)
                allTxt[i].gravity = Gravity.CENTER
            else
                allTxt[i].gravity = Gravity.START
            allTxt[i].textColor = item.contentColor
            // Zero width with a weight splits the row by itemWeight. For example, weights 2, 1 and
            // 1 give the cells half, a quarter and a quarter of the width.
            allTxt[i].layoutParams = LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, item.itemWeight)
        }
    }
    /**
     * Same layout as setData, except that every cell uses one fixed text colour instead of the
     * entry's contentColor.
     */
    fun setData2(rowData: CusFlowTableAdapter.CusTableRowData<*>) {
        val allTxt = ArrayList<TextView>()
        allTxt.add(item_1)
        allTxt.add(item_2)
        allTxt.add(item_3)
        item_4?.visibility = if (rowData.dataList.size > 3) View.VISIBLE else View.GONE

        allTxt.add(item_4)
        item_3?.visibility = if (rowData.dataList.size > 2) View.VISIBLE else View.GONE

        for (i in rowData.dataList.indices) {
            val item = rowData.dataList[i]
            allTxt[i].text = item.dataContent
            if (i > 0)
                allTxt[i].gravity = Gravity.CENTER
            else
                allTxt[i].gravity = Gravity.START

            // Colour is set per cell inside the loop, so cells that receive no data keep their
            // earlier colour.
            allTxt[i].textColor = findColorByColorId(R.color.black_333333)
            allTxt[i].layoutParams = LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, item.itemWeight)
        }
    }
}
