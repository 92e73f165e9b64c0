/*
 * Lays out a grid of FormModel cells in a ScrollablePanel, treating row 0 as a header whose data
 * cells can pick a single sort column. Row and column counts stay zero until notifyDataSetChanged
 * is called, so the caller must call it after construction for anything to show. onBindViewHolder
 * fills the text, sizes data columns, shows sort arrows and attaches header click handlers. Those
 * handlers share sortcolumn, sortOrder and sortIconView with each other, and they report the
 * chosen key and order through the listener passed to setSortClickListener.
 */
package com.norbetro.online.adapter.dashboard

import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.kelin.scrollablepanel.library.PanelAdapter
import com.kelin.scrollablepanel.library.ScrollablePanel
import com.norbetro.online.R
import com.norbetro.online.app.MyApp
import com.norbetro.online.util.dip2px

import org.jetbrains.anko.singleLine

class CusFlowRankFormAdapter(data: List<List<FormModel>>, view: ScrollablePanel) : PanelAdapter() {
    var data: List<List<FormModel>> = data
    /**
     * Every bind and click reads this list, which is set only from the constructor argument, so
     * assigning a new value to data later does not change what is shown.
     */
    private var formData: List<List<FormModel>> = data
    /**
     * These counts stay 0 until notifyDataSetChanged recomputes them from formData.
     */
    private var rowCount: Int = 0
    private var columnCount: Int = 0
    private val formView = view
    private var sortClickListener: ((key: String, sortType: String) -> Unit)? = null
    /**
     * The header column that is currently sorted, starting at column 1 in DESC order; a click on
     * this column flips the order, and a click on any other header cell moves the sort to that
     * column.
     */
    private var sortcolumn: Int = 1
    private var sortOrder: String = "DESC"
    /**
     * The arrow of the sorted header cell, kept so it can be reset to the NONE icon when another
     * column takes the sort.
     */
    private var sortIconView: ImageView? = null
    private val sortIconMap = mapOf(
            "NONE" to R.drawable.sort_none,
            "DESC" to R.drawable.sort_desc,
            "ASC" to R.drawable.sort_esc
    )

    override fun onCreateViewHolder(parent: ViewGroup?, viewType: Int): RecyclerView.ViewHolder {
        return BaseItemHolder(LayoutInflater.from(parent?.context).inflate(R.layout.item_from, parent, false))
    }

    override fun getRowCount(): Int {
        return rowCount
    }

    override fun getColumnCount(): Int {
        return columnCount
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder?, row: Int, column: Int) {
        val newholder = holder as BaseItemHolder
        val numView = newholder.numView
        val contentTextView = newholder.contentTextView
        val iconView = newholder.sortImgView
        val itemLay = newholder.itemLay
        if (formData.isNotEmpty()) {
            numView?.visibility = View.GONE
            if (column == 0) {
                //第一列指标名称单行显示
                contentTextView?.ellipsize = TextUtils.TruncateAt.MIDDLE
                contentTextView?.singleLine = true
            } else {
                // Data columns wrap up to three lines instead of being cut to one.
                contentTextView?.maxLines = 3
            }
            contentTextView?.text = formData[row][column].content

            var formModel = formData[row][column]

            if (formModel != null) {
                // A cell marked isSort shows its sortType arrow and becomes the tracked sort icon;
                // an unrecognised sortType leaves whatever image the recycled view last held.
                if (formModel.isSort) {
                    //设置排序图标
                    when (formModel.sortType) {
                        "DESC" -> iconView?.setImageResource(R.drawable.sort_desc)
                        "ASC" -> iconView?.setImageResource(R.drawable.sort_esc)
                        else -> {

                        }
                    }
                    sortIconView = iconView
                } else {
                    iconView?.setImageResource(R.drawable.sort_none)
                }
            }
            if (column > 0) {
                // When there are at most two data columns, they share the screen width minus 150
                // dp; otherwise each one is 100 dp wide. For example, if all came to 600 px and
                // columnCount were 3, each of the two data columns would get 300 px. Because
                // column > 0, columnCount is at least 2, so the divisor is never 0.
                var all = MyApp.mDisplayMetrics.widthPixels - dip2px(150f)
                var perItem = dip2px(100f)
                if (columnCount - 1 <= 2) {
                    perItem = all / (columnCount - 1)
                }
                var layoutParams = RecyclerView.LayoutParams(perItem, dip2px(50f))
                itemLay?.layoutParams = layoutParams
            }
        }
        if (row == 0 && column != 0 && formData[row][column].enableSort) {
            //第一行指标名称可上下排序的指标显示排序图标
            iconView?.visibility = View.VISIBLE
            formData[row][column].content
        } else {
            //其它隐藏排序图标
            iconView?.visibility = View.GONE
        }
        // Only header data cells are clickable; the listener is set again on each bind and
        // captures that bind's column and icon view.
        if (itemLay != null && row == 0 && column != 0) {
            itemLay.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {
                    var order = "ASC"
                    // A click on the already-sorted column flips the order: DESC becomes ASC and
                    // reports ASC, because order starts as ASC, while ASC becomes DESC and reports
                    // DESC.
                    if (column == sortcolumn) {
                        when (sortOrder) {
                            "DESC" -> {
                                sortOrder = "ASC"
                                iconView?.setImageResource(sortIconMap["ASC"]!!)
                            }
                            "ASC" -> {
                                sortOrder = "DESC"
                                iconView?.setImageResource(sortIconMap["DESC"]!!)
                                order = "DESC"
                            }
                            else -> order = "DESC"
                        }
                    } else {
                        // Moving to a new column clears the old arrow, moves the isSort flag from
                        // the old header cell to the clicked one, and always starts in DESC order.
                        sortIconView?.setImageResource(sortIconMap["NONE"]!!)
                        sortOrder = "DESC"
                        iconView?.setImageResource(sortIconMap["DESC"]!!)
                        sortIconView = iconView
                        formData[row][sortcolumn].isSort = false

                        formData[row][column].isSort = true
                        sortcolumn = column
                        order = "DESC"
                    }
                    // Reports only the clicked cell's key and the new order; the adapter never
                    // reorders formData itself.
                    sortClickListener?.invoke(formData[row][column].key, order)
                }
            })
        }
    }

    fun notifyDataSetChanged() {
        // The column count comes from the first row, so every row is assumed to have that many
        // cells.
        rowCount = 0
        columnCount = 0
        if (formData.isNotEmpty()) {
            rowCount = formData.count()
            formData[0].count().let {
                columnCount = it
            }
        }
        formView.notifyDataSetChanged()
    }

    fun setSortClickListener(listener: (key: String, sortType: String) -> Unit) {
        sortClickListener = listener
    }

    inner class BaseItemHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var numView: TextView? = itemView.findViewById(R.id.tv_num)
        var contentTextView: TextView? = itemView.findViewById(R.id.content_txt_tv)
        var sortImgView: ImageView? = itemView.findViewById<ImageView>(R.id.sort_icon_iv)
        /**
         * The item root is cast to RelativeLayout, so item_from must have a RelativeLayout at its
         * root.
         */
        var itemLay = itemView as RelativeLayout?

    }

    /**
     * On bind, isSort and sortType choose the arrow, and enableSort decides whether a header cell
     * shows a sort icon at all.
     */
    data class FormModel(
            var key: String,
            var content: String,
            var isSort: Boolean = false,
            var sortType: String = "",
            var enableSort: Boolean = true)
}
