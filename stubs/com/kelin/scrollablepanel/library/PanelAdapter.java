// Stand-in for PanelAdapter of ScrollablePanel (com.kelin.scrollablepanel:library 1.2.0), written from
// the app's adapters: the cells of a table, row 0 being the header row and column 0 the first column.
package com.kelin.scrollablepanel.library;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

public abstract class PanelAdapter {

    public abstract int getRowCount();

    public abstract int getColumnCount();

    /** The kind of view the cell at (row, column) needs; cells of one kind share their holders. */
    public int getItemViewType(int row, int column) {
        return 0;
    }

    public abstract RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType);

    public abstract void onBindViewHolder(RecyclerView.ViewHolder holder, int row, int column);
}
