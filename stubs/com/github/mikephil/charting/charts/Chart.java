/*
 * Stand-in for MPAndroidChart 3.0.x (com.github.mikephil.charting), which no registry here
 * serves: the base of every chart view. It keeps the data, the description, the legend and the
 * marker; a tap highlights the nearest entry and shows the marker there. Drawing is plain (see
 * the subclasses); there is no animation, zoom or drag engine: animate* just redraw.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.IMarker;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.IValueFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;

import java.text.DecimalFormat;
import java.util.List;

/**
 * Holds the chart's data, description, legend, marker and one highlight, and draws them in onDraw:
 * a notice when there are no entries, otherwise the subclass's drawChart, then the description and
 * the marker at the highlighted point. A finger lift asks the subclass's pickEntry for the nearest
 * entry, then stores its highlight, entry and pixel position and refreshes the marker; new data
 * clears all three. drawLegend lays the labels out in rows and returns the height it used, so
 * subclasses can fit the plot beside it.
 */
public abstract class Chart<T extends ChartData<? extends IDataSet<? extends Entry>>> extends View {
    protected T mData = null;
    private final Description mDescription = new Description();
    private final Legend mLegend = new Legend();
    private IMarker mMarker = null;
    private Highlight mHighlight = null;
    private Entry mHighlightEntry = null;
    private float[] mHighlightPos = null;
    protected final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final DecimalFormat mDefaultFormat = new DecimalFormat("###,###,##0.#");

    public Chart(Context context) {
        super(context);
    }

    public Chart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Chart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public T getData() {
        return mData;
    }

    /** New data drops the highlight. */
    public void setData(T data) {
        mData = data;
        clearHighlight();
        invalidate();
    }

    public Description getDescription() {
        return mDescription;
    }

    public Legend getLegend() {
        return mLegend;
    }

    public IMarker getMarker() {
        return mMarker;
    }

    public void setMarker(IMarker marker) {
        mMarker = marker;
    }

    /**
     * animateX and animateY only redraw and ignore the duration, unlike the library, which
     * animates the values over that time.
     */
    public void animateX(int durationMillis) {
        invalidate();
    }

    public void animateY(int durationMillis) {
        invalidate();
    }

    protected float dp(float value) {
        return value * getResources().getDisplayMetrics().density;
    }

    /**
     * Without a formatter, every value gets one fixed pattern with at most one decimal, unlike the
     * library, whose default formatter picks the number of decimals from the data's range.
     */
    protected String formatValue(IValueFormatter formatter, float value, Entry entry, int dataSetIndex) {
        if (formatter != null) {
            return formatter.getFormattedValue(value, entry, dataSetIndex);
        }
        return mDefaultFormat.format(value);
    }

    protected String defaultFormat(float value) {
        return mDefaultFormat.format(value);
    }

    private void clearHighlight() {
        mHighlight = null;
        mHighlightEntry = null;
        mHighlightPos = null;
    }

    /**
     * Acts only when a finger lifts, highlighting the picked entry or clearing the highlight;
     * there is no drag, pinch or fling handling, unlike the library.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mData == null) {
            return super.onTouchEvent(event);
        }
        if (event.getAction() == MotionEvent.ACTION_UP) {
            Object[] picked = pickEntry(event.getX(), event.getY());
            if (picked == null) {
                clearHighlight();
            } else {
                mHighlight = (Highlight) picked[0];
                mHighlightEntry = (Entry) picked[1];
                mHighlightPos = (float[]) picked[2];
                if (mMarker != null) {
                    mMarker.refreshContent(mHighlightEntry, mHighlight);
                }
            }
            invalidate();
            performClick();
        }
        return true;
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    /**
     * The entry nearest to a touch: {Highlight, Entry, float[] pixel position}, or null.
     */
    protected abstract Object[] pickEntry(float x, float y);

