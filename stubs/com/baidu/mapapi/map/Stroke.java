// Stand-in for the Baidu Map SDK (com.baidu.mapapi, not served here): the outline of an overlay.
package com.baidu.mapapi.map;

public class Stroke {
    public final int strokeWidth;
    public final int color;

    public Stroke(int strokeWidth, int color) {
        this.strokeWidth = strokeWidth;
        this.color = color;
    }
}
