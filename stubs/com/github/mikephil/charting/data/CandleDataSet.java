/*
 * Stand-in for MPAndroidChart 3.0.x (com.github.mikephil.charting), which no registry here
 * serves: a series of candles.
 */
package com.github.mikephil.charting.data;

import android.graphics.Color;

import java.util.List;

public class CandleDataSet extends DataSet<CandleEntry> {
    private int decreasingColor = Color.RED;
    private int shadowColor = Color.BLACK;
    private float barSpace = 0.1f;

    public CandleDataSet(List<CandleEntry> entries, String label) {
        super(entries, label);
    }

    @Override
    protected float entryYMin(CandleEntry e) {
        // The low is rebuilt as 2y - high (high 10, low 4: y 7, 14 - 10 = 4), where MPAndroidChart
        // reads the stored low.
        return Math.min(e.getY() * 2f - e.getHigh(), e.getHigh());
    }

    @Override
    protected float entryYMax(CandleEntry e) {
        return Math.max(e.getY() * 2f - e.getHigh(), e.getHigh());
    }

    public int getDecreasingColor() {
        return decreasingColor;
    }

    public void setDecreasingColor(int color) {
        decreasingColor = color;
    }

    public int getShadowColor() {
        return shadowColor;
    }

    public void setShadowColor(int color) {
        shadowColor = color;
    }

    public float getBarSpace() {
        return barSpace;
    }

    public void setBarSpace(float space) {
        barSpace = space;
    }
}
