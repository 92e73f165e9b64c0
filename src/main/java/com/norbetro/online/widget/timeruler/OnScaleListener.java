package com.norbetro.online.widget.timeruler;

/**
 * onPercent and onAns report fractions of 144 ticks, which can exceed 1.
 */
public interface OnScaleListener {

    //尺子停止滚动，返回当前选择的时间位置
    void onAns(float ans,int posi);

    /**
     * 尺子滚动过程中返回一个百分比
     * @param ans  尺子滚动位置占总长的百分比（0~1）
     */
    void onPercent(float ans);

    /**
     * 尺子滚动时刻度发生改变
     * @param scale  返回当前刻度数
     */
    void onScaleChanged(int scale);
}
