package com.norbetro.online.widget

import android.content.Context
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 * A grid that is as tall as all its rows (for grids inside a scrolling page): the owner tells it
 * how many rows the data fills (setRealCloum); the height is that many times the first item's.
 */
class FullyGridLayoutManager(context: Context, spanCount: Int) : GridLayoutManager(context, spanCount) {

    private var realRows = 0

    fun setRealCloum(rows: Int) {
        realRows = rows
        requestLayout()
    }

    override fun isAutoMeasureEnabled(): Boolean = false

    override fun onMeasure(recycler: RecyclerView.Recycler, state: RecyclerView.State, widthSpec: Int, heightSpec: Int) {
        val widthSize = View.MeasureSpec.getSize(widthSpec)
        var height = paddingTop + paddingBottom
        if (realRows > 0 && state.itemCount > 0) {
            val child = recycler.getViewForPosition(0)
            addView(child)
            measureChildWithMargins(child, 0, 0)
            val lp = child.layoutParams as RecyclerView.LayoutParams
            height += realRows * (getDecoratedMeasuredHeight(child) + lp.topMargin + lp.bottomMargin)
            removeAndRecycleView(child, recycler)
        }
        if (View.MeasureSpec.getMode(heightSpec) == View.MeasureSpec.EXACTLY) {
            height = View.MeasureSpec.getSize(heightSpec)
        }
        setMeasuredDimension(widthSize, height)
    }
}
