/*
 * Adds a 10dp bottom offset under every item; dip2px converts it to pixels for the screen.
 */
package com.norbetro.online.fragment.homefragment

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.norbetro.online.util.dip2px

/**
 * A 10dp gap below every report card.
 */
internal class ReportItemDecoration : RecyclerView.ItemDecoration() {
    /**
     * Only bottom is set, so the other sides keep their zero offset.
     */
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        outRect.bottom = dip2px(10f)
    }
}
