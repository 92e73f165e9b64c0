/*
 * Builds a horizontal header row of column titles from an array of SortConfig. The first entry is
 * a plain label, and each later entry becomes either a centered plain label or a sortable
 * PatrolStatisticsListSortView. This view registers itself as every sortable column's listener, so
 * sort events arrive in onSort. onSort moves the active state to the clicked column and forwards
 * both the title and its mapped sortKey to onClickSortListener. show must run before checkItem or
 * onSort can find any columns.
 */
package com.norbetro.online.widget.patrolstatistics

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView
import com.norbetro.online.R
import com.norbetro.online.model.SortConfig
import org.jetbrains.anko.textColor
import org.jetbrains.anko.displayMetrics

class SortListTitle @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : LinearLayout(context, attrs, defStyle), PatrolStatisticsListSortView.OnSortListener {

    /**
     * Holds only the sortable columns, in title order, so its indexes differ from indexes into the
     * titles array.
     */
    private val sortViews = ArrayList<PatrolStatisticsListSortView>()

    /**
     * The column holding the active sort; onSort compares incoming titles against it to decide
     * whether the active column changes.
     */
    private var currentSortView: PatrolStatisticsListSortView? = null

    /**
     * Maps a displayed title to its sortKey; a repeated title keeps the sortKey of its last
     * occurrence.
     */
    private  val  sortKeyMap = HashMap<String,String>()

    interface OnClickSortListener {
        fun onClickSort(title: String, sortStatus: String) {}

        /**
         * @param title 排序对应的参数枚举
         */
        fun onClickSortByKey(title: String, sortStatus: String) {}
    }

    var onClickSortListener: OnClickSortListener? = null

    init {
        orientation = LinearLayout.HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL
        val padding = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 14f, context.displayMetrics).toInt()
        setPadding(padding, padding, padding, padding)
    }

    fun show(titles: Array<SortConfig>, defaultSortType: String = PatrolStatisticsListSortView.SORT_DESCENDING) {
        sortViews.clear()
        removeAllViews()
        for (i in 0 until titles.size) {
            sortKeyMap[titles[i].title] = titles[i].sortKey
            // The first entry always becomes a plain label, even if its isSort is true.
            if (i == 0) {
                val textView = TextView(context)
                textView.layoutParams = LayoutParams(0, LayoutParams.WRAP_CONTENT, titles[0].weight)
                textView.textColor = context.resources.getColor(R.color.black_333333)
                textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13f)
                textView.text = titles[0].title
                addView(textView)
                continue
            }
            val layoutWeight: Float = titles[i].weight
            var layoutParams: LayoutParams =
                LayoutParams(0, LayoutParams.WRAP_CONTENT, layoutWeight)

            // A weight of 0 switches to wrap-content width instead of a zero-width weighted slot.
            if (titles[i].weight == 0f) {
                layoutParams =
                    LayoutParams(
                        LayoutParams.WRAP_CONTENT,
                        LayoutParams.WRAP_CONTENT
                    )
            }
            if (titles[i].isSort) {
                val patrolStatisticsListSortView = PatrolStatisticsListSortView(context)
                patrolStatisticsListSortView.layoutParams = layoutParams
                patrolStatisticsListSortView.show(titles[i].title)
                addView(patrolStatisticsListSortView)
                sortViews.add(patrolStatisticsListSortView)
                patrolStatisticsListSortView.onSortListener = this
            } else {
                val textView = TextView(context)
                textView.layoutParams = layoutParams
                textView.text = titles[i].title
                textView.gravity = Gravity.CENTER
                textView.textColor = context.resources.getColor(R.color.black_333333)
                addView(textView)
            }
        }
        // The first sortable column starts with defaultSortType and becomes current; for titles
        // [Name, Count(sort), Rate(sort)] that is Count.
        if (sortViews.isNotEmpty()) {
            sortViews[0].changeSortStatus(defaultSortType)
            currentSortView = sortViews[0]
        }
    }

    fun checkItem(position: Int) {
        // position counts sortable columns only; in the example above 0 is Count and 1 is Rate,
        // and an index past the end throws IndexOutOfBoundsException.
        sortViews[position].performClick()
    }

    override fun onSort(title: String, sortStatus: String) {
        // Only a switch to another column resets the old one to SORT_NONE and starts the new one
        // at SORT_DESCENDING; an event for the current column leaves the statuses untouched here.
        if (!TextUtils.equals(title, currentSortView?.title)) {
            currentSortView?.changeSortStatus(PatrolStatisticsListSortView.SORT_NONE)
            for (sortView in sortViews) {
                if (TextUtils.equals(title, sortView.title)) {
                    sortView.changeSortStatus(PatrolStatisticsListSortView.SORT_DESCENDING)
                    currentSortView = sortView
                }
            }
        }
        onClickSortListener?.onClickSort(title, sortStatus)

        // A title with no sortKey entry is reported with an empty key.
        onClickSortListener?.onClickSortByKey(sortKeyMap[title]?:"", sortStatus)
    }

}
