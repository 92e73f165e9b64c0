/*
 * Adds a fixed gap below each RecyclerView item and paints a bar of one colour into the gaps
 * between the attached children. The constructor reads the gap height once from a dimension
 * resource; getItemOffsets reserves that space and onDraw fills it with the paint.
 */
package com.norbetro.online.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.norbetro.online.R;

public class SimpleItemDecoration extends RecyclerView.ItemDecoration {

    private Paint mPaint = new Paint();
    private int mDividerHeight;


    //init Divider
    public SimpleItemDecoration(Context context, int dividerHeightId) {
        // Without a colour id the bar is transparent, so only the spacing shows.
        mPaint.setColor(ContextCompat.getColor(context, R.color.transparent));
        mDividerHeight = context.getResources().getDimensionPixelSize(dividerHeightId);
    }

    public SimpleItemDecoration(Context context, int dividerHeightId, int colorId) {
        mPaint.setColor(ContextCompat.getColor(context, colorId));
        mDividerHeight = context.getResources().getDimensionPixelSize(dividerHeightId);
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, RecyclerView parent, @NonNull RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        // Set for every item, the last one included, so the list also ends with a gap.
        outRect.bottom = mDividerHeight;
    }

    @Override
    public void onDraw(@NonNull Canvas c, RecyclerView parent, @NonNull RecyclerView.State state) {
        final int childCount = parent.getChildCount();
        final int left = parent.getPaddingLeft();
        final int right = parent.getWidth() - parent.getPaddingRight();
        // Stops before the last attached child, so the gap under it gets no bar. Each bar runs
        // from the parent's left padding to its right padding edge, and from the child's bottom
        // down by the gap height.
        for (int i = 0; i < childCount - 1; ++i) {
            final View child = parent.getChildAt(i);
            c.drawRect(left, child.getBottom(), right, child.getBottom() + mDividerHeight, mPaint);
        }
    }
}
