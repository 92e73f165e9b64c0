/*
 * Stand-in for MPAndroidChart 3.0.x (com.github.mikephil.charting), which no registry here
 * serves: the bar series of a chart, their bar width and grouping.
 */
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

import java.util.List;

public class BarData extends ChartData<IBarDataSet> {
    /** In x units. */
    private float barWidth = 0.85f;

    public BarData() {
        super();
    }

    public BarData(List<IBarDataSet> dataSets) {
        super(dataSets);
    }

    public BarData(IBarDataSet... dataSets) {
        super(dataSets);
    }

    public float getBarWidth() {
        return barWidth;
    }

    public void setBarWidth(float width) {
        barWidth = width;
    }

    /**
     * Puts the i-th bars of all sets side by side in group i: a group is n * (barWidth + barSpace)
     * + groupSpace wide and group i starts at fromX + i * that width; within it the bars follow
     * in set order, each centred in its barWidth + barSpace slot after half the group space. The
     * entries' x values change.
     */
    public void groupBars(float fromX, float groupSpace, float barSpace) {
        int sets = mDataSets.size();
        if (sets == 0) {
            return;
        }
        float slot = barWidth + barSpace;
        float groupWidth = sets * slot + groupSpace;
        for (int j = 0; j < sets; j++) {
            IBarDataSet set = mDataSets.get(j);
            for (int i = 0; i < set.getEntryCount(); i++) {
                float x = fromX + i * groupWidth + groupSpace / 2f + j * slot + slot / 2f;
                set.getEntryForIndex(i).setX(x);
            }
            set.calcMinMax();
        }
    }
}
