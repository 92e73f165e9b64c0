/*
 * Draws a horizontally scrollable day ruler of 144 tick cells, with a long tick and an hour label
 * every sixth cell. Behind the ticks sit a background bar and two layers of highlight spans given
 * as fractions of that length, and a marker stays under the view's center. Drags and flings move
 * the view's own scroll position through overScrollBy and an OverScroller; computeScroll steps the
 * animations and onOverScrolled applies every move. While a listener is set, each move sets
 * trulyScrolled and reports the position as a fraction of 144 cells through onPercent. Once
 * scrolling stops and no finger is down, onAns reports the final fraction once, together with
 * scrolledPosi.
 */
package com.norbetro.online.widget.timeruler;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.OverScroller;

import com.norbetro.online.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class TimeRulerView extends View {

    final String TAG = TimeRulerView.class.getSimpleName();

    /**
     * Set only through setOnScaleListener, which ignores null, so once set it cannot be cleared;
     * every callback is skipped while it is null.
     */
    private OnScaleListener mListener;

    private OverScroller mOverScroller;
    private VelocityTracker mVelocityTracker;
    private int mTouchSlop;
    /**
     * Finger x of the previous move event; dx is this minus the new x, so dragging left gives a
     * positive scroll delta.
     */
    private int mLastMotionX;
    private int mMinimumVelocity;
    private int mMaximumVelocity;
    /**
     * True while a touch is scrolling the ruler; computeScroll holds back onAns until it is false
     * again.
     */
    private boolean mIsDragged;
    private boolean mIsAutoAlign = false;

    private final int mIndicateColor;
    private final int mTextColor;
    private final float mTextSize;
    private final int mBeginRange;
    /**
     * Per instance, so a length change made on one instance changes only the tick count that it
     * draws.
     */
    private int mEndRange;
    private final float mIndicateScale;
    private int mIndicateWidth;
    private int mIndicatePadding;
    private Paint mIndicatePaint;
    private Paint mTextPaint;
    private Paint rectPaint;
    private Paint bgPaint;
    private Paint bgPaint2;
    /**
     * Pixel length of the content, ticks in range times cell width, e.g. 144 × 35 = 5040 with the
     * 5 px bar and 15 px padding defaults.
     */
    private int mInnerWidth;
    private boolean mIsWithText = true;
    private int mGravity;
    /**
     * Scratch rectangle shared by every drawing and position helper; drawText overwrites it with
     * text bounds, so each user refills it through computeIndicateLoc first.
     */
    private Rect mIndicateLoc;
    /**
     * Value handed to onAns with the next settled position; -1 means none, and it is reset after
     * each onAns.
     */
    private int scrolledPosi = -1;
    /**
     * Base highlight spans, all drawn in one shared color.
     */
    private final List<HighLightModel> timeList = new ArrayList<>();
    /**
     * Spans drawn over timeList, each in its own highLightColor.
     */
    private final List<HighLightModel> focusList = new ArrayList<>();
    /**
     * Set by onOverScrolled when a listener exists, so onAns fires once after movement ends
     * instead of on every idle computeScroll.
     */
    private boolean trulyScrolled = false;

    public TimeRulerView(Context context) {
        this(context, null);
    }

    public TimeRulerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TimeRulerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.RulerView);
        mIndicateColor = ta.getColor(3, Color.BLACK);
        mTextColor = ta.getColor(16, Color.GRAY);
        mTextSize = ta.getDimension(18, 18f);
        mBeginRange = ta.getInt(1, 0);
        // The tick count starts at 144 whatever the attributes say; the highlight setters that
        // resize the ruler can change it later.
        mEndRange = 24*6;
        mIndicateWidth = (int) ta.getDimension(5, 5f);
        mIndicatePadding = (int) ta.getDimension(4, 15f);
        ta.recycle();

        // Without android:gravity the default BOTTOM applies, which places labels above the ticks
        // (see isAlignTop).
        TypedArray typedArray = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.gravity});
        mGravity = typedArray.getInt(typedArray.getIndex(0), Gravity.BOTTOM);
        typedArray.recycle();

        mIndicateScale = .6f;

        initValue();
    }

    /**
     * Creates the paints and the scroller, reads touch slop and fling limits from
     * ViewConfiguration, and sizes the content from the current range; drawing and touch handling
     * use all of these.
     */
    private void initValue() {
        bgPaint = new Paint();
        bgPaint2 = new Paint();
        mOverScroller = new OverScroller(getContext());
        setOverScrollMode(View.OVER_SCROLL_ALWAYS);
        ViewConfiguration configuration = ViewConfiguration.get(getContext());
        mTouchSlop = configuration.getScaledTouchSlop();
        mMinimumVelocity = configuration.getScaledMinimumFlingVelocity();
        mMaximumVelocity = configuration.getScaledMaximumFlingVelocity();

        mIndicatePaint = new Paint();
        mIndicatePaint.setStyle(Paint.Style.FILL);

        mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mTextPaint.setStyle(Paint.Style.FILL);
        mTextPaint.setColor(mTextColor);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        mTextPaint.setTextSize(mTextSize);

        mInnerWidth = (mEndRange - mBeginRange) * getIndicateWidth();
        mIndicateLoc = new Rect();
    }

    /**
     * Draws in content coordinates, so the scroll offset shifts everything; the marker is placed
     * from the scroll position itself and therefore stays centered.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        int state = canvas.save();

        bgPaint.setColor(Color.parseColor("#E4E7EC"));
        computeIndicateLoc(mIndicateLoc, 0);
        // The bar starts at the middle of cell 0, where the first tick line sits (35 / 2 = 17 px
        // with defaults), and runs for mInnerWidth.
        int left = mIndicateLoc.left + getIndicateWidth() / 2+0;
        int top = mIndicateLoc.top+0;
        int bom = mIndicateLoc.bottom+0;

        canvas.drawRect(left, top, left + mInnerWidth, bom, bgPaint);

        bgPaint2.setColor(Color.parseColor("#84b3ec"));
        for (int i = 0; i < timeList.size(); i++) {
            HighLightModel model = timeList.get(i);
            // Span positions scale by the 144-cell length even when mEndRange is larger:
            // beginPercent 0.25 with 35 px cells starts 0.25 × 5040 = 1260 px after the first
            // tick, and values above 1 reach into the extended part.
            canvas.drawRect(left + model.beginPercent * (getIndicateWidth() * 144),
                    top,
                    left + model.endPerent * (getIndicateWidth() * 144),
                    bom,
                    bgPaint2);
        }

        // Drawn after timeList so these spans cover it where they overlap.
        for (int i = 0; i < focusList.size(); i++) {
            Paint p = new Paint();
            p.setColor(focusList.get(i).highLightColor);
            HighLightModel model = focusList.get(i);
            canvas.drawRect(left + model.beginPercent * (getIndicateWidth() * 144),
                    top,
                    left + model.endPerent * (getIndicateWidth() * 144),
                    bom,
                    p);
        }

        // j is the cell index and i the tick value; the loop is inclusive, drawing mEndRange -
        // mBeginRange + 1 ticks (145 by default, the last at the end of the bar).
        for (int i = mBeginRange,j = 0; i <= mEndRange; i++,j++) {
            drawIndicate(canvas, j);
            if (mIsWithText) {
                // Text only appears when j is a multiple of 6 (see drawText); with mBeginRange 0
                // the labels read 0:00, 1:00 … 24:00, and integer division drops any remainder.
                drawText(canvas, j, i / 6 + ":00");
            }
        }
        Paint p = new Paint();
        p.setColor(Color.parseColor("#2E89FA"));

        mIndicatePaint.setStyle(Paint.Style.FILL);
        // hc is the clamped scroll distance from the start, e.g. scrollX 1998 with minimum scroll
        // -522 gives 2520 px; adding half a cell puts the marker under the view center.
        float hc = getFloatPosi() * getIndicateWidth();
        float left2 = hc + getIndicateWidth() / 2;
        computeIndicateLoc(mIndicateLoc, 0);
        // The marker runs from the top of the tick area to the bottom of the view, so with top
        // gravity it also crosses the label band.
        canvas.drawRect(left2, mIndicateLoc.top, left2 + mIndicateWidth, getHeight(), p);

        canvas.restoreToCount(state);
    }

    private void drawBackground(Canvas canvas, int i) {
        computeIndicateLoc(mIndicateLoc, i);
        int left = mIndicateLoc.left + mIndicatePadding;
        int right = mIndicateLoc.right - mIndicatePadding;
        int top = mIndicateLoc.top;
        int bottom = mIndicateLoc.bottom;

        if (i % 5 != 0) {
            int height = bottom - top;
            if (isAlignTop()) {
                bottom = (int) (top + height * mIndicateScale);
            } else {
                top = (int) (bottom - height * mIndicateScale);
            }
        }

        mIndicatePaint.setColor(mIndicateColor);
        canvas.drawRect(left, top, right, bottom, mIndicatePaint);
    }

    /**
     * Draws tick j as a bar mIndicateWidth wide, centered in its cell by the padding on both
     * sides.
     */
    private void drawIndicate(Canvas canvas, int i) {
        computeIndicateLoc(mIndicateLoc, i);
        int height = mIndicateLoc.bottom - mIndicateLoc.top;
        int left = mIndicateLoc.left + mIndicatePadding;
        int right = mIndicateLoc.right - mIndicatePadding;
        int top = mIndicateLoc.top + 0;
        // Long ticks span 2/15 to 13/15 of the tick area's height, e.g. 20 to 130 px of 150.
        top = top + height * 2 / 15;
        int bottom = top + height * 11 / 15;

        mIndicatePaint.setColor(mIndicateColor);

        // Every other tick takes the middle third, 50 to 100 px for the same 150 px height.
        if (i % 6 != 0) {
            top = mIndicateLoc.top + 0;
            top = top + height / 3;
            bottom = top + height / 3;
        }

        canvas.drawRect(left, top, right, bottom, mIndicatePaint);
    }

    /**
     * Only every sixth cell gets text, matching the long ticks; the string is centered on the
     * cell.
     */
    private void drawText(Canvas canvas, int i, String str) {
        if (i % 6 != 0) {
            return;
        }

        computeIndicateLoc(mIndicateLoc, i);

        int textHeight = computeTextHeight();
        mTextPaint.setColor(mTextColor);
        mTextPaint.setTextSize(mTextSize);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        int left = (mIndicateLoc.left + mIndicateLoc.right) / 2;
        // With top gravity the baseline sits 5/4 of a text height below the tick area, at the
        // bottom of the band computeIndicateLoc reserved there.
        int top = mIndicateLoc.bottom + textHeight * 5 / 4;
        if (!isAlignTop()) {
            top = mIndicateLoc.top;
            // getTextBounds writes into mIndicateLoc; its top is negative (distance above the
            // baseline), so adding half of it lifts the baseline from the tick area's top into the
            // band reserved above.
            mTextPaint.getTextBounds(str, 0, str.length(), mIndicateLoc);
            top += mIndicateLoc.top / 2;
        }

        canvas.drawText(str, left, top, mTextPaint);
    }

    /**
     * Fills loc with cell i's bounds: x from i × cell width to one cell further, y between the
     * paddings less the label band, which is 5/4 text height at the bottom with top gravity and
     * one text height at the top otherwise; a null loc is left alone.
     */
    private void computeIndicateLoc(Rect loc, int i) {
        if (loc == null) {
            return;
        }

        int height = getHeight();
        int indicateWidth = getIndicateWidth();
        int left = i * indicateWidth;
        int right = left + indicateWidth;
        int top = getPaddingTop();
        int bottom = height - getPaddingBottom();
        int textHeight;
        if (mIsWithText) {
            textHeight = computeTextHeight();
            if (isAlignTop()) {
                bottom = bottom - textHeight * 5 / 4;
            } else {
                top = top + textHeight;
            }
        }

        int startOffsets = getStartOffsets();
        loc.set(left + startOffsets, top, right + startOffsets, bottom);
    }

    /**
     * Shifts every cell and the minimum scroll; returning 0 keeps cell 0 at content x 0.
     */
    private int getStartOffsets() {
        return 0;
    }

    /**
     * Consumes every event by returning true; the velocity tracker is created on demand, fed every
     * event, and released on up or cancel.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        initVelocityTrackerIfNotExists();
        mVelocityTracker.addMovement(event);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                // A touch landing while an animation runs counts as a drag at once: the animation
                // stops and parents are told not to intercept.
                mIsDragged = !mOverScroller.isFinished();
                if (mIsDragged && getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                if (!mOverScroller.isFinished()) {
                    mOverScroller.abortAnimation();
                }
                mLastMotionX = (int) event.getX();
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                int x = (int) event.getX();
                int dx = mLastMotionX - x;
                // Dragging begins only after movement beyond the touch slop, which is then
                // subtracted so the content does not jump, e.g. 20 px with slop 8 scrolls 12.
                if (!mIsDragged && Math.abs(dx) > mTouchSlop) {
                    if (getParent() != null) {
                        getParent().requestDisallowInterceptTouchEvent(true);
                    }
                    mIsDragged = true;
                    if (dx > 0) {
                        dx -= mTouchSlop;
                    } else {
                        dx += mTouchSlop;
                    }
                }

                if (mIsDragged) {
                    mLastMotionX = x;
                    int scrollX = getScrollX();
                    // 超出边界时减缓拖动
                    if (scrollX <= getMinimumScroll() || scrollX >= getMaximumScroll()) {
                        dx *= .7;
                    }

                    // The range passed is mInnerWidth plus twice the minimum scroll, and the
                    // overscroll allowance is about minus the minimum scroll, so a drag reaches
                    // roughly minimum to maximum scroll: width 1080 and 35 px cells give -523 to
                    // 4519 against -522 to 4518.
                    if (overScrollBy(dx, 0, getScrollX(), getScrollY(),
                            getMaximumScroll() + getMinimumScroll(),
                            0,
                            getWidth() / 2 - getIndicateWidth() / 2,
                            0,
                            true)) {
                        // Hitting the clamp clears the tracked velocity, so pushing against an
                        // edge does not become a fling on release.
                        mVelocityTracker.clear();
                    }
                }
                break;
            }
            case MotionEvent.ACTION_UP: {
                if (mIsDragged) {
                    // Velocity is measured per 500 ms and capped at the system maximum; it is
                    // negated because a leftward finger gives negative x velocity but increasing
                    // scroll.
                    mVelocityTracker.computeCurrentVelocity(500, mMaximumVelocity);
                    int velocity = (int) mVelocityTracker.getXVelocity();
                    if (Math.abs(velocity) > mMinimumVelocity) {
                        fling(-velocity);
                    } else {
                        // Too slow to fling, so the position is settled back within the scroll
                        // limits.
                        sprintBack();
                    }
                }
                mIsDragged = false;
                recycleVelocityTracker();
                break;
            }
            case MotionEvent.ACTION_CANCEL: {
                if (mIsDragged) {
                    // On cancel the position is settled only when no animation is already running.
                    if(mOverScroller.isFinished()){
                        sprintBack();
                    }
                }
                mIsDragged = false;
                recycleVelocityTracker();
                break;
            }
        }

        return true;
    }

    /**
     * Recomputes the content length from the current range after any size or mode setter, so a
     * range extended by the highlight setters is kept.
     */
    private void refreshValues() {
        mInnerWidth = (mEndRange - mBeginRange) * getIndicateWidth();
        invalidateView();
    }

    /**
     * Copies the entries into this view's list; no redraw is requested, so the change shows on the
     * next draw.
     */
    public void setFocusList(List<HighLightModel> list){
        focusList.clear();
        focusList.addAll(list);
    }

    public void setHighLightList(List<HighLightModel> list) {
        timeList.clear();
        timeList.addAll(list);
    }

    /**
     * Starts from the 144-cell length and multiplies it by every span end above 1: one end of 1.5
     * with 35 px cells gives 7560 px and 216 ticks, labelled up to 36:00, and two such ends
     * multiply together.
     */
    public void setHighLightListV2(List<HighLightModel> list) {
        mInnerWidth = getIndicateWidth() * 144;
        for (int i = 0; i < list.size(); i++) {
            if(list.get(i).endPerent > 1) {
                mInnerWidth = (int) (mInnerWidth * list.get(i).endPerent);
            }
        }
        mEndRange = mInnerWidth / getIndicateWidth();
        setHighLightList(list);
        invalidateView();
    }

    /**
     * Resizes the same way as setHighLightListV2 and also sets scrolledPosi to the last list index
     * (-1 for an empty list), which the next onAns reports.
     */
    public void setHighLightList(List<HighLightModel> list,float centerPercent) {
        mInnerWidth = getIndicateWidth() * 144;
        for (int i = 0; i < list.size(); i++) {
            if(list.get(i).endPerent > 1) {
                mInnerWidth = (int) (mInnerWidth * list.get(i).endPerent);
            }
        }
        mEndRange = mInnerWidth / getIndicateWidth();

        setHighLightList(list);
        scrolledPosi = list.size()-1;
        invalidateView();
    }

    public void smoothScrollToValue(int value) {

    }

    /**
     * Width of one tick cell, the bar plus padding on both sides: 5 + 15 + 15 = 35 px with
     * defaults.
     */
    private int getIndicateWidth() {
        return mIndicateWidth + mIndicatePadding + mIndicatePadding;
    }

    /**
     * Scroll position that puts the middle of cell 0 at the view center: -(1080 - 35) / 2 = -522
     * for a 1080 px wide view.
     */
    private int getMinimumScroll() {
        return -(getWidth() - getIndicateWidth()) / 2 + getStartOffsets();
    }

    /**
     * Scroll that centers the end of the content, mInnerWidth past the minimum.
     */
    private int getMaximumScroll() {
        return mInnerWidth + getMinimumScroll();
    }

    /**
     * Stops any animation and starts a new one to the nearest cell start, so computeScroll carries
     * out the alignment like any other scroll.
     */
    private void adjustIndicate() {
        if (!mOverScroller.isFinished()) {
            mOverScroller.abortAnimation();
        }

        int i = computeSelectedPosition();
        int scrollByPosition = getScrollByPosition(i);
        int dx = scrollByPosition - getScrollX();
        if (dx != 0) {
            mOverScroller.startScroll(getScrollX(), getScrollY(), dx, 0);
            invalidateView();
        }
    }

    /**
     * Positive velocity moves toward later ticks; the fling stays between minimum and maximum
     * scroll with no overscroll, and computeScroll steps it.
     */
    public void fling(int velocity) {
        mOverScroller.fling(getScrollX(), getScrollY(),
                velocity,
                0,
                getMinimumScroll(),
                getMaximumScroll(),
                0, 0,
                0, 0);

        invalidateView();
    }

    /**
     * Animates back inside the limits when the position lies outside them; OverScroller starts
     * nothing otherwise.
     */
    public void sprintBack() {
        mOverScroller.springBack(getScrollX(),
                getScrollY(),
                getMinimumScroll(),
                getMaximumScroll(),
                0,
                0);

        invalidateView();
    }

    public void setOnScaleListener(OnScaleListener listener) {
        if (listener != null) {
            mListener = listener;
        }
    }

    /**
     * Scroll that centers cell i's start, its left edge plus the minimum scroll, e.g. cell 2 gives
     * 70 - 522 = -452.
     */
    private int getScrollByPosition(int i) {
        computeIndicateLoc(mIndicateLoc, i);
        return mIndicateLoc.left - getStartOffsets() + getMinimumScroll();
    }

    /**
     * Adds half a cell before dividing so the result rounds to the nearest cell: offset 52 with 35
     * px cells gives (52 + 17) / 35 = 1; the offset is first clamped to 0..mInnerWidth.
     */
    public int computeSelectedPosition() {
        int x = getScrollX() - getMinimumScroll() + getIndicateWidth() / 2;
        return Math.max(0, Math.min(mInnerWidth, x)) / getIndicateWidth();
    }

    /**
     * Same clamped offset without rounding, as a fractional cell count: 2520 px over 35 px cells
     * gives 72.0, which callers divide by 144 to get 0.5.
     */
    public float getFloatPosi(){
        int x = getScrollX() - getMinimumScroll();
        float i = (float) Math.max(0, Math.min(mInnerWidth, x)) / getIndicateWidth();
        return i;
    }

    public void smoothScrollToValueF(float inner) {
        // Maps a day fraction to a scroll, e.g. 0.5 × 5040 + (-522) = 1998, then animates there
        // from the current position.
        int demand = (int) (inner * (getIndicateWidth() * 144));
        demand = demand + getMinimumScroll();
        if (!mOverScroller.isFinished()) {
            mOverScroller.abortAnimation();
        }
        mOverScroller.startScroll(getScrollX(), getScrollY(), demand - getScrollX(), 0);
        invalidateView();
    }

    /**
     * Same mapping as smoothScrollToValueF but jumps at once; scrollTo does not go through
     * overScrollBy, so onOverScrolled and its listener calls are not involved.
     */
    public void scrollToValueF(float inner) {
        int demand = (int) (inner * (getIndicateWidth() * 144));
        demand = demand + getMinimumScroll();
        if (!mOverScroller.isFinished()) {
            mOverScroller.abortAnimation();
        }
        scrollTo(demand, 0);
        invalidateView();
    }

    /**
     * Records posi so the onAns that follows this scroll reports it.
     */
    public void smoothScrollToValueF(float inner,int posi) {
        this.scrolledPosi = posi;
        smoothScrollToValueF(inner);
    }

    private void onScaleChanged(int i) {
        if (null != mListener) {
            mListener.onScaleChanged(i);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Text height as descent minus ascent (ascent is negative), truncated to int.
     */
    private int computeTextHeight() {
        Paint.FontMetrics metrics = mTextPaint.getFontMetrics();
        return (int) (metrics.descent - metrics.ascent);
    }

    /**
     * True only when all TOP bits are set in the gravity.
     */
    private boolean isAlignTop() {
        return (mGravity & Gravity.TOP) == Gravity.TOP;
    }

    /**
     * Tick and label layout follow on the next draw, since computeIndicateLoc and drawText read
     * the gravity each time.
     */
    public void setGravity(int gravity) {
        mGravity = gravity;
        invalidateView();
    }

    @Override
    protected void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY) {
        if (!mOverScroller.isFinished()) {
            final int oldX = getScrollX();
            final int oldY = getScrollY();
            setScrollX(scrollX);
            onScrollChanged(scrollX, scrollY, oldX, oldY);
        } else {
            super.scrollTo(scrollX, scrollY);
        }
        // With a listener, each move marks trulyScrolled and reports the clamped position over 144
        // cells, e.g. 72 cells gives 0.5; on an extended ruler this can exceed 1.
        if (null != mListener) {
            trulyScrolled = true;
            computeSelectedPosition();
            if (null != mListener) {
                mListener.onPercent(getFloatPosi() / 144);
            }
        }
    }

    @Override
    public void computeScroll() {
        if (mOverScroller.computeScrollOffset()) {
            final int oldX = getScrollX();
            final int oldY = getScrollY();
            final int x = mOverScroller.getCurrX();
            final int y = mOverScroller.getCurrY();
            overScrollBy(x - oldX, y - oldY, oldX, oldY, getMaximumScroll(), 0, getWidth(),
                    0, false);
            invalidateView();
        } else if (!mIsDragged) {
            if (mIsAutoAlign) {
                adjustIndicate();
            }
            if (null != mListener ) {
                if(trulyScrolled) {
                    mListener.onAns(getFloatPosi() / 144,scrolledPosi);
                    scrolledPosi = -1;
                    trulyScrolled = false;
                }
            }
        }
    }

    @Override
    protected int computeHorizontalScrollRange() {
        return getMaximumScroll();
    }

    /**
     * Every redraw goes through postInvalidateOnAnimation, which schedules onDraw and
     * computeScroll for the next animation frame.
     */
    public void invalidateView() {
        postInvalidateOnAnimation();
    }

    private void initVelocityTrackerIfNotExists() {
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
    }

    private void recycleVelocityTracker() {
        if (mVelocityTracker != null) {
            mVelocityTracker.recycle();
            mVelocityTracker = null;
        }
    }

    /**
     * Changing the bar width changes the cell width, content length and scroll limits together.
     */
    public void setIndicateWidth(int indicateWidth) {
        mIndicateWidth = indicateWidth;
        refreshValues();
    }

    public void setIndicatePadding(int indicatePadding) {
        mIndicatePadding = indicatePadding;
        refreshValues();
    }

    public void setWithText(boolean isWithText) {
        mIsWithText = isWithText;
        refreshValues();
    }

    /**
     * Read only when scrolling settles in computeScroll; the current position is not realigned
     * here.
     */
    public void setAutoAlign(boolean isAutoAlign) {
        mIsAutoAlign = isAutoAlign;
        refreshValues();
    }

    public boolean isWithText() {
        return mIsWithText;
    }

    public boolean isAutoAlign() {
        return mIsAutoAlign;
    }

    /**
     * 根据时间戳获取其在当天中所占的百分比
     */
    public static float getPercentOfday(long cCalendar) {
        // Uses the default time zone; d is the same instant with hours, minutes and seconds zeroed
        // but milliseconds kept, so the difference is whole seconds since midnight: 06:00:00 gives
        // 21600 / 86400 = 0.25.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(cCalendar);
        Calendar d = Calendar.getInstance();
        d.setTimeInMillis(calendar.getTimeInMillis());
        d.set(Calendar.HOUR_OF_DAY, 0);
        d.set(Calendar.MINUTE, 0);
        d.set(Calendar.SECOND, 0);
        float per = (cCalendar - d.getTimeInMillis()) / 1000F / 86400F;
        return per;
    }
}
