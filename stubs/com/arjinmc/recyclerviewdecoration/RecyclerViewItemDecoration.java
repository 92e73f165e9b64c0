// Stand-in for RecyclerViewItemDecoration (com.arjinmc:recyclerviewdecoration 2.x), written from the
// app's calls: divider lines of one colour and thickness between the items of a vertical list, each
// inset by paddingStart / paddingEnd, and under the last item too when lastLineVisible is set.
package com.arjinmc.recyclerviewdecoration;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Handles only solid horizontal lines under the items of a vertical list, and the Builder ignores
 * its Context; the library's decoration also supports horizontal and grid layouts and dashed or
 * drawable dividers.
 */
public class RecyclerViewItemDecoration extends RecyclerView.ItemDecoration {
    private final Paint paint = new Paint();
    private final int thickness;
    private final int paddingStart;
    private final int paddingEnd;
    private final boolean lastLineVisible;

    private RecyclerViewItemDecoration(Builder builder) {
        paint.setColor(builder.color);
        paint.setStyle(Paint.Style.FILL);
        thickness = builder.thickness;
        paddingStart = builder.paddingStart;
        paddingEnd = builder.paddingEnd;
        lastLineVisible = builder.lastLineVisible;
    }

    private boolean hasLine(View view, RecyclerView parent) {
        int position = parent.getChildAdapterPosition(view);
        RecyclerView.Adapter<?> adapter = parent.getAdapter();
        if (position == RecyclerView.NO_POSITION || adapter == null) return false;
        return lastLineVisible || position < adapter.getItemCount() - 1;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        outRect.set(0, 0, 0, hasLine(view, parent) ? thickness : 0);
    }

    @Override
    public void onDraw(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        boolean rtl = parent.getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
        int left = parent.getPaddingLeft() + (rtl ? paddingEnd : paddingStart);
        int right = parent.getWidth() - parent.getPaddingRight() - (rtl ? paddingStart : paddingEnd);
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (!hasLine(child, parent)) continue;
            RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) child.getLayoutParams();
            int top = child.getBottom() + lp.bottomMargin + Math.round(child.getTranslationY());
            c.drawRect(left, top, right, top + thickness, paint);
        }
    }

    public static class Builder {
        private int color = Color.LTGRAY;
        private int thickness = 1;
        private int paddingStart;
        private int paddingEnd;
        private boolean lastLineVisible;

        public Builder(Context context) {
        }

        /** The line colour, as Color.parseColor reads it ("#F0F0F0"). */
        public Builder color(String color) {
            this.color = Color.parseColor(color);
            return this;
        }

        /** The line thickness in pixels. */
        public Builder thickness(int thickness) {
            this.thickness = thickness;
            return this;
        }

        public Builder paddingStart(int padding) {
            paddingStart = padding;
            return this;
        }

        public Builder paddingEnd(int padding) {
            paddingEnd = padding;
            return this;
        }

        public Builder lastLineVisible(boolean visible) {
            lastLineVisible = visible;
            return this;
        }

        public RecyclerViewItemDecoration create() {
            return new RecyclerViewItemDecoration(this);
        }
    }
}
