/*
 * Stand-in for MPAndroidChart 3.0.x (com.github.mikephil.charting), which no registry here
 * serves: what a chart reads from a data set.
 */
package com.github.mikephil.charting.interfaces.datasets;

import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.IValueFormatter;

import java.util.List;

public interface IDataSet<T extends Entry> {
    String getLabel();

    List<T> getEntries();

    int getEntryCount();

    T getEntryForIndex(int index);

    float getXMin();

    float getXMax();

    float getYMin();

    float getYMax();

    List<Integer> getColors();

    int getColor();

    /** The color for position index, repeating the colors when there are fewer. */
    int getColor(int index);

    YAxis.AxisDependency getAxisDependency();

    boolean isDrawValuesEnabled();

    float getValueTextSize();

    void setValueTextSize(float size);

    int getValueTextColor();

    IValueFormatter getValueFormatter();

    void setValueFormatter(IValueFormatter formatter);

    /** Recomputes the ranges after entries changed. */
    void calcMinMax();
}
