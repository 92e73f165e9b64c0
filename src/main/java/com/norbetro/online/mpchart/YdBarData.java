/*
 * Bar chart data that also carries a jump flag and a start point, read back through the IChartJump
 * getters. Callers set the public fields directly after construction.
 */
package com.norbetro.online.mpchart;

import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

import java.util.List;

public class YdBarData extends BarData implements IChartJump {

    public float xStart;
    public float yStart;
    /**
     * Defaults to false, so getJumpAble reports no jump until a caller sets it.
     */
    public boolean jumpAble = false;

    public YdBarData() {
        super();
    }

    public YdBarData(List<IBarDataSet> dataSets) {
        super(dataSets);
    }

    public YdBarData(IBarDataSet... dataSets) {
        super(dataSets);
    }

    @Override
    public boolean getJumpAble() {
        return jumpAble;
    }

    @Override
    public float getJumpX() {
        return xStart;
    }

    @Override
    public float getJumpy() {
        return yStart;
    }


}
