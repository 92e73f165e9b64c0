/*
 * Stand-in for MPAndroidChart 3.0.x (com.github.mikephil.charting), which no registry here
 * serves: one bubble: x, y and its size.
 */
package com.github.mikephil.charting.data;

public class BubbleEntry extends Entry {
    private final float size;

    public BubbleEntry(float x, float y, float size) {
        super(x, y);
        this.size = size;
    }
}
