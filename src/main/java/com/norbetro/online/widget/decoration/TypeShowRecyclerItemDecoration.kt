/*
 * Draws light grey dividers between the cells of a grid with spanCount columns. getItemOffsets
 * reserves dividerWidth pixels left of each item outside the first column and above each item
 * outside the first row. onDraw paints a strip right of each child outside the last column and
 * handles a bottom strip per row. It assumes items are laid out row by row, with onDraw using the
 * child index and getItemOffsets using the adapter position.
 */
package com.norbetro.online.widget.decoration

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.norbetro.online.util.dip2px

class TypeShowRecyclerItemDecoration : RecyclerView.ItemDecoration() {
    var spanCount = 4;
    /**
     * This is 0.5dp converted to pixels, and it serves as both the column gap and the row gap.
     */
    private var dividerWidth = 0.5f.dip2px()
    private var dividerTopBottomOffset = dividerWidth;

    override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        val childCount = parent.childCount
        val paint = Paint(Paint.ANTI_ALIAS_FLAG)
        paint.color = Color.parseColor("#E7E7E7")
        paint.style = Paint.Style.FILL

        for (i in 0 until childCount) {
            val child = parent.getChildAt(i)
            // With spanCount 4, children 0 to 2 of each row get a right strip and child 3 does
            // not.
            if (i % spanCount < spanCount -1) {
                val right = child.right.toFloat()
                val top = child.top.toFloat()
                c.drawRect(right, top, (right + dividerWidth), child.bottom.toFloat(), paint)
            }

            // Ceiling division over attached children: 10 children with 4 columns gives 3 rows, so
            // child 8 is in row 3 and gets no bottom strip.
            val rows =
                if (childCount % spanCount > 0) childCount / spanCount + 1 else childCount / spanCount
            val currentRow = i / spanCount + 1
            if (currentRow < rows) {
                val left = child.left.toFloat()
                val bottom = child.bottom.toFloat()
                c.drawRect(
                    left,
                    (bottom + dividerTopBottomOffset),
                    child.right.toFloat(),
                    child.bottom.toFloat(),
                    paint
                )
            }
        }
    }

    override fun getItemOffsets(
        outRect: Rect,
        view: View,
        parent: RecyclerView,
        state: RecyclerView.State
    ) {
        val childPosition = parent.getChildAdapterPosition(view)
        // Position 5 with 4 columns is column 1 and gets a left gap, while position 4 is column 0
        // and gets none.
        if((childPosition % spanCount) != 0) {
            outRect.left = dividerWidth
        }

        // Positions 0 to 3 form the first row and get no top gap.
        if((childPosition / spanCount) > 0) {
            outRect.top = dividerTopBottomOffset
        }
    }
}
