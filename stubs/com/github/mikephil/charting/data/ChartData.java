/*
 * Stand-in for MPAndroidChart 3.0.x (com.github.mikephil.charting), which no registry here
 * serves: the data sets of one chart and their joint ranges.
 */
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.formatter.IValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public abstract class ChartData<T extends IDataSet<? extends Entry>> {
    protected List<T> mDataSets;

    public ChartData() {
        mDataSets = new ArrayList<T>();
    }

    public ChartData(List<T> dataSets) {
        mDataSets = dataSets == null ? new ArrayList<T>() : dataSets;
    }

    @SafeVarargs
    public ChartData(T... dataSets) {
        mDataSets = new ArrayList<T>(Arrays.asList(dataSets));
    }

    public List<T> getDataSets() {
        return mDataSets;
    }

    public int getDataSetCount() {
        return mDataSets.size();
    }

    public T getDataSetByIndex(int index) {
        return mDataSets.get(index);
    }

    public void addDataSet(T dataSet) {
        if (dataSet != null) {
            mDataSets.add(dataSet);
        }
    }

    public int getEntryCount() {
        int count = 0;
        for (T set : mDataSets) {
            count += set.getEntryCount();
        }
        return count;
    }

    /** Ranges over the sets that hold entries; 0 when there are none. */
    public float getXMin() {
        // Worked out on each call from the sets' cached ranges; MPAndroidChart caches the
        // chart-wide ranges until notifyDataChanged.
        float v = Float.MAX_VALUE;
        for (T set : mDataSets) {
            if (set.getEntryCount() > 0) {
                v = Math.min(v, set.getXMin());
            }
        }
        return v == Float.MAX_VALUE ? 0f : v;
    }

    public float getXMax() {
        float v = -Float.MAX_VALUE;
        for (T set : mDataSets) {
            if (set.getEntryCount() > 0) {
                v = Math.max(v, set.getXMax());
            }
        }
        return v == -Float.MAX_VALUE ? 0f : v;
    }

    public float getYMin() {
        return getYMin(null);
    }

    public float getYMax() {
        return getYMax(null);
    }

    /** Over the sets drawn against that axis; a null axis takes all sets. */
    public float getYMin(YAxis.AxisDependency axis) {
        // With no set on that axis this gives 0, while MPAndroidChart falls back to the other
        // axis's range.
        float v = Float.MAX_VALUE;
        for (T set : mDataSets) {
            if (set.getEntryCount() > 0 && (axis == null || set.getAxisDependency() == axis)) {
                v = Math.min(v, set.getYMin());
            }
        }
        return v == Float.MAX_VALUE ? 0f : v;
    }

    public float getYMax(YAxis.AxisDependency axis) {
        float v = -Float.MAX_VALUE;
        for (T set : mDataSets) {
            if (set.getEntryCount() > 0 && (axis == null || set.getAxisDependency() == axis)) {
                v = Math.max(v, set.getYMax());
            }
        }
        return v == -Float.MAX_VALUE ? 0f : v;
    }

    public void setValueFormatter(IValueFormatter formatter) {
        // Passes null on to each set, where MPAndroidChart ignores a null formatter.
        for (T set : mDataSets) {
            set.setValueFormatter(formatter);
        }
    }

    public void setValueTextSize(float size) {
        for (T set : mDataSets) {
            set.setValueTextSize(size);
        }
    }
}
