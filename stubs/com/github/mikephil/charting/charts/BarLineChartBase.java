/*
 * Stand-in for MPAndroidChart 3.0.x (com.github.mikephil.charting), which no registry here
 * serves: the base of the charts with an x axis and two y axes. It draws all the data fitted in
 * the view: axis labels from the axes' formatters, grid and axis lines, bars (stacked bars in
 * segments), lines with their circles, other series as dots, and values where enabled. Zoom and
 * viewport calls (setScaleMinima, moveViewToAnimated) are kept but change nothing drawn.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.CombinedData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.ArrayList;
import java.util.List;

public abstract class BarLineChartBase<T extends ChartData<? extends IDataSet<? extends Entry>>> extends Chart<T> {
    private final XAxis mXAxis = new XAxis();
    private final YAxis mAxisLeft = new YAxis(YAxis.AxisDependency.LEFT);
    private final YAxis mAxisRight = new YAxis(YAxis.AxisDependency.RIGHT);
    private boolean mDrawGridBackground = false;
    private boolean mScaleYEnabled = true;
    private float mScaleMinX = 1f;
    private float mScaleMinY = 1f;
    private float mViewX = 0f;
    private float mViewY = 0f;

    /** The frame of the last drawing: content rect and ranges. */
    private final RectF mContent = new RectF();
    private float mXMin;
    private float mXMax;
    private final float[] mLeftRange = new float[2];
    private final float[] mRightRange = new float[2];

    public BarLineChartBase(Context context) {
        super(context);
    }

    public BarLineChartBase(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BarLineChartBase(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public XAxis getXAxis() {
        return mXAxis;
    }

    public YAxis getAxisLeft() {
        return mAxisLeft;
    }

    public YAxis getAxisRight() {
        return mAxisRight;
    }

    public void setDrawGridBackground(boolean enabled) {
        mDrawGridBackground = enabled;
    }

    public void setScaleYEnabled(boolean enabled) {
        mScaleYEnabled = enabled;
    }

    public void setScaleMinima(float scaleX, float scaleY) {
        mScaleMinX = Math.max(1f, scaleX);
        mScaleMinY = Math.max(1f, scaleY);
    }

    public void moveViewToAnimated(float xValue, float yValue, YAxis.AxisDependency axis, long duration) {
        mViewX = xValue;
        mViewY = yValue;
    }

    /** A horizontal chart runs x upwards and y to the right. */
    protected boolean isHorizontal() {
        return false;
    }

    /** Whether a touch on a stacked bar picks the whole bar rather than a segment. */
    protected boolean isHighlightFullBar() {
        return false;
    }

    private BarData barData() {
        if (mData instanceof BarData) {
            return (BarData) mData;
        }
        if (mData instanceof CombinedData) {
            return ((CombinedData) mData).getBarData();
        }
        return null;
    }

    // ---- layout ----

    private void computeRanges() {
        BarData bars = barData();
        float half = bars != null ? bars.getBarWidth() / 2f : 0f;
        mXMin = mXAxis.isAxisMinCustom() ? mXAxis.getAxisMinimum() : mData.getXMin() - half - mXAxis.getSpaceMin();
        mXMax = mXAxis.isAxisMaxCustom() ? mXAxis.getAxisMaximum() : mData.getXMax() + half + mXAxis.getSpaceMax();
        if (mXMax <= mXMin) {
            mXMax = mXMin + 1f;
        }
        yRange(mAxisLeft, mLeftRange);
        yRange(mAxisRight, mRightRange);
    }

    /** An axis without own data sets takes the range of all sets. */
    private void yRange(YAxis axis, float[] out) {
        YAxis.AxisDependency dep = axis.getAxisDependency();
        boolean own = false;
        for (IDataSet<? extends Entry> set : mData.getDataSets()) {
            own |= set.getAxisDependency() == dep && set.getEntryCount() > 0;
        }
        float dmin = mData.getYMin(own ? dep : null);
        float dmax = mData.getYMax(own ? dep : null);
        float min = axis.isAxisMinCustom() ? axis.getAxisMinimum() : (axis.isStartAtZeroEnabled() ? Math.min(0f, dmin) : dmin);
        float max = axis.isAxisMaxCustom() ? axis.getAxisMaximum() : dmax;
        if (max <= min) {
            max = min + 1f;
        }
        if (!axis.isAxisMaxCustom()) {
            max += (max - min) * axis.getSpaceTop() / 100f;
        }
        out[0] = min;
        out[1] = max;
    }

    private float[] range(YAxis.AxisDependency dep) {
        return dep == YAxis.AxisDependency.RIGHT ? mRightRange : mLeftRange;
    }

    /** Pixel of the value (x, y) on the given axis. */
    private float[] toPixel(float x, float y, YAxis.AxisDependency dep) {
        float[] r = range(dep);
        float fx = (x - mXMin) / (mXMax - mXMin);
        float fy = (y - r[0]) / (r[1] - r[0]);
        if (isHorizontal()) {
            return new float[]{mContent.left + fy * mContent.width(), mContent.bottom - fx * mContent.height()};
        }
        return new float[]{mContent.left + fx * mContent.width(), mContent.bottom - fy * mContent.height()};
    }

    private String axisLabel(AxisBase axis, float value) {
        if (axis.getValueFormatter() != null) {
            String s = axis.getValueFormatter().getFormattedValue(value, axis);
            return s == null ? "" : s;
        }
        return defaultFormat(value);
    }

    private void useAxisText(AxisBase axis) {
        mTextPaint.setTextSize(dp(axis.getTextSize()));
        mTextPaint.setColor(axis.getTextColor());
        mTextPaint.setTypeface(axis.getTypeface());
    }

    /** Values for the y labels: labelCount even steps over the range. */
    private float[] yLabelValues(YAxis axis) {
        float[] r = range(axis.getAxisDependency());
        int n = axis.getLabelCount();
        float[] v = new float[n];
        for (int i = 0; i < n; i++) {
            v[i] = r[0] + (r[1] - r[0]) * i / (n - 1);
        }
        return v;
    }

    /** x positions for labels: every step from the first multiple of the step in range. */
    private List<Float> xLabelValues(float available, float labelSpace) {
        float span = mXMax - mXMin;
        float step = Math.max(mXAxis.getGranularity(), span / mXAxis.getLabelCount());
        if (mXAxis.getGranularity() > 0f) {
            step = (float) Math.ceil(step / mXAxis.getGranularity()) * mXAxis.getGranularity();
        }
        if (step <= 0f) {
            step = 1f;
        }
        // fewer labels when they would overlap
        int fit = Math.max(1, (int) (available / labelSpace));
        if (span / step > fit) {
            step *= (float) Math.ceil(span / step / fit);
        }
        List<Float> values = new ArrayList<Float>();
        for (float x = (float) Math.ceil(mXMin / step) * step; x <= mXMax + 1e-4f; x += step) {
            values.add(x);
        }
        return values;
    }

    private float maxLabelWidth(YAxis axis) {
        if (!axis.isEnabled()) {
            return 0f;
        }
        useAxisText(axis);
        float w = 0f;
        for (float v : yLabelValues(axis)) {
            w = Math.max(w, mTextPaint.measureText(axisLabel(axis, v)));
        }
        return w + dp(6f);
    }

    // ---- drawing ----

    @Override
    protected void drawChart(Canvas canvas) {
        computeRanges();
        List<String> legendLabels = new ArrayList<String>();
        List<Integer> legendColors = new ArrayList<Integer>();
        legendEntries(legendLabels, legendColors);
        float legendHeight = drawLegend(canvas, legendLabels, legendColors);
        boolean legendTop = getLegend().getVerticalAlignment() == Legend.LegendVerticalAlignment.TOP;

        useAxisText(mXAxis);
        float xLabelHeight = mXAxis.isEnabled() ? mTextPaint.getTextSize() + dp(6f) : 0f;
        float left = getPaddingLeft() + dp(4f);
        float right = getWidth() - getPaddingRight() - dp(4f);
        float top = getPaddingTop() + dp(8f) + (legendTop ? legendHeight : 0f);
        float bottom = getHeight() - getPaddingBottom() - dp(4f) - (legendTop ? 0f : legendHeight);
        if (isHorizontal()) {
            float xLabelWidth = 0f;
            if (mXAxis.isEnabled()) {
                for (IDataSet<? extends Entry> set : mData.getDataSets()) {
                    for (int i = 0; i < set.getEntryCount(); i++) {
                        xLabelWidth = Math.max(xLabelWidth, mTextPaint.measureText(axisLabel(mXAxis, set.getEntryForIndex(i).getX())));
                    }
                }
                xLabelWidth += dp(6f);
            }
            left += xLabelWidth;
            useAxisText(mAxisLeft);
            top += mAxisLeft.isEnabled() ? mTextPaint.getTextSize() + dp(6f) : 0f;
            useAxisText(mAxisRight);
            bottom -= mAxisRight.isEnabled() ? mTextPaint.getTextSize() + dp(6f) : 0f;
        } else {
            left += maxLabelWidth(mAxisLeft);
            right -= maxLabelWidth(mAxisRight);
            bottom -= xLabelHeight;
        }
        if (right - left < dp(10f) || bottom - top < dp(10f)) {
            return;
        }
        mContent.set(left, top, right, bottom);

        if (mDrawGridBackground) {
            mPaint.setStyle(Paint.Style.FILL);
            mPaint.setColor(Color.rgb(240, 240, 240));
            canvas.drawRect(mContent, mPaint);
        }
        drawAxes(canvas);
        drawData(canvas);
    }

    private void legendEntries(List<String> labels, List<Integer> colors) {
        for (IDataSet<? extends Entry> set : mData.getDataSets()) {
            if (set instanceof IBarDataSet && ((IBarDataSet) set).getStackLabels().length > 0) {
                String[] stack = ((IBarDataSet) set).getStackLabels();
                for (int k = 0; k < stack.length; k++) {
                    if (stack[k] != null && !stack[k].isEmpty()) {
                        labels.add(stack[k]);
                        colors.add(set.getColor(k));
                    }
                }
            } else if (set.getLabel() != null && !set.getLabel().isEmpty()) {
                labels.add(set.getLabel());
                colors.add(set.getColor());
            }
        }
    }

    private void drawAxes(Canvas canvas) {
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(dp(1f));
        boolean horizontal = isHorizontal();

        // x labels and grid
        if (mXAxis.isEnabled()) {
            useAxisText(mXAxis);
            float labelSpace = horizontal ? mTextPaint.getTextSize() * 1.5f
                    : Math.max(mTextPaint.measureText(axisLabel(mXAxis, mXMax)), mTextPaint.measureText(axisLabel(mXAxis, mXMin))) + dp(8f);
            for (float x : xLabelValues(horizontal ? mContent.height() : mContent.width(), labelSpace)) {
                float[] p = toPixel(x, range(YAxis.AxisDependency.LEFT)[0], YAxis.AxisDependency.LEFT);
                String label = axisLabel(mXAxis, x);
                if (horizontal) {
                    mTextPaint.setTextAlign(Paint.Align.RIGHT);
                    canvas.drawText(label, mContent.left - dp(3f), p[1] + mTextPaint.getTextSize() / 3f, mTextPaint);
                } else {
                    mTextPaint.setTextAlign(Paint.Align.CENTER);
                    canvas.drawText(label, p[0], mContent.bottom + mTextPaint.getTextSize() + dp(3f), mTextPaint);
                }
                if (mXAxis.isDrawGridLinesEnabled()) {
                    mPaint.setColor(mXAxis.getGridColor());
                    if (horizontal) {
                        canvas.drawLine(mContent.left, p[1], mContent.right, p[1], mPaint);
                    } else {
                        canvas.drawLine(p[0], mContent.top, p[0], mContent.bottom, mPaint);
                    }
                }
            }
            mTextPaint.setTextAlign(Paint.Align.LEFT);
        }
        if (mXAxis.isDrawAxisLineEnabled()) {
            mPaint.setColor(mXAxis.getAxisLineColor());
            if (horizontal) {
                canvas.drawLine(mContent.left, mContent.top, mContent.left, mContent.bottom, mPaint);
            } else {
                canvas.drawLine(mContent.left, mContent.bottom, mContent.right, mContent.bottom, mPaint);
            }
        }

        // y labels, grid, axis and zero lines
        for (YAxis axis : new YAxis[]{mAxisLeft, mAxisRight}) {
            if (!axis.isEnabled()) {
                continue;
            }
            boolean isLeft = axis == mAxisLeft;
            useAxisText(axis);
            for (float v : yLabelValues(axis)) {
                float[] p = toPixel(mXMin, v, axis.getAxisDependency());
                String label = axisLabel(axis, v);
                if (horizontal) {
                    mTextPaint.setTextAlign(Paint.Align.CENTER);
                    float y = isLeft ? mContent.top - dp(3f) : mContent.bottom + mTextPaint.getTextSize() + dp(3f);
                    canvas.drawText(label, p[0], y, mTextPaint);
                } else {
                    mTextPaint.setTextAlign(isLeft ? Paint.Align.RIGHT : Paint.Align.LEFT);
                    float x = isLeft ? mContent.left - dp(3f) : mContent.right + dp(3f);
                    canvas.drawText(label, x, p[1] + mTextPaint.getTextSize() / 3f, mTextPaint);
                }
                if (axis.isDrawGridLinesEnabled()) {
                    mPaint.setColor(axis.getGridColor());
                    if (horizontal) {
                        canvas.drawLine(p[0], mContent.top, p[0], mContent.bottom, mPaint);
                    } else {
                        canvas.drawLine(mContent.left, p[1], mContent.right, p[1], mPaint);
                    }
                }
            }
            mTextPaint.setTextAlign(Paint.Align.LEFT);
            if (axis.isDrawAxisLineEnabled()) {
                mPaint.setColor(axis.getAxisLineColor());
                if (horizontal) {
                    float y = isLeft ? mContent.top : mContent.bottom;
                    canvas.drawLine(mContent.left, y, mContent.right, y, mPaint);
                } else {
                    float x = isLeft ? mContent.left : mContent.right;
                    canvas.drawLine(x, mContent.top, x, mContent.bottom, mPaint);
                }
            }
            float[] r = range(axis.getAxisDependency());
            if (axis.isDrawZeroLineEnabled() && r[0] < 0f && r[1] > 0f) {
                float[] p = toPixel(mXMin, 0f, axis.getAxisDependency());
                mPaint.setColor(axis.getZeroLineColor());
                if (horizontal) {
                    canvas.drawLine(p[0], mContent.top, p[0], mContent.bottom, mPaint);
                } else {
                    canvas.drawLine(mContent.left, p[1], mContent.right, p[1], mPaint);
                }
            }
        }
    }

    private void drawData(Canvas canvas) {
        List<? extends IDataSet<? extends Entry>> sets = mData.getDataSets();
        // bars first, then dots, then lines on top
        for (int j = 0; j < sets.size(); j++) {
            if (sets.get(j) instanceof IBarDataSet) {
                drawBars(canvas, (IBarDataSet) sets.get(j));
            }
        }
        for (int j = 0; j < sets.size(); j++) {
            IDataSet<? extends Entry> set = sets.get(j);
            if (!(set instanceof IBarDataSet) && !(set instanceof ILineDataSet)) {
                mPaint.setStyle(Paint.Style.FILL);
                for (int i = 0; i < set.getEntryCount(); i++) {
                    Entry e = set.getEntryForIndex(i);
                    float[] p = toPixel(e.getX(), e.getY(), set.getAxisDependency());
                    mPaint.setColor(set.getColor(i));
                    canvas.drawCircle(p[0], p[1], dp(3f), mPaint);
                }
            }
        }
        for (int j = 0; j < sets.size(); j++) {
            if (sets.get(j) instanceof ILineDataSet) {
                drawLine(canvas, (ILineDataSet) sets.get(j));
            }
        }
        for (int j = 0; j < sets.size(); j++) {
            IDataSet<? extends Entry> set = sets.get(j);
            if (!set.isDrawValuesEnabled()) {
                continue;
            }
            mTextPaint.setTextSize(dp(set.getValueTextSize()));
            mTextPaint.setColor(set.getValueTextColor());
            mTextPaint.setTypeface(null);
            mTextPaint.setTextAlign(Paint.Align.CENTER);
            for (int i = 0; i < set.getEntryCount(); i++) {
                Entry e = set.getEntryForIndex(i);
                float[] p = toPixel(e.getX(), e.getY(), set.getAxisDependency());
                String text = formatValue(set.getValueFormatter(), e.getY(), e, j);
                if (isHorizontal()) {
                    mTextPaint.setTextAlign(Paint.Align.LEFT);
                    canvas.drawText(text, p[0] + dp(3f), p[1] + mTextPaint.getTextSize() / 3f, mTextPaint);
                } else {
                    canvas.drawText(text, p[0], p[1] - dp(4f), mTextPaint);
                }
            }
            mTextPaint.setTextAlign(Paint.Align.LEFT);
        }
    }

    /** The rectangle of one bar, or of one segment of a stacked bar, between y values from and to. */
    private RectF barRect(float x, float from, float to, YAxis.AxisDependency dep) {
        float half = barData() != null ? barData().getBarWidth() / 2f : 0.425f;
        float[] a = toPixel(x - half, from, dep);
        float[] b = toPixel(x + half, to, dep);
        return new RectF(Math.min(a[0], b[0]), Math.min(a[1], b[1]), Math.max(a[0], b[0]), Math.max(a[1], b[1]));
    }

    private void drawBars(Canvas canvas, IBarDataSet set) {
        mPaint.setStyle(Paint.Style.FILL);
        float base = Math.max(range(set.getAxisDependency())[0], 0f);
        for (int i = 0; i < set.getEntryCount(); i++) {
            BarEntry e = set.getEntryForIndex(i);
            float[] vals = e.getYVals();
            if (vals == null) {
                mPaint.setColor(set.getColor(i));
                canvas.drawRect(barRect(e.getX(), base, e.getY(), set.getAxisDependency()), mPaint);
                continue;
            }
            float from = base;
            for (int k = 0; k < vals.length; k++) {
                mPaint.setColor(set.getColor(k));
                canvas.drawRect(barRect(e.getX(), from, from + vals[k], set.getAxisDependency()), mPaint);
                from += vals[k];
            }
        }
    }

    private void drawLine(Canvas canvas, ILineDataSet set) {
        if (set.getEntryCount() == 0) {
            return;
        }
        Path path = new Path();
        for (int i = 0; i < set.getEntryCount(); i++) {
            Entry e = set.getEntryForIndex(i);
            float[] p = toPixel(e.getX(), e.getY(), set.getAxisDependency());
            if (i == 0) {
                path.moveTo(p[0], p[1]);
            } else {
                path.lineTo(p[0], p[1]);
            }
        }
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(dp(set.getLineWidth()));
        mPaint.setColor(set.getColor());
        canvas.drawPath(path, mPaint);
        mPaint.setStrokeWidth(dp(1f));
        mPaint.setStyle(Paint.Style.FILL);
        for (int i = 0; i < set.getEntryCount(); i++) {
            Entry e = set.getEntryForIndex(i);
            float[] p = toPixel(e.getX(), e.getY(), set.getAxisDependency());
            mPaint.setColor(set.getCircleColor());
            canvas.drawCircle(p[0], p[1], dp(set.getCircleRadius()), mPaint);
            if (set.isDrawCircleHoleEnabled()) {
                mPaint.setColor(Color.WHITE);
                canvas.drawCircle(p[0], p[1], dp(set.getCircleRadius()) / 2f, mPaint);
            }
        }
    }

    // ---- touch ----

    /**
     * The entry whose point is nearest along the x direction, then nearest across; in a stacked
     * bar the segment under the touch, unless the whole bar is to be highlighted.
     */
    @Override
    protected Object[] pickEntry(float tx, float ty) {
        if (mContent.isEmpty() || mData == null) {
            return null;
        }
        boolean horizontal = isHorizontal();
        Object[] best = null;
        float bestAlong = Float.MAX_VALUE;
        float bestAcross = Float.MAX_VALUE;
        List<? extends IDataSet<? extends Entry>> sets = mData.getDataSets();
        for (int j = 0; j < sets.size(); j++) {
            IDataSet<? extends Entry> set = sets.get(j);
            for (int i = 0; i < set.getEntryCount(); i++) {
                Entry e = set.getEntryForIndex(i);
                float[] p = toPixel(e.getX(), e.getY(), set.getAxisDependency());
                float along = horizontal ? Math.abs(p[1] - ty) : Math.abs(p[0] - tx);
                float across = horizontal ? Math.abs(p[0] - tx) : Math.abs(p[1] - ty);
                if (along < bestAlong - 0.5f || (Math.abs(along - bestAlong) <= 0.5f && across < bestAcross)) {
                    bestAlong = along;
                    bestAcross = across;
                    int stackIndex = -1;
                    if (e instanceof BarEntry && ((BarEntry) e).getYVals() != null && !isHighlightFullBar()) {
                        stackIndex = stackAt((BarEntry) e, set.getAxisDependency(), tx, ty);
                    }
                    best = new Object[]{new Highlight(e.getX(), e.getY(), j, stackIndex), e, p};
                }
            }
        }
        return best;
    }

    private int stackAt(BarEntry e, YAxis.AxisDependency dep, float tx, float ty) {
        float[] vals = e.getYVals();
        float from = Math.max(range(dep)[0], 0f);
        for (int k = 0; k < vals.length; k++) {
            RectF r = barRect(e.getX(), from, from + vals[k], dep);
            if (isHorizontal() ? (tx >= r.left && tx <= r.right) : (ty >= r.top && ty <= r.bottom)) {
                return k;
            }
            from += vals[k];
        }
        return vals.length - 1;
    }
}
