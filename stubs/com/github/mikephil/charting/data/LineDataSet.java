/*
 * Stand-in for MPAndroidChart 3.0.x (com.github.mikephil.charting), which no registry here
 * serves: a series drawn as a line with a circle on each point.
 */
package com.github.mikephil.charting.data;

import android.graphics.Color;

import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.List;

public class LineDataSet extends DataSet<Entry> implements ILineDataSet {
    /**
     * Only two modes here, while the library's Mode enum also has STEPPED and HORIZONTAL_BEZIER.
     */
    public enum Mode {
        LINEAR, CUBIC_BEZIER
    }

    private Mode mode = Mode.LINEAR;
    private float lineWidth = 1f;
    private float circleRadius = 4f;
    private int circleColor = Color.rgb(140, 234, 255);
    private boolean drawCircleHole = true;
    private int highLightColor = Color.rgb(255, 187, 115);
    private int fillColor = Color.rgb(140, 234, 255);

    public LineDataSet(List<Entry> entries, String label) {
        super(entries, label);
    }

    public Mode getMode() {
        return mode;
    }

    public void setMode(Mode mode) {
        this.mode = mode;
    }

    @Override
    public float getLineWidth() {
        return lineWidth;
    }

    /**
     * Kept as given here, while the library clamps the width to 0.2–10 and converts it from dp to
     * pixels.
     */
    public void setLineWidth(float width) {
        lineWidth = width;
    }

    @Override
    public float getCircleRadius() {
        return circleRadius;
    }

    public void setCircleRadius(float radius) {
        circleRadius = radius;
    }

    @Override
    public int getCircleColor() {
        return circleColor;
    }

    public void setCircleColor(int color) {
        circleColor = color;
    }

    @Override
    public boolean isDrawCircleHoleEnabled() {
        return drawCircleHole;
    }

    public void setDrawCircleHole(boolean enabled) {
        drawCircleHole = enabled;
    }

    public int getHighLightColor() {
        return highLightColor;
    }

    public void setHighLightColor(int color) {
        highLightColor = color;
    }

    public int getFillColor() {
        return fillColor;
    }

    public void setFillColor(int color) {
        fillColor = color;
    }
}
