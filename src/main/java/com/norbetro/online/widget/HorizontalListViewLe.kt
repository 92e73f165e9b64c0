/*
 * Setting the adapter moves the observer from the old adapter to the new one and builds the row
 * once; after that, every adapter notification rebuilds it. Each rebuild asks the adapter for
 * every position and offers the old child at the same index for reuse.
 */
package com.norbetro.online.widget

import android.content.Context
import android.database.DataSetObserver
import android.util.AttributeSet
import android.widget.HorizontalScrollView
import android.widget.LinearLayout
import android.widget.ListAdapter

/**
 * A horizontal list: the adapter's views side by side in one row that scrolls sideways; it
 * rebuilds its row whenever the adapter's data changes.
 */
class HorizontalListViewLe @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : HorizontalScrollView(context, attrs, defStyleAttr) {

    /**
     * The single child of the scroll view; a WRAP_CONTENT width lets it grow past the screen so it
     * can scroll.
     */
    private val row = LinearLayout(context).apply { orientation = LinearLayout.HORIZONTAL }

    private val observer = object : DataSetObserver() {
        override fun onChanged() = fillRow()
        override fun onInvalidated() = fillRow()
    }

    var adapter: ListAdapter? = null
        set(value) {
            // Unregistering first stops the old adapter's changes from rebuilding this row.
            field?.unregisterDataSetObserver(observer)
            field = value
            value?.registerDataSetObserver(observer)
            fillRow()
        }

    init {
        isHorizontalScrollBarEnabled = false
        addView(row, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT))
    }

    private fun fillRow() {
        // Old children are collected before removal: with 3 old views and 5 items, positions 3 and
        // 4 get null and are built fresh.
        val old = (0 until row.childCount).map { row.getChildAt(it) }
        row.removeAllViews()
        // A null adapter leaves the row empty.
        val a = adapter ?: return
        for (i in 0 until a.count) {
            row.addView(a.getView(i, old.getOrNull(i), row))
        }
    }
}
