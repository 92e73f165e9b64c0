/*
 * Shows a flat list of cell values as a table with a frozen header row and a frozen left column,
 * through the scrollable panel library's adapter. The titles give the column count, and the data
 * list is read row by row, with titleList.size entries per row. The panel asks for a view type per
 * cell, creates one of two holder kinds, then binds it. Panel row 0 and panel column 0 are header
 * cells, so binding shifts the panel coordinates back to data and title indices. The left column
 * shows the first fixedColumnCount titles or values side by side.
 */
package com.norbetro.online.adapter

import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.kelin.scrollablepanel.library.PanelAdapter
import com.norbetro.online.R
import com.norbetro.online.app.MyApp
import com.norbetro.online.util.dip2px
import com.norbetro.online.util.setGone
import org.jetbrains.anko.textColor

class CustomTablePanelAdapter(

    /**
     * 标题数组
     * */
    var titleList: List<String>,

    /**
     * 数据数组
     * */
    var dataList: List<CharSequence>,

    /**
     * 固定列数,最多为2
     * */
    var fixedColumnCount: Int = 1,

    /**
     * 表头宽度, 此处单位为：dp
     * */
    var headerWidth: Float = 100f,

    /**
     * 表格内容宽度, 此处单位为：dp
     * */
    var contentWidth: Float = 100f,

    /**
     * 行高, 此处单位为：dp
     * */
    var height: Float = 50f

) : PanelAdapter() {

    companion object {
        private const val EMPTY_TYPE = 0
        private const val LEFT_TITLE_TYPE = 2
        private const val TOP_SORT_TYPE = 1
        private const val CONTENT_TYPE = 3
    }

    init {
        // Needs at least two titles, and at most two frozen columns, since the binders write only
        // to text views 0 and 1.
        if (titleList.size < 2 || fixedColumnCount > 2)
            throw IllegalArgumentException("illegal argument")
    }

    /**
     * Set by the caller. Each content cell calls it when clicked.
     */
    var listener: OnTableItemClickListener? = null

    interface OnTableItemClickListener {
        fun onTableItemClick(row: Int, column: Int)
    }

    override fun getRowCount(): Int {
        // Integer division drops a trailing partial row, and the +1 is the header row: 4 titles
        // and 12 values give 12/4+1 = 4 rows.
        var row = dataList.size / titleList.size + 1
        return row
    }

    override fun getColumnCount(): Int {
        // The frozen titles share panel column 0, so 4 titles with 1 frozen give 4-1+1 = 4
        // columns, and with 2 frozen give 3.
        return titleList.size - fixedColumnCount + 1
    }

    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, row: Int, column: Int) {
        when (getItemViewType(row, column)) {
            LEFT_TITLE_TYPE -> setLeftHeadView(viewHolder as FirstColumnHolder, row - 1)
            TOP_SORT_TYPE -> setTopHeadView(
                viewHolder as BaseItemHolder, column - 1 + fixedColumnCount
            )
            CONTENT_TYPE -> {
                // With 4 titles and 1 frozen, panel cell (2,1) reads dataList[1*4+1] =
                // dataList[5].
                setContentView(viewHolder as BaseItemHolder, row - 1, column - 1 + fixedColumnCount)
                // The listener is set again on every bind, so a recycled view reports the panel
                // row and column it is now bound to, header offsets included.
                viewHolder.itemView.setOnClickListener {
                    listener?.onTableItemClick(row, column)
                }
            }
            EMPTY_TYPE -> setEmptyView(viewHolder as FirstColumnHolder)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup?, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            EMPTY_TYPE, LEFT_TITLE_TYPE -> {
                val view = LayoutInflater.from(parent?.context)
                    .inflate(R.layout.item_table_2_field, parent, false)
                FirstColumnHolder(view).apply {
                    // Each created holder builds its text views once here, one per frozen column,
                    // and binding only changes their text.
                    initFields(fixedColumnCount, headerWidth, height)
                }
            }
            else -> {
                val view = LayoutInflater.from(parent?.context)
                    .inflate(R.layout.item_cus_multi_panel, parent, false)
                BaseItemHolder(view).apply {
                    // The frozen block width (columns × headerWidth) is passed so each content
                    // cell can size itself against the screen width that is left.
                    initFields(fixedColumnCount * headerWidth, contentWidth, height, columnCount)
                }
            }
        }
    }

    /**
     * Fills the top-left corner with the frozen column titles.
     */
    private fun setEmptyView(holder: FirstColumnHolder) {
        if (fixedColumnCount > 1 && titleList.size > 1) {
            holder.fieldTvList[1].text = titleList[1]
        }
        if (fixedColumnCount > 0 && titleList.isNotEmpty()) {
            holder.fieldTvList[0].text = titleList[0]
        }
    }

    private fun setLeftHeadView(holder: FirstColumnHolder, position: Int) {
        // Each data row starts at position × titleList.size, and its first entries are the frozen
        // column values.
        val index = position * titleList.size
        if (fixedColumnCount > 1 && dataList.size > index + 1) {
            holder.fieldTvList[1].text = dataList[index + 1]
        }
        if (fixedColumnCount > 0 && dataList.size > index) {
            holder.fieldTvList[0].text = dataList[index]
        }
    }

    private fun setTopHeadView(holder: BaseItemHolder, position: Int) {
        setGone(holder.sortImgView, false)
        holder.contentTextView.text = titleList[position]
    }

    private fun setContentView(holder: BaseItemHolder, row: Int, column: Int) {
        setGone(holder.sortImgView, false)
        holder.contentTextView.text = dataList[row * titleList.size + column]
    }

    /**
     * Only (0,0) is the corner. The rest of column 0 is the left header, the rest of row 0 is the
     * top header, and all other cells are content.
     */
    override fun getItemViewType(row: Int, column: Int): Int {
        if (column == 0 && row == 0) return EMPTY_TYPE
        if (column == 0 && row != 0) return LEFT_TITLE_TYPE
        if (column != 0 && row == 0) return TOP_SORT_TYPE
        return CONTENT_TYPE
    }

    class BaseItemHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var contentTextView: TextView
        var sortImgView: ImageView
        var itemLay: RelativeLayout

        init {
            contentTextView = itemView.findViewById(R.id.content_txt_tv)
            sortImgView = itemView.findViewById(R.id.sort_icon_iv)
            itemLay = itemView as RelativeLayout
        }

        fun initFields(headerWidth: Float, contentWidth: Float, height: Float, columnCount: Int) {
            val lp = itemLay.layoutParams
            val screenWidth: Int =
                MyApp.mDisplayMetrics.widthPixels - headerWidth.dip2px().toInt()
            lp.width = contentWidth.dip2px().toInt()
            // With at most two scrollable columns, they share the screen width left after the
            // frozen block equally. For example, 1080 px minus 300 px leaves 780 px, so with
            // columnCount 3 each column is 390 px. Otherwise each column keeps contentWidth.
            if (columnCount - 1 <= 2) {
                lp.width = screenWidth / (columnCount - 1)
            }
            lp.height = height.dip2px().toInt()
            itemLay.layoutParams = lp
        }
    }

    class FirstColumnHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var containerLay: ViewGroup
        var multiFieldLay: ViewGroup
        val fieldTvList: ArrayList<TextView>

        init {
            containerLay = itemView.findViewById(com.kunteng.eye.R.id.container_lay)
            multiFieldLay = itemView.findViewById(R.id.multi_field_lay)
            fieldTvList = ArrayList()
        }

        fun initFields(count: Int, headerWidth: Float, height: Float) {
            fieldTvList.clear()
            val lp = containerLay.layoutParams
            // The container is as wide as all the frozen columns, and each text view inside it
            // gets one headerWidth.
            lp.width = (count * headerWidth).dip2px().toInt()
            lp.height = height.dip2px().toInt()
            containerLay.layoutParams = lp
            for (i in 0 until count) {
                val tv = TextView(itemView.context).apply {
                    this.width = headerWidth.dip2px().toInt()
                    textColor = ContextCompat.getColor(
                        itemView.context,
                        R.color.black_333333
                    )
                    gravity = Gravity.CENTER
                }
                multiFieldLay.addView(tv)
                fieldTvList.add(tv)
            }
        }
    }
}
