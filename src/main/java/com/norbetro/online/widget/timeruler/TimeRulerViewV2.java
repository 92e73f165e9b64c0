/*
 * Draws a horizontally scrolling 24-hour time ruler: the day is split into equal tick cells (10
 * minutes each by default), and the view's horizontal centre, marked by a coloured indicator bar,
 * picks the current time. Drags run through overScrollBy with edge damping. Releases and
 * programmatic moves run through one OverScroller, which computeScroll advances frame by frame, so
 * every path ends in onOverScrolled. That callback reports the position as a fraction of the day
 * through onPercent, and computeScroll reports onAns once the motion settles. Highlight segments,
 * given as day fractions, are painted as translucent bands; an end past 1 widens the ruler by
 * raising mInnerWidth and mEndRange together.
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
import com.norbetro.online.util.WigetUtilsKt;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class TimeRulerViewV2 extends View {

    final String TAG = TimeRulerView.class.getSimpleName();
    // 总共秒数
    private static final int TOTAL_DURATION = 24 * 60 * 60;
    // 指示线画笔
    private Paint mIndicatePaint;
    // 指示线颜色
    private int mIndicateColor;
    // 指示线的宽度
    private int mIndicateWidth;
    // 指示线的边界(左右)留白
    private int mIndicatePadding;

    // 文字画笔
    private Paint mTextPaint;
    // 文字颜色
    private int mTextColor;
    // 文字大小
    private float mTextSize;

    /**
     * Index of the last tick cell; ticks are drawn up to and including it, so the default of 144
     * also draws the 24:00 mark.
     */
    private int mEndRange;

    /**
     * Seconds per tick cell; the next field holds the seconds between labelled ticks, so their
     * ratio (6 by default) sets how many cells separate two labels.
     */
    private int timeOfFirstDegree = 10 * 60;  //10min
    private int timeOfSecondDegree = 60 * 60;  //60min

    // 内部宽度
    private int mInnerWidth;

    private Paint rectPaint;

    // 用来装indicate坐标的
    private Rect mIndicateLoc;
    /**
     * Shared by flings, spring-backs, snaps and smoothScroll calls; starting any of them aborts
     * the one in progress.
     */
    private OverScroller mOverScroller;
    private VelocityTracker mVelocityTracker;
    private int mBeginRange;

    private boolean mIsDragged;
    private int mLastMotionX;
    private int mTouchSlop;
    private int mMinimumVelocity;
    private int mMaximumVelocity;
    private int mGravity;
    // 指示线缩放值
    private float mIndicateScale;
    // 是否对齐指示线
    private boolean mIsAutoAlign = false;
    // 是否绘制文字
    private boolean mIsWithText = true;

    /**
     * Number of tick cells in one day (86400 / timeOfFirstDegree). Day fractions are scaled by
     * percentCount times the cell width, not by mInnerWidth.
     */
    private int percentCount;

    private OnScaleListener mListener;

    /**
     * Tag handed back through onAns when the next scroll settles; -1 means none.
     */
    private int scrolledPosi = -1;

    private List<HighLightModel> timeList = new ArrayList<HighLightModel>();

    public TimeRulerViewV2(Context context) {
        this(context, null);
    }

    public TimeRulerViewV2(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TimeRulerViewV2(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // These are raw positions into the RulerView styleable array, so they depend on the order
        // of that array's attributes.
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.RulerView);
        mIndicateColor = ta.getColor(3, Color.BLACK);
        mTextColor = ta.getColor(16, Color.GRAY);
        mTextSize = ta.getDimension(18, 18);

        mBeginRange = ta.getInt(1, 0);
        mEndRange = 24 * 60 * 60 / timeOfFirstDegree;

        percentCount = 24 * 60 * 60 / timeOfFirstDegree;

        mIndicateWidth = (int) ta.getDimension(5, 5);
        mIndicatePadding = (int) ta.getDimension(4, 15);
        ta.recycle();

        TypedArray gravityTypedArray = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.gravity});
        // Without a gravity attribute the ruler counts as bottom aligned, so isAlignTop is false
        // and the text height is reserved above the tick band.
        mGravity = gravityTypedArray.getInt(gravityTypedArray.getIndex(0), Gravity.BOTTOM);
        gravityTypedArray.recycle();

        mIndicateScale = 0.6f;

        initValue();
    }

    private void initValue() {
        mOverScroller = new OverScroller(getContext());
        setOverScrollMode(OVER_SCROLL_ALWAYS);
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
        // With the default 5 px bar and 15 px padding a cell is 35 px, so 144 cells give 5040 px.
        mInnerWidth = (mEndRange - mBeginRange) * getIndicateWidth();
        mIndicateLoc = new Rect();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int paintCount = canvas.save();
        // 透明背景
        Paint p1 = new Paint();
        p1.setColor(android.graphics.Color.TRANSPARENT);
        computeIndicateLoc(mIndicateLoc, 0);

        // X of the centre of cell 0; highlights and the transparent base strip are offset by it so
        // that a fraction of 0 lines up with the first tick.
        int indicate = mIndicateLoc.left + getIndicateWidth() / 2;
        canvas.drawRect(indicate, mIndicateLoc.top, mInnerWidth + indicate, mIndicateLoc.bottom, p1);

        // 画高亮时间段
        Paint paint = new Paint();
        paint.setColor(Color.parseColor("#992e89fa"));

        for (int i = 0; i < timeList.size(); i++) {
            HighLightModel model = timeList.get(i);
            // A model from 0.25 to 0.5 with 35 px cells spans x = 17 + 1260 = 1277 to 17 + 2520 =
            // 2537 and runs from the band top to the view bottom.
            canvas.drawRect(indicate + model.beginPercent * (percentCount * getIndicateWidth()),
                    mIndicateLoc.top,
                    indicate + model.endPerent * (percentCount * getIndicateWidth()), getHeight(), paint);
        }

        // Only cells intersecting the viewport are drawn. With scrollX 1000 and width 1080, begin
        // = (1000 - 17) / 35 = 28 and end = (2080 + 35 - 17) / 35 = 59.
        int begin = getVisibleBeginRange(indicate, mInnerWidth + indicate, getWidth());
        int end = getVisibleEndRange(indicate, mInnerWidth + indicate, getWidth());
        if (begin >= 0 && end >= 0 && end > begin) {
            for (int i = begin; i <= end; i++) {
                drawIndicate(canvas, i);
                if (mIsWithText) {
                    drawText(canvas, i, getShowTimeText(i));
                }
            }
        }

        Paint linep = new Paint();
        linep.setColor(WigetUtilsKt.findColorByColorId(R.color.theme_color));
        // 绘制指示器
        mIndicatePaint.setStyle(Paint.Style.FILL);
        // getFloatPosi is clamped to [0, mInnerWidth], so the bar follows the view centre while
        // scrolling stays in range and rests on the first or last tick when scrolled past an edge.
        float iPos = getFloatPosi() * getIndicateWidth();
        float f = getIndicateWidth() / 2 + iPos;
        // Recomputed because the drawing loop left mIndicateLoc set to the last visible cell.
        computeIndicateLoc(mIndicateLoc, 0);

        canvas.drawRect(f, mIndicateLoc.top, f + mIndicateWidth, getHeight(), linep);

        canvas.restoreToCount(paintCount);
    }

    private int getVisibleBeginRange(int x, int y, int width) {
        int sx = getScrollX();
        int begin;
        // Returns -1 when the left edge is already past the content; onDraw then skips the ticks
        // because begin must be non-negative.
        if (sx < x) {
            begin = 0;
        } else if (sx >= y) {
            return -1;
        } else {
            begin = (sx - x) / getIndicateWidth();
        }
        return Math.max(begin, mBeginRange);
    }

    private int getVisibleEndRange(int x, int y, int width) {
        int left = getScrollX() + width;
        if (left < x) {
            return -1;
        }
        // Adding one cell width rounds up, so a partly visible cell on the right edge is still
        // drawn.
        int end = left < y ? (left + getIndicateWidth() - x) / getIndicateWidth() : mInnerWidth / getIndicateWidth();
        return Math.min(end, mEndRange);
    }

    /**
     * 绘制背景
     */

    private void drawBackground(Canvas canvas, int i) {
        computeIndicateLoc(mIndicateLoc, i);
        int left = mIndicateLoc.left + mIndicatePadding;
        int right = mIndicateLoc.right - mIndicatePadding;
        int top = mIndicateLoc.top;
        int bottom = mIndicateLoc.bottom;
        // Every fifth index keeps the full band height; the others are shortened to mIndicateScale
        // of it, on the side set by the gravity.
        if (i % 5 != 0) {
            int offset = bottom - top;
            if (isAlignTop()) {
                bottom = (int) (top + offset * mIndicateScale);
            } else {
                top = (int) (bottom - offset * mIndicateScale);
            }
        }
        mIndicatePaint.setColor(mIndicateColor);
        canvas.drawRect(left, top, right, bottom, mIndicatePaint);
    }

    /**
     * 绘制指示线
     */

    private void drawIndicate(Canvas canvas, int i) {
        computeIndicateLoc(mIndicateLoc, i);
        int left = mIndicateLoc.left + mIndicatePadding;
        int right = mIndicateLoc.right - mIndicatePadding;
        int top = mIndicateLoc.bottom;
        // offset works out to one third of the band height, measured from its bottom.
        int bottom = top - (mIndicateLoc.bottom - mIndicateLoc.top) / 3;
        int top2 = mIndicateLoc.top;
        int offset = top - bottom;
        mIndicatePaint.setColor(mIndicateColor);
        float lineBottom;
        // 每6格画一条长线
        if (i % 6 != 0) {
            // Short ticks are 60% of that third; long ticks are the full third. Both hang down
            // from the band top.
            lineBottom = mIndicateLoc.top + offset * mIndicateScale;
        } else {
            lineBottom = top2 + offset;
        }
        canvas.drawRect(left, mIndicateLoc.top, right, lineBottom, mIndicatePaint);
    }

    private String getShowTimeText(int begin) {
        // Index 18 gives 10800 s, so h = 3 and m = 0, giving "3:00". Hours are not wrapped, so
        // index 150 on a widened ruler reads "25:00".
        int temp = begin * timeOfFirstDegree;
        int h = temp / 60 / 60;
        int m = (temp - h * 60 * 60) / 60;
        if (m >= 10) {
            return h + ":" + m;
        }

        return h + ":0" + m;
    }

    /**
     * 绘制文本
     */

    private void drawText(Canvas canvas, int i, String text) {
        // With the defaults, 3600 / 600 = 6, so only every sixth cell gets a label.
        if (i % (timeOfSecondDegree / timeOfFirstDegree) != 0) {
            return;
        }

        computeIndicateLoc(mIndicateLoc, i);
        int textH = computeTextHeight();
        mTextPaint.setColor(mTextColor);
        mTextPaint.setTextSize(mTextSize);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        // The label is centred on its cell, with the baseline half a text height below the view's
        // vertical middle.
        canvas.drawText(text, (mIndicateLoc.left + mIndicateLoc.right) / 2,
                getHeight() / 2 + textH / 2, mTextPaint);
    }


    private void computeIndicateLoc(Rect rect, int i) {
        if (rect == null) {
            return;
        }
        int top;
        int bottom;
        // w holds the view height here; it sets the vertical extent of the band.
        int w = getHeight();
        int offset = getIndicateWidth();
        int x = i * offset;
        int left = x;
        int right = x + offset;
        top = getPaddingTop();
        bottom = w - getPaddingBottom();
        // The text height is cut from the bottom when top aligned and from the top otherwise,
        // leaving room for the labels.
        if (mIsWithText) {
            int textH = computeTextHeight();
            if (isAlignTop()) {
                bottom -= textH;
            } else {
                top += textH;
            }
        }
        int start = getStartOffsets();
        // Results go into the caller's Rect; mIndicateLoc is a shared scratch rect, so its
        // contents only hold until the next call.
        rect.set(left + start, top, right + start, bottom);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        initVelocityTrackerIfNotExists();
        mVelocityTracker.addMovement(event);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A touch that lands during a fling counts as a drag at once, catching the moving
                // ruler without waiting for touch slop.
                mIsDragged = !mOverScroller.isFinished();
                if (mIsDragged && getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                if (!mOverScroller.isFinished()) {
                    mOverScroller.abortAnimation();
                }
                mLastMotionX = (int) event.getX();
                break;
            case MotionEvent.ACTION_MOVE:
                int x = (int) event.getX();
                int dx = mLastMotionX - x;
                if (!mIsDragged && Math.abs(dx) > mTouchSlop) {
                    if (getParent() != null) {
                        getParent().requestDisallowInterceptTouchEvent(true);
                    }
                    mIsDragged = true;
                    if (dx > 0) {
                        // The slop is taken off the first delta so the content does not jump by
                        // the slop distance when dragging starts.
                        dx -= mTouchSlop;
                    } else {
                        dx += mTouchSlop;
                    }
                }
                if (mIsDragged) {
                    mLastMotionX = x;
                    if (getScrollX() <= getMinimumScroll() || getScrollX() >= getMaximumScroll()) {
                        // 超出滑动范围阻尼
                        dx *= 0.7;
                        // Range max + min with over-scroll width/2 - cell/2 clamps to about
                        // [getMinimumScroll, getMaximumScroll]. At width 1080 and 35 px cells this
                        // is -523 to 4519, against bounds of -522 and 4518.
                        if (overScrollBy(dx, 0, getScrollX(), getScrollY(),
                                getMaximumScroll() + getMinimumScroll(), 0, getWidth() / 2 - getIndicateWidth() / 2, 0, true)) {
                            // overScrollBy returns true when it clamped, so motion that hit the
                            // edge is dropped before the release velocity is measured.
                            mVelocityTracker.clear();
                        }
                    } else {
                        if (overScrollBy(dx, 0, getScrollX(), getScrollY(),
                                getMaximumScroll() + getMinimumScroll(), 0, getWidth() / 2 - getIndicateWidth() / 2, 0, true)) {
                            mVelocityTracker.clear();
                        }
                    }

                }
                break;
            case MotionEvent.ACTION_CANCEL:
                if (mIsDragged) {
                    // If a cancel arrives while a fling is still running, the fling keeps going;
                    // otherwise the ruler springs back into range.
                    if (mOverScroller.isFinished()) {
                        sprintBack();
                    }
                }
                mIsDragged = false;
                recycleVelocityTracker();
                break;
            case MotionEvent.ACTION_UP:
                if (mIsDragged) {
                    // Velocity is in pixels per 500 ms, capped by the system maximum fling
                    // velocity.
                    mVelocityTracker.computeCurrentVelocity(500, mMaximumVelocity);
                    int xv = (int) mVelocityTracker.getXVelocity();
                    if (Math.abs(xv) > mMinimumVelocity) {
                        // The sign is flipped because moving the finger left must increase
                        // scrollX.
                        fling(-xv);
                    } else {
                        sprintBack();
                    }
                }
                mIsDragged = false;
                recycleVelocityTracker();
                break;
            default:
                break;
        }
        return true;
    }


    private void refreshValues() {
        mInnerWidth = (mEndRange - mBeginRange) * getIndicateWidth();
        invalidateView();
    }

    public void setHighLightList(List<HighLightModel> models) {
        timeList.clear();
        timeList.addAll(models);
    }

    public void setHighLightListV2(List<HighLightModel> models) {
        mInnerWidth = percentCount * getIndicateWidth();
        // The width grows to cover the latest end past 1 among the models. An end of 1.5 turns
        // 5040 into 7560, and mEndRange becomes 216.
        for (int i = 0; i < models.size(); i++) {
            if (models.get(i).endPerent > 1) {
                mInnerWidth = Math.max(mInnerWidth, (int) (percentCount * getIndicateWidth() * models.get(i).endPerent));
            }
        }
        // The scrollable end follows the widened width, for example 7560 / 35 = 216.
        mEndRange = mInnerWidth / getIndicateWidth();
        // Replaces the list in place; the one-argument overload does not redraw, but
        // invalidateView below does.
        setHighLightList(models);
        invalidateView();
    }

    public void setHighLightList(List<HighLightModel> models, float posi) {
        mInnerWidth = percentCount * getIndicateWidth();
        for (int i = 0; i < models.size(); i++) {
            if (models.get(i).endPerent > 1) {
                mInnerWidth = Math.max(mInnerWidth, (int) (percentCount * getIndicateWidth() * models.get(i).endPerent));
            }
        }
        mEndRange = mInnerWidth / getIndicateWidth();
        setHighLightList(models);

        // Marks the last model as the tag for the next onAns; an empty list leaves -1. This
        // overload does not redraw.
        scrolledPosi = models.size() - 1;
    }


    public void setTimeOfDegree(int degreeFirst, int degreeSecond) {
        // (300, 1800) passes and gives 288 cells; (700, 3600) is ignored because 86400 % 700 =
        // 300. A zero first degree throws ArithmeticException from the remainder.
        if (degreeSecond % degreeFirst == 0 && 24 * 60 * 60 % degreeFirst == 0 && 24 * 60 * 60 % degreeSecond == 0) {
            timeOfFirstDegree = degreeFirst;
            timeOfSecondDegree = degreeSecond;
            percentCount = 24 * 60 * 60 / timeOfFirstDegree;
            mEndRange = percentCount;
            refreshValues();
        }

    }

    private int getIndicateWidth() {
        // One cell is the bar width plus padding on both sides, for example 5 + 15 + 15 = 35.
        return mIndicateWidth + mIndicatePadding + mIndicatePadding;
    }

    private int getMinimumScroll() {
        // At this scrollX the view centre falls on the centre of cell 0. Width 1080 and 35 px
        // cells give -(1045) / 2 = -522.
        return -(getWidth() - getIndicateWidth()) / 2 + getStartOffsets();
    }

    private int getMaximumScroll() {
        // At this scrollX the view centre falls on the centre of cell mEndRange.
        return (getMinimumScroll() + mInnerWidth);
    }

    private int getStartOffsets() {
        // Added to every cell position; while it returns 0 it shifts nothing.
        return 0;
    }

    /**
     * 调整指示线位置
     */

    private void adjustIndicate() {
        if (!mOverScroller.isFinished()) {
            mOverScroller.abortAnimation();
        }
        // Snaps to the nearest tick centre and animates there only when it is not already there.
        int selected = computeSelectedPosition();
        int finalScroll = getScrollByPosition(selected);
        int startX = getScrollX();
        int dx = finalScroll - startX;
        if (dx != 0) {
            mOverScroller.startScroll(getScrollX(), getScrollY(), dx, 0);
            invalidateView();
        }
    }

    public void fling(int velocityX) {
        // Flings stop at the ruler's bounds and have no overshoot distance.
        mOverScroller.fling(getScrollX(), getScrollY(), velocityX, 0,
                getMinimumScroll(), getMaximumScroll(), 0, 0, 0, 0);
        invalidateView();
    }

    public void sprintBack() {
        // Animates back to the nearest bound when scrollX lies outside [min, max]; otherwise the
        // scroller finishes at once.
        mOverScroller.springBack(getScrollX(), getScrollY(), getMinimumScroll(), getMaximumScroll(), 0, 0);
        invalidateView();
    }

    public void setOnScaleListener(OnScaleListener scaleListener) {
        // A null listener is ignored, so the current one cannot be removed this way.
        if (scaleListener != null) {
            mListener = scaleListener;
        }
    }

    private int getScrollByPosition(int position) {
        computeIndicateLoc(mIndicateLoc, position);
        //mIndicateLoc.left  位置乘以宽度
        return mIndicateLoc.left - getStartOffsets() + getMinimumScroll();
    }

    /**
     * 计算当前指示线的位置
     */

    public int computeSelectedPosition() {
        // Adding half a cell rounds to the nearest tick: an offset of 1000 px gives 1017 / 35 =
        // 29, where getFloatPosi gives 28.57.
        int tmp = getScrollX() - getMinimumScroll() + getIndicateWidth() / 2;
        tmp = Math.min(mInnerWidth, tmp);
        tmp = Math.max(0, tmp);
        return tmp / getIndicateWidth();
    }

    public float getFloatPosi() {
        int tmp = getScrollX() - getMinimumScroll();
        tmp = Math.min(mInnerWidth, tmp);
        tmp = Math.max(0, tmp);

        // Fractional tick index under the view centre; dividing it by percentCount gives the day
        // fraction sent to the listener.
        float lol = (float) tmp / (float) getIndicateWidth();
        return lol;
    }

    /**
     * 平滑移动到制定位置
     */

    public void smoothScrollTo(int position) {
        // Positions are counted from mBeginRange; anything past mEndRange is ignored without
        // scrolling.
        if (position < 0 || mBeginRange + position > mEndRange) {
            return;
        }
        if (!mOverScroller.isFinished()) {
            mOverScroller.abortAnimation();
        }
        int scrollTo = getScrollByPosition(position);
        int startX = getScrollX();
        int dx = scrollTo - startX;
        mOverScroller.startScroll(getScrollX(), getScrollY(), dx, 0);
        invalidateView();
    }

    public void smoothScrollToValue(int value) {
        smoothScrollTo(value - mBeginRange);
    }

    public void smoothScrollToValueF(float percent) {

        // 0.5 with 35 px cells and width 1080 gives 2520 - 522 = 1998. percent is not
        // range-checked and is scaled by the day width even on a widened ruler.
        int scrollTo = (int) (percent * (percentCount * getIndicateWidth())) + getMinimumScroll();
        if (!mOverScroller.isFinished()) {
            mOverScroller.abortAnimation();
        }
        int startX = getScrollX();
        int dx = scrollTo - startX;
        mOverScroller.startScroll(getScrollX(), getScrollY(), dx, 0);
        invalidateView();
    }

    public void scrollToValueF(float percent) {

        int scrollTo = (int) (percent * (percentCount * getIndicateWidth())) + getMinimumScroll();
        if (!mOverScroller.isFinished()) {
            mOverScroller.abortAnimation();
        }

        // View.scrollTo does not pass through onOverScrolled, so this jump sends no onPercent and
        // sets no trulyScrolled flag.
        scrollTo(scrollTo, 0);
        invalidateView();
    }

    public void smoothScrollToValueF(float percent, int scrolledPosi) {
        // The tag is stored before scrolling so that the onAns sent when this scroll settles
        // carries it.
        this.scrolledPosi = scrolledPosi;
        smoothScrollToValueF(percent);
    }

    private void onScaleChanged(int scale) {
        if (mListener != null) {
            mListener.onScaleChanged(scale);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    private int computeTextHeight() {
        Paint.FontMetrics fm = mTextPaint.getFontMetrics();
        return (int) (fm.descent - fm.ascent);
    }

    private boolean isAlignTop() {
        return (mGravity & Gravity.TOP) == Gravity.TOP;
    }

    /**
     * 设置刻度尺的位置
     */
    public void setGravity(int gravity) {
        mGravity = gravity;
        invalidateView();
    }

    @Override
    protected void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY) {
        // While an animation runs, the scroll is applied directly; touch-driven moves go through
        // scrollTo.
        if (!mOverScroller.isFinished()) {
            final int oldX = getScrollX();
            final int oldY = getScrollY();
            setScrollX(scrollX);
            onScrollChanged(scrollX, scrollY, oldX, oldY);
        } else {
            super.scrollTo(scrollX, scrollY);
        }

        if (mListener != null) {
            trulyScrolled = true;
            computeSelectedPosition();
            if (mListener != null) {
                // Fraction of the day under the centre: tick 72 of 144 gives 0.5. On a widened
                // ruler the value can exceed 1.
                mListener.onPercent(getFloatPosi() / percentCount);
            }
        }
    }

    /**
     * Set by any scroll step reported to a listener and cleared once onAns has fired, so each
     * settled scroll reports once.
     */
    private boolean trulyScrolled = false;

    @Override
    public void computeScroll() {
        if (mOverScroller.computeScrollOffset()) {
            int x = getScrollX();
            int y = getScrollY();
            // Animated steps may overshoot the max by up to the view width before the scroller's
            // own bounds pull them back.
            overScrollBy(mOverScroller.getCurrX() - x, mOverScroller.getCurrY() - y,
                    x, y, getMaximumScroll(), 0, getWidth(), 0, false);
            invalidateView();
        } else if (!mIsDragged) {
            if (mIsAutoAlign) {
                // When a snap starts here, onAns still runs in this same call with the position
                // before the snap; the snap's steps then set trulyScrolled again for a later
                // report.
                adjustIndicate();
            }

            if (mListener != null && trulyScrolled) {
                if (mListener != null) {
                    mListener.onAns(getFloatPosi() / percentCount, scrolledPosi);
                    // The tag applies to a single settle only.
                    scrolledPosi = -1;
                    trulyScrolled = false;
                }
            }
        }
    }

    @Override
    protected int computeHorizontalScrollRange() {
        // Used for scrollbar and over-scroll calculations.
        return (getMaximumScroll());
    }

    public void invalidateView() {
        // Schedules a redraw on the next animation frame; drawing in turn calls computeScroll,
        // which keeps scroller animations advancing.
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
     * 设置指示线的宽度
     */
    public void setIndicateWidth(int indicateWidth) {
        mIndicateWidth = indicateWidth;
        refreshValues();
    }

    /**
     * 设置指示线的padding
     */
    public void setIndicatePadding(int indicatePadding) {
        mIndicatePadding = indicatePadding;
        refreshValues();
    }

    /**
     * 设置是否需要绘制文字
     */
    public void setWithText(boolean withText) {
        mIsWithText = withText;
        refreshValues();
    }

    /**
     * 设置是否自动调整指示线位置
     */
    public void setAutoAlign(boolean autoAlign) {
        mIsAutoAlign = autoAlign;
        refreshValues();
    }

    public boolean isWithText() {
        return mIsWithText;
    }

    public boolean isAutoAlign() {
        return mIsAutoAlign;
    }


    /**
     * Local-time fraction of the day: 12:00:00.500 gives 43200 / 86400 = 0.5.
     */
    public static float getPercentOfday(long timeMill) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timeMill);
        // Milliseconds are left unchanged, so they cancel out of the difference and the result
        // keeps whole seconds only.
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        float offset = (timeMill - calendar.getTimeInMillis()) / 1000f;

        return offset / TOTAL_DURATION;

    }
}