    /** Draws the data; returns nothing drawn when there is none. */
    protected abstract void drawChart(Canvas canvas);

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mData == null || mData.getEntryCount() == 0) {
            mTextPaint.setColor(Color.rgb(247, 189, 51));
            mTextPaint.setTextSize(dp(12f));
            mTextPaint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText("No chart data available.", getWidth() / 2f, getHeight() / 2f, mTextPaint);
            mTextPaint.setTextAlign(Paint.Align.LEFT);
            return;
        }
        drawChart(canvas);
        if (mDescription.isEnabled() && mDescription.getText() != null && !mDescription.getText().isEmpty()) {
            mTextPaint.setColor(mDescription.getTextColor());
            mTextPaint.setTextSize(dp(mDescription.getTextSize()));
            mTextPaint.setTypeface(mDescription.getTypeface());
            mTextPaint.setTextAlign(Paint.Align.RIGHT);
            canvas.drawText(mDescription.getText(), getWidth() - getPaddingRight() - dp(5f),
                    getHeight() - getPaddingBottom() - dp(mDescription.getYOffset()), mTextPaint);
            mTextPaint.setTextAlign(Paint.Align.LEFT);
        }
        if (mMarker != null && mHighlightPos != null) {
            mMarker.draw(canvas, mHighlightPos[0], mHighlightPos[1]);
        }
    }

    /**
     * Lays the legend's entries out in rows (wrapping when enabled) at the top or bottom and
     * draws them; returns the height taken, 0 when the legend is off or has no entries.
     */
    protected float drawLegend(Canvas canvas, List<String> labels, List<Integer> colors) {
        if (!mLegend.isEnabled() || labels.isEmpty()) {
            return 0f;
        }
        mTextPaint.setTextSize(dp(mLegend.getTextSize()));
        mTextPaint.setTypeface(mLegend.getTypeface());
        float formSize = dp(8f);
        float gap = dp(mLegend.getXEntrySpace());
        float lineHeight = Math.max(formSize, mTextPaint.getTextSize()) + dp(mLegend.getYEntrySpace()) + dp(2f);
        float available = getWidth() - getPaddingLeft() - getPaddingRight();
        // rows of entry indices with their widths
        java.util.ArrayList<int[]> rows = new java.util.ArrayList<int[]>();
        java.util.ArrayList<Float> rowWidths = new java.util.ArrayList<Float>();
        int start = 0;
        float width = 0f;
        for (int i = 0; i < labels.size(); i++) {
            float w = formSize + dp(4f) + mTextPaint.measureText(labels.get(i));
            float add = (i == start ? 0f : gap) + w;
            if (mLegend.isWordWrapEnabled() && i > start && width + add > available) {
                rows.add(new int[]{start, i});
                rowWidths.add(width);
                start = i;
                width = w;
            } else {
                width += add;
            }
        }
        rows.add(new int[]{start, labels.size()});
        rowWidths.add(width);
        float height = rows.size() * lineHeight + dp(mLegend.getYOffset());
        boolean top = mLegend.getVerticalAlignment() == Legend.LegendVerticalAlignment.TOP;
        float y = top ? getPaddingTop() + dp(mLegend.getYOffset())
                : getHeight() - getPaddingBottom() - height + dp(mLegend.getYOffset()) / 2f;
        for (int r = 0; r < rows.size(); r++) {
            float x;
            switch (mLegend.getHorizontalAlignment()) {
                case CENTER:
                    x = getPaddingLeft() + (available - rowWidths.get(r)) / 2f;
                    break;
                case RIGHT:
                    x = getWidth() - getPaddingRight() - rowWidths.get(r);
                    break;
                default:
                    x = getPaddingLeft();
                    break;
            }
            float cy = y + lineHeight / 2f;
            for (int i = rows.get(r)[0]; i < rows.get(r)[1]; i++) {
                mPaint.setStyle(Paint.Style.FILL);
                mPaint.setColor(colors.get(i));
                if (mLegend.getForm() == Legend.LegendForm.CIRCLE) {
                    canvas.drawCircle(x + formSize / 2f, cy, formSize / 2f, mPaint);
                } else {
                    canvas.drawRect(x, cy - formSize / 2f, x + formSize, cy + formSize / 2f, mPaint);
                }
                x += formSize + dp(4f);
                mTextPaint.setColor(mLegend.getTextColor());
                canvas.drawText(labels.get(i), x, cy + mTextPaint.getTextSize() / 3f, mTextPaint);
                x += mTextPaint.measureText(labels.get(i)) + gap;
            }
            y += lineHeight;
        }
        return height;
    }
}
