/*
 * Stand-in for MPAndroidChart 3.0.x (com.github.mikephil.charting), which no registry here
 * serves: a pie chart drawn plainly: one slice per entry of the (first) data set in its colour,
 * a gap between slices, the hole and the transparent ring, entry labels and values (as
 * percentages when asked), and the legend of the slice labels. A tap highlights the slice under
 * it.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.highlight.Highlight;

import java.util.ArrayList;
import java.util.List;

/**
 * Draws the first data set as a pie that starts at the top and runs clockwise, each slice's sweep
 * being its share of the sum of absolute values, then the hole, its translucent ring, and labels
 * and values half-way across the ring. The legend's height is taken off the top or bottom before
 * the pie is sized. drawChart stores the pie's bounds in mCircle, and pickEntry measures touches
 * against them, so picking needs a prior draw.
 */
public class PieChart extends Chart<PieData> {
    private float mHoleRadius = 50f;
    private float mTransparentCircleRadius = 55f;
    private int mEntryLabelColor = Color.WHITE;
    private boolean mUsePercentValues = false;
    private final RectF mCircle = new RectF();

    public PieChart(Context context) {
        super(context);
    }

    public PieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PieChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /** In percent of the pie's radius. */
    public void setHoleRadius(float percent) {
        mHoleRadius = percent;
    }

    public void setTransparentCircleRadius(float percent) {
        mTransparentCircleRadius = percent;
    }

    public void setEntryLabelColor(int color) {
        mEntryLabelColor = color;
    }

    public boolean isUsePercentValues() {
        return mUsePercentValues;
    }

    public void setUsePercentValues(boolean enabled) {
        mUsePercentValues = enabled;
    }

    private PieDataSet dataSet() {
        return mData.getDataSetCount() > 0 ? mData.getDataSetByIndex(0) : null;
    }

    private float total(PieDataSet set) {
        float sum = 0f;
        for (int i = 0; i < set.getEntryCount(); i++) {
            sum += Math.abs(set.getEntryForIndex(i).getValue());
        }
        return sum;
    }

    @Override
    protected void drawChart(Canvas canvas) {
        PieDataSet set = dataSet();
        if (set == null) {
            return;
        }
        List<String> labels = new ArrayList<String>();
        List<Integer> colors = new ArrayList<Integer>();
        for (int i = 0; i < set.getEntryCount(); i++) {
            String label = set.getEntryForIndex(i).getLabel();
            if (label != null && !label.isEmpty()) {
                labels.add(label);
                colors.add(set.getColor(i));
            }
        }
        float legendHeight = drawLegend(canvas, labels, colors);
        boolean legendTop = getLegend().getVerticalAlignment() == Legend.LegendVerticalAlignment.TOP;
        float top = getPaddingTop() + (legendTop ? legendHeight : 0f);
        float bottom = getHeight() - getPaddingBottom() - (legendTop ? 0f : legendHeight);
        float left = getPaddingLeft();
        float right = getWidth() - getPaddingRight();
        float radius = Math.min(right - left, bottom - top) / 2f - dp(4f);
        if (radius <= 0f) {
            return;
        }
        float cx = (left + right) / 2f;
        float cy = (top + bottom) / 2f;
        mCircle.set(cx - radius, cy - radius, cx + radius, cy + radius);

        float total = total(set);
        if (total <= 0f) {
            return;
        }
        // the gap is taken off both sides of each slice, as an angle at the rim
        float gapAngle = set.getEntryCount() > 1 ? (float) Math.toDegrees(dp(set.getSliceSpace()) / radius) : 0f;
        float angle = 270f;
        mPaint.setStyle(Paint.Style.FILL);
        for (int i = 0; i < set.getEntryCount(); i++) {
            float sweep = Math.abs(set.getEntryForIndex(i).getValue()) / total * 360f;
            mPaint.setColor(set.getColor(i));
            canvas.drawArc(mCircle, angle + gapAngle / 2f, Math.max(0f, sweep - gapAngle), true, mPaint);
            angle += sweep;
        }
        mPaint.setColor(Color.WHITE);
        if (mTransparentCircleRadius > mHoleRadius) {
            mPaint.setAlpha(100);
            canvas.drawCircle(cx, cy, radius * mTransparentCircleRadius / 100f, mPaint);
            mPaint.setAlpha(255);
        }
        if (mHoleRadius > 0f) {
            canvas.drawCircle(cx, cy, radius * mHoleRadius / 100f, mPaint);
        }

        // labels and values half-way across the ring
        float textRadius = radius * (1f + mHoleRadius / 100f) / 2f;
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        angle = 270f;
        for (int i = 0; i < set.getEntryCount(); i++) {
            PieEntry e = set.getEntryForIndex(i);
            float sweep = Math.abs(e.getValue()) / total * 360f;
            double mid = Math.toRadians(angle + sweep / 2f);
            float x = cx + (float) Math.cos(mid) * textRadius;
            float y = cy + (float) Math.sin(mid) * textRadius;
            if (Color.alpha(mEntryLabelColor) > 0 && e.getLabel() != null) {
                mTextPaint.setColor(mEntryLabelColor);
                mTextPaint.setTextSize(dp(10f));
                canvas.drawText(e.getLabel(), x, y, mTextPaint);
                y += mTextPaint.getTextSize();
            }
            if (set.isDrawValuesEnabled()) {
                float value = mUsePercentValues ? Math.abs(e.getValue()) / total * 100f : e.getValue();
                mTextPaint.setColor(set.getValueTextColor());
                mTextPaint.setTextSize(dp(set.getValueTextSize()));
                canvas.drawText(formatValue(set.getValueFormatter(), value, e, 0), x, y, mTextPaint);
            }
            angle += sweep;
        }
        mTextPaint.setTextAlign(Paint.Align.LEFT);
    }

    /** The slice under the touch, found by its angle; none inside the hole or off the pie. */
    @Override
    protected Object[] pickEntry(float x, float y) {
        PieDataSet set = mData != null ? dataSet() : null;
        if (set == null || mCircle.isEmpty()) {
            return null;
        }
        float radius = mCircle.width() / 2f;
        float dx = x - mCircle.centerX();
        float dy = y - mCircle.centerY();
        float dist = (float) Math.hypot(dx, dy);
        float total = total(set);
        if (dist > radius || dist < radius * mHoleRadius / 100f || total <= 0f) {
            return null;
        }
        // Slices always start at 270°, the top, because this stub has no rotation, unlike the
        // library, where a drag turns the pie by default. A touch straight right of the centre
        // gives (0 − 270 + 720) % 360 = 90°, a quarter of the way round.
        float touchAngle = ((float) Math.toDegrees(Math.atan2(dy, dx)) - 270f + 720f) % 360f;
        float angle = 0f;
        for (int i = 0; i < set.getEntryCount(); i++) {
            PieEntry e = set.getEntryForIndex(i);
            float sweep = Math.abs(e.getValue()) / total * 360f;
            if (touchAngle >= angle && touchAngle < angle + sweep) {
                double mid = Math.toRadians(270f + angle + sweep / 2f);
                float[] p = {mCircle.centerX() + (float) Math.cos(mid) * radius * 0.75f,
                        mCircle.centerY() + (float) Math.sin(mid) * radius * 0.75f};
                return new Object[]{new Highlight(i, e.getValue(), 0), e, p};
            }
            angle += sweep;
        }
        return null;
    }
}
