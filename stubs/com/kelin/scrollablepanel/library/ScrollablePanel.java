// Stand-in for ScrollablePanel (com.kelin.scrollablepanel:library 1.2.0), written from the app's
// calls: a two-way scrolling table whose cells come from a PanelAdapter. Row 0 stays on top while
// the other rows scroll up and down (a RecyclerView of rows); the whole table scrolls sideways.
package com.kelin.scrollablepanel.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public class ScrollablePanel extends FrameLayout {
    private final CellRow headerRow;
    private final RowAdapter rowAdapter = new RowAdapter();
    private PanelAdapter panelAdapter;

    public ScrollablePanel(Context context) {
        this(context, null);
    }

    public ScrollablePanel(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ScrollablePanel(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LinearLayout table = new LinearLayout(context);
        table.setOrientation(LinearLayout.VERTICAL);
        headerRow = new CellRow(context);
        table.addView(headerRow, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        RecyclerView rows = new RecyclerView(context);
        rows.setLayoutManager(new LinearLayoutManager(context));
        rows.setAdapter(rowAdapter);
        table.addView(rows, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, 0, 1f));
        HorizontalScrollView sideways = new HorizontalScrollView(context);
        sideways.addView(table, new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        addView(sideways, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setPanelAdapter(PanelAdapter panelAdapter) {
        this.panelAdapter = panelAdapter;
        notifyDataSetChanged();
    }

    /** Builds the table again from the adapter. */
    public void notifyDataSetChanged() {
        if (panelAdapter != null && panelAdapter.getRowCount() > 0) {
            bindRow(headerRow, 0);
        } else {
            headerRow.clear();
        }
        rowAdapter.notifyDataSetChanged();
    }

    /** Fills a row with the cells of the given table row, reusing its holders where the kind fits. */
    private void bindRow(CellRow cellRow, int row) {
        int columns = panelAdapter.getColumnCount();
        for (int column = 0; column < columns; column++) {
            int type = panelAdapter.getItemViewType(row, column);
            RecyclerView.ViewHolder holder = column < cellRow.holders.size() ? cellRow.holders.get(column) : null;
            if (holder == null || cellRow.types.get(column) != type) {
                holder = panelAdapter.onCreateViewHolder(cellRow, type);
                if (column < cellRow.holders.size()) {
                    cellRow.removeViewAt(column);
                    cellRow.holders.set(column, holder);
                    cellRow.types.set(column, type);
                } else {
                    cellRow.holders.add(holder);
                    cellRow.types.add(type);
                }
                cellRow.addView(holder.itemView, column);
            }
            panelAdapter.onBindViewHolder(holder, row, column);
        }
        while (cellRow.holders.size() > columns) {
            int last = cellRow.holders.size() - 1;
            cellRow.removeViewAt(last);
            cellRow.holders.remove(last);
            cellRow.types.remove(last);
        }
    }

    /** The rows below the header: position p shows table row p + 1. */
    private final class RowAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        @Override
        public int getItemCount() {
            return panelAdapter == null ? 0 : Math.max(0, panelAdapter.getRowCount() - 1);
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            CellRow cellRow = new CellRow(parent.getContext());
            cellRow.setLayoutParams(new RecyclerView.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
            return new RecyclerView.ViewHolder(cellRow) {
            };
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            bindRow((CellRow) holder.itemView, position + 1);
        }
    }

    /**
     * One table row: its cells side by side, each as wide and high as its layout params ask (the
     * adapters give their cells RecyclerView or plain margin layout params); a cell that asks for
     * match_parent height gets the height of the row's tallest cell.
     */
    private static final class CellRow extends ViewGroup {
        final List<RecyclerView.ViewHolder> holders = new ArrayList<>();
        final List<Integer> types = new ArrayList<>();

        CellRow(Context context) {
            super(context);
        }

        void clear() {
            removeAllViews();
            holders.clear();
            types.clear();
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int unspecified = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            int width = 0;
            int height = 0;
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                if (child.getVisibility() == GONE) continue;
                measureChildWithMargins(child, unspecified, 0, heightMeasureSpec, 0);
                MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
                width += child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
                height = Math.max(height, child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin);
            }
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
                if (child.getVisibility() != GONE && lp.height == LayoutParams.MATCH_PARENT) {
                    child.measure(MeasureSpec.makeMeasureSpec(child.getMeasuredWidth(), MeasureSpec.EXACTLY),
                            MeasureSpec.makeMeasureSpec(Math.max(0, height - lp.topMargin - lp.bottomMargin), MeasureSpec.EXACTLY));
                }
            }
            setMeasuredDimension(resolveSize(width + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                    resolveSize(height + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
        }

        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            int x = getPaddingLeft();
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                if (child.getVisibility() == GONE) continue;
                MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
                x += lp.leftMargin;
                int top = getPaddingTop() + lp.topMargin;
                child.layout(x, top, x + child.getMeasuredWidth(), top + child.getMeasuredHeight());
                x += child.getMeasuredWidth() + lp.rightMargin;
            }
        }

        @Override
        protected boolean checkLayoutParams(LayoutParams p) {
            return p instanceof MarginLayoutParams;
        }

        @Override
        protected LayoutParams generateDefaultLayoutParams() {
            return new MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        }

        @Override
        public LayoutParams generateLayoutParams(AttributeSet attrs) {
            return new MarginLayoutParams(getContext(), attrs);
        }

        @Override
        protected LayoutParams generateLayoutParams(LayoutParams p) {
            return p instanceof MarginLayoutParams ? new MarginLayoutParams((MarginLayoutParams) p) : new MarginLayoutParams(p);
        }
    }
}
