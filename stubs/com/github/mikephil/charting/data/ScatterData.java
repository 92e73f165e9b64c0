/*
 * Stand-in for MPAndroidChart 3.0.x (com.github.mikephil.charting), which no registry here
 * serves: the scatter series of a chart.
 */
package com.github.mikephil.charting.data;

public class ScatterData extends ChartData<ScatterDataSet> {
    public ScatterData() {
        super();
    }
}
