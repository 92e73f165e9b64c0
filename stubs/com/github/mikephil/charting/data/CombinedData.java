/*
 * Stand-in for MPAndroidChart 3.0.x (com.github.mikephil.charting), which no registry here
 * serves: the data of a combined chart: at most one data object of each kind, whose sets together make its sets.
 */
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.IDataSet;

public class CombinedData extends ChartData<IDataSet<? extends Entry>> {
    private LineData lineData;
    private BarData barData;
    private ScatterData scatterData;
    private CandleData candleData;
    private BubbleData bubbleData;

    public CombinedData() {
        super();
    }

    public void setData(LineData data) {
        lineData = data;
        rebuild();
    }

    public void setData(BarData data) {
        barData = data;
        rebuild();
    }

    public void setData(ScatterData data) {
        scatterData = data;
        rebuild();
    }

    public void setData(CandleData data) {
        candleData = data;
        rebuild();
    }

    public void setData(BubbleData data) {
        bubbleData = data;
        rebuild();
    }

    public LineData getLineData() {
        return lineData;
    }

    public BarData getBarData() {
        return barData;
    }

    public ScatterData getScatterData() {
        return scatterData;
    }

    public CandleData getCandleData() {
        return candleData;
    }

    public BubbleData getBubbleData() {
        return bubbleData;
    }

    /**
     * Only regathers the parts' sets; MPAndroidChart also recalculates each part's ranges and the
     * combined ranges here.
     */
    private void rebuild() {
        mDataSets.clear();
        ChartData<?>[] parts = {lineData, barData, scatterData, candleData, bubbleData};
        for (ChartData<?> part : parts) {
            if (part != null) {
                mDataSets.addAll(part.getDataSets());
            }
        }
    }
}
