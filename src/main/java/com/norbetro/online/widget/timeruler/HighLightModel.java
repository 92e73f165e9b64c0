/*
 * Holds one highlighted span of the ruler as start and end fractions of its length, plus the color
 * to fill it with.
 */
package com.norbetro.online.widget.timeruler;

public class HighLightModel {
    // 以下为百分比，即某刻度开始位置占全个刻度长度的百分比
    // 刻度高亮显示的开始位置（0~1）
    public float beginPercent;
    // 刻度高亮显示的结束位置（0~1）
    public float endPerent;
    // 刻度高亮显示区域的颜色
    public int highLightColor;
}
