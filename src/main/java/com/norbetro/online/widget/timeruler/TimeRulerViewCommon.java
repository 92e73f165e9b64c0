/*
 * Draws a horizontally scrolling day timeline of evenly spaced tick marks, each standing for 86400
 * / totalRange seconds, with time labels every sixth tick, colored highlight intervals and a
 * cursor held at the view's horizontal center while within range. setRange picks the tick window
 * [mBeginRange, mEndRange] as fractions of totalRange and fixes the scrollable width mInnerWidth.
 * The scroll limits put the first tick at screen center at the minimum and the last tick there at
 * the maximum. Drags go through overScrollBy, and flings and spring-backs go through an
 * OverScroller that computeScroll advances each frame; both paths end in onOverScrolled, which
 * reports the centered position to the OnScaleListener as a fraction of totalRange, and
 * computeScroll sends one final onAns when movement settles. mIndicateLoc is a shared scratch
 * rectangle reused by most drawing and position helpers.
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
import com.norbetro.online.util.DateUtilKt;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * 时间标尺
 */
public class TimeRulerViewCommon extends View {
    final String TAG = TimeRulerViewCommon.class.getSimpleName();

    /**
     * Supplies label text for a tick; the argument is seconds from the start of the day (tick
     * value times 86400 / totalRange), and a null formatter falls back to HH:mm.
     */
    public interface DateStrFormatter{
        String formatDateStr(int s);
    }
    int mTextColor;
    float mTextSize;
    Paint mTextPaint;
    protected int mIndicatePadding;
    float mIndicateScale;
    /**
     * Window end in tick units, inclusive; onDraw draws mEndRange - mBeginRange + 1 ticks.
     */
    int mEndRange;
    int mIndicateWidth;
    int mIndicateColor;     // 指示器颜色
    protected Rect mIndicateLoc; // 指示器位置
    Paint mIndicatePaint;   // 指示器画笔
    /**
     * Ticks per day; the default 2880 makes each tick 30 seconds, and onDraw's integer division
     * drops any remainder when totalRange doesn't divide 86400.
     */
    int totalRange;
    int mBeginRange;
    // 中部大一些线的间隔格子
    int longIndicateSpace = 2;

    /**
     * Only the TOP bits are tested: with them, labels go below the tick band, otherwise above it.
     */
    private int mGravity;   // 标尺绘制的位置

    private OverScroller mOverScroller;
    private int mMinimumVelocity;
    private int mMaximumVelocity;
    /**
     * True once a move passes the touch slop or when a touch lands on a running fling; it gates
     * scrolling, flinging on release and the settle callback in computeScroll.
     */
    private boolean mIsDragged;
    /**
     * Updated only while dragging, so the distance builds up across moves until it passes the
     * slop.
     */
    private int mLastMotionX;

    /**
     * Scrollable content width in pixels, rangeDt times the slot width; it stays 0 until setRange
     * runs, so the minimum and maximum scroll coincide until then.
     */
    protected int mInnerWidth; // 内部size

    private boolean mIsAutoAlign = false; // 惯性停止后是否自动对齐刻度线

    private Paint rectPaint;
    private boolean mIsWithText = true;
    private int scrolledPosi = -1;
    List<HighLightModel> timeList = new ArrayList<>();
    List<HighLightModel> focusList = new ArrayList<>();
    /**
     * Set on each scroll report and cleared after onAns, so computeScroll sends onAns once per
     * settled movement rather than on every idle frame.
     */
    private boolean trulyScrolled = false;

    DateStrFormatter dateFormatter = null;

    /**
     * Reused by getDateStr for every label; it keeps the date it was created with, and only its
     * time fields are reset.
     */
    private Calendar ca = Calendar.getInstance();

    /**
     * Also resets mEndRange to the full day, but not rangeDt or mInnerWidth; call setRange
     * afterwards, since setRange scales by totalRange.
     */
    public void setTotalRange(int totalRange) {
        this.totalRange = totalRange;
        mEndRange = totalRange;
    }

    public void setLongIndicateSpace(int longIndicateSpace) {
        this.longIndicateSpace = longIndicateSpace;
    }

    private void setTestRange(){
        mBeginRange = 2660;
        mEndRange = 45*60;
        rangeDt = mEndRange - mBeginRange;
        mInnerWidth = rangeDt * getIndicateWidth();
    }

    private int rangeDt;

    /**
     * begin and end are fractions of totalRange, truncated to ticks. Example: totalRange 2880,
     * begin 0.25 and end 0.5 give ticks 720 to 1440, rangeDt 720 and, with a 35 px slot,
     * mInnerWidth 25200. It does not redraw.
     */
    public void setRange(float begin, float end){
        mBeginRange = (int) (begin * totalRange);
        mEndRange = (int) (end * totalRange);
        rangeDt = mEndRange - mBeginRange;
        mInnerWidth = rangeDt * getIndicateWidth();
    }

    public TimeRulerViewCommon(Context context, AttributeSet attrs, int defStyleAttr2) {
        super(context, attrs, defStyleAttr2);
        // Attributes are read by raw position in the RulerView styleable array, so reordering that
        // declaration changes which value lands in which field.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.RulerView);
        mIndicateColor = typedArray.getColor(3, Color.BLACK);
        mTextColor = typedArray.getColor(16, Color.GRAY);
        mTextSize = typedArray.getDimension(18, 18.0f);
        mBeginRange = typedArray.getInt(1, 0);
        totalRange = 720 * 4;
        mEndRange = totalRange;
        mIndicateWidth = (int) typedArray.getDimension(5, 5.0f);
        mIndicatePadding = (int) typedArray.getDimension(4, 15.0f);
        typedArray.recycle();
        // Gravity comes from the framework attribute in a second lookup and defaults to BOTTOM,
        // which puts labels above the ticks.
        typedArray = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.gravity});
        mGravity = typedArray.getInt(typedArray.getIndex(0), Gravity.BOTTOM);
        typedArray.recycle();

        mIndicateScale = 0.6f;
        initValue();
    }

    public TimeRulerViewCommon(Context context) {
        this(context, null);
    }

    public TimeRulerViewCommon(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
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

        mIndicateLoc = new Rect();
    }

    /**
     * 绘制背景矩形（实际上与滚动距离有关，因为整个矩形都是可滚动的）
     * @param canvas
     */
    protected void drawBg(Canvas canvas) {
        Paint p = new Paint();
        p.setColor(Color.parseColor("#E4E7EC"));
        // Position 0 gives the first slot's left edge; starting at its center and spanning
        // mInnerWidth ends at the last tick's center, matching the scroll limits. This call also
        // leaves mIndicateLoc set for drawHighLight.
        computeIndicateLoc(mIndicateLoc, 0);
        int left = mIndicateLoc.left + getIndicateWidth() / 2;
        canvas.drawRect(left, mIndicateLoc.top, left + mInnerWidth, mIndicateLoc.bottom, p);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Order matters: drawHighLight uses the mIndicateLoc left by drawBg, ticks and labels
        // paint over the bands, and the cursor is drawn last, on top.
        int i = canvas.save();

        drawBg(canvas);
        drawHighLight(canvas);
        int count = 0;
        // Seconds per tick, truncated: 86400 / 2880 = 30.
        final int perSecond = 86400 / totalRange;
        // count is the slot index from the window start, so slot 0 is mBeginRange; long ticks and
        // labels follow count, not the absolute tick value.
        for (int indicateValue = mBeginRange; indicateValue <= mEndRange; ++indicateValue) {
            drawIndicate(canvas, count);
            if (mIsWithText && (count % 6 == 0)) {
                if(dateFormatter == null){
                    // Example: tick 1440 at 30 s per tick is 43200 s, labelled 12:00.
                    String res = getDateStr(indicateValue * perSecond);
                    drawText(canvas, count, res);
                }
                else {
                    drawText(canvas, count, dateFormatter.formatDateStr((indicateValue * perSecond)));
                }
            }
            count++;
        }
        // 绘制中间的指示条
        drawCursor(canvas);
        canvas.restoreToCount(i);
    }

    public void setDateFormatter(DateStrFormatter blk){
        this.dateFormatter = blk;
    }

    /**
     * 绘制滚动游标
     * @param canvas
     */
    void drawCursor(Canvas canvas){
        Paint p = new Paint();
        p.setColor(Color.parseColor("#2E89FA"));
        mIndicatePaint.setStyle(Paint.Style.FILL);
        // At the minimum scroll, the screen center sits on the first slot's middle, so v slots
        // plus half a slot stays under the center. v is clamped, so during overscroll the cursor
        // stops at the first or last tick.
        float v = getFloatPosi();
        float posi = v * getIndicateWidth();


        float realX = posi + getIndicateWidth()/2 ;
        // Only the vertical extent of the band is used here.
        computeIndicateLoc(mIndicateLoc, 0);
        canvas.drawRect(realX, mIndicateLoc.top, realX + mIndicateWidth, mIndicateLoc.bottom, p);
    }

    /**
     * 绘制高亮区间
     * @param canvas
     */

    void drawHighLight(Canvas canvas){
        Paint p = new Paint();
        p.setColor(Color.parseColor("#84b3ec"));

        // Both lists are drawn in one pass; focus intervals come later and paint over timeline
        // intervals.
        List<HighLightModel> list = new ArrayList<>();
        list.addAll(timeList);
        list.addAll(focusList);

        // Relies on mIndicateLoc still holding slot 0 from drawBg; tick and label drawing
        // overwrite it, so this must run before them.
        int zeroX = mIndicateLoc.left + getIndicateWidth() / 2;

        for(int i = 0 ; i < list.size() ; i++){
            HighLightModel m = list.get(i);
            // Percentages become tick units, e.g. beginPercent 0.5 with totalRange 2880 is tick
            // 1440.
            float beginPosi = m.beginPercent * totalRange;
            float endPosi = m.endPerent * totalRange;

            if(m.highLightColor == 0)
                p.setColor(Color.parseColor("#84b3ec"));
            else
                p.setColor(m.highLightColor);

            // Intervals entirely outside the window are skipped; partly visible ones are clamped
            // to its edges.
            if(endPosi < mBeginRange || beginPosi > mEndRange)
                continue;
     
            beginPosi = beginPosi >= mBeginRange ? beginPosi : mBeginRange;
            endPosi = endPosi <= mEndRange ? endPosi : mEndRange;

            // x = (tick - mBeginRange) * slot + zeroX. Example: tick 1440, mBeginRange 1200, a 35
            // px slot and zeroX 17 give 240 * 35 + 17 = 8417.
            canvas.drawRect(beginPosi * getIndicateWidth() + zeroX - mBeginRange * getIndicateWidth(), mIndicateLoc.top, endPosi * getIndicateWidth() + zeroX - mBeginRange * getIndicateWidth(), mIndicateLoc.bottom, p);
        }
    }

    /**
     * Zeroes hour and minute and puts all seconds in SECOND; the lenient Calendar carries the
     * overflow into minutes and hours, so 3690 becomes 01:01. Values of 86400 or more roll into
     * the next day and show as 00:xx.
     */
    private String getDateStr(int indicateValue) {
            ca.set(Calendar.HOUR_OF_DAY, 0);
            ca.set(Calendar.MINUTE, 0);
            ca.set(Calendar.SECOND, indicateValue);
            return DateUtilKt.longToString(ca.getTimeInMillis(), "HH:mm");
    }

    protected void drawIndicate(Canvas canvas, int position) {
        computeIndicateLoc(mIndicateLoc, position);
        // Long ticks run from 2/15 to 13/15 of the band height, and the rest fill its middle
        // third; the width is the slot minus padding on each side, i.e. mIndicateWidth.
        int indicateHeight = mIndicateLoc.bottom - mIndicateLoc.top;

        int left = mIndicateLoc.left + mIndicatePadding;
        int right = mIndicateLoc.right - mIndicatePadding;
        int top = mIndicateLoc.top + indicateHeight * 2 / 15;
        float bottom = top + indicateHeight * 11 / 15;
        mIndicatePaint.setColor(mIndicateColor);
        // longIndicateSpace must not be zero, or this modulo throws ArithmeticException; slot 0 is
        // always long.
        if (position % longIndicateSpace != 0) {
            top = mIndicateLoc.top;
            top = top + indicateHeight / 3;
            bottom = top + indicateHeight / 3;
        }
        canvas.drawRect(left, top, right, bottom, mIndicatePaint);
    }

    protected void drawText(Canvas canvas, int position, String text) {
        // Repeats the every-sixth-slot check from onDraw, so direct callers get the same spacing.
        if (position % 6 != 0) return;
        computeIndicateLoc(mIndicateLoc, position);

        int textHeight = computeTextHeight();
        mTextPaint.setColor(mTextColor);
        mTextPaint.setTextSize(mTextSize);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        int x = (mIndicateLoc.left + mIndicateLoc.right) / 2;
        // With TOP gravity the baseline sits 6/5 of a text height below the band, in the strip
        // computeIndicateLoc reserved.
        int y = mIndicateLoc.bottom + textHeight * 6 / 5;
        if (!isAlignTop()) {
            y = mIndicateLoc.top;
            // getTextBounds overwrites the shared mIndicateLoc with the text bounds, whose top is
            // negative for ordinary text. Adding half of it to the band top lifts the baseline
            // into the label strip above, so any later use must recompute mIndicateLoc.
            mTextPaint.getTextBounds(text, 0, text.length(), mIndicateLoc);
            y = y + mIndicateLoc.top / 2;
        }

        canvas.drawText(text, x, y, mTextPaint);
    }

    /**
     * Maps a slot index to its rectangle in content coordinates. x is position times slot width; y
     * is the padded height minus the label strip, taking 5/4 of a text height at the bottom for
     * TOP gravity or one text height at the top otherwise. A null rect is ignored.
     */
    protected void computeIndicateLoc(Rect rect, int position) {
        if (rect == null) return;
        int h = getHeight();
        int width = getIndicateWidth();
        int left = width * position;
        int right = left + width;

        int top = getPaddingTop();
        int bottom = h - getPaddingBottom();
        if (mIsWithText) {
            int textHeight = computeTextHeight();
            if (isAlignTop()) {
                bottom -= textHeight * 5 / 4;
            } else {
                top += textHeight;
            }
        }
        int offset = getStartOffsets();
        rect.set(left + offset, top, right + offset, bottom);
    }

    private VelocityTracker mVelocityTracker;
    private int mTouchSlop;
    private static final double SENSITIVITY = 0.7;


    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        initVelocityTrackerIfNotExists();
        mVelocityTracker.addMovement(ev);
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A touch landing on a running fling counts as a drag at once and stops the fling,
                // so the user can catch the ruler.
                mIsDragged = !mOverScroller.isFinished();

                if(mIsDragged && getParent() != null){
                    getParent().requestDisallowInterceptTouchEvent(true);
                }

                if (!mOverScroller.isFinished()) {
                    mOverScroller.abortAnimation();
                }
                mLastMotionX = (int) ev.getX();

                break;
            case MotionEvent.ACTION_MOVE:
                int deltaX = (int) ev.getX();
                int diffX = mLastMotionX - deltaX;
                // The first move past the slop starts the drag; subtracting the slop keeps the
                // content from jumping by that amount.
                if (!mIsDragged && Math.abs(diffX) > mTouchSlop) {
                    if (getParent() != null) {
                        getParent().requestDisallowInterceptTouchEvent(true);
                    }
                    mIsDragged = true;
                    if (diffX > 0) {
                        diffX -= mTouchSlop;
                    } else {
                        diffX += mTouchSlop;
                    }
                }
                if (mIsDragged) {
                    mLastMotionX = deltaX;
                    // Inside the limits the content follows the finger one to one. At or past an
                    // edge only 0.7 of the movement applies, giving resistance while overscrolled
                    // by up to half the view width less half a slot.
                    if (getScrollX() > getMinimumScroll() && getScrollX() < getMaximumScroll()) {
                        if (overScrollBy(diffX, 0, getScrollX(), getScrollY(), getMaximumScroll() + getMinimumScroll(), 0, getWidth() / 2 - getIndicateWidth() / 2, 0, true)) {
                            // overScrollBy returns true when clamped; clearing the tracker then
                            // stops the release from flinging on the earlier speed.
                            mVelocityTracker.clear();
                        }
                    } else {
                        if (overScrollBy((int) (diffX * SENSITIVITY), 0, getScrollX(), getScrollY(), getMaximumScroll() + getMinimumScroll(), 0, getWidth() / 2 - getIndicateWidth() / 2, 0, true)) {
                            mVelocityTracker.clear();
                        }
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                if (mIsDragged) {
                    final VelocityTracker velocityTracker = mVelocityTracker;
                    // Velocity is in pixels per 500 ms, checked against the platform minimum, and
                    // negated because dragging right scrolls toward smaller scrollX.
                    velocityTracker.computeCurrentVelocity(500, mMaximumVelocity);
                    int initialVelocity = (int) velocityTracker.getXVelocity();

                    if ((Math.abs(initialVelocity) > mMinimumVelocity)) {
                        fling(-initialVelocity);
                    } else {
                        sprintBack();
                    }
                }
                mIsDragged = false;
                recycleVelocityTracker();
                break;
            case MotionEvent.ACTION_CANCEL:
                // On cancel a running fling is left to finish; otherwise the view springs back
                // inside the limits.
                if (mIsDragged && mOverScroller.isFinished()) {
                    sprintBack();
                }
                mIsDragged = false;
                recycleVelocityTracker();
                break;

        }
        // Every event is consumed, so the view receives the whole gesture.
        return true;
    }

    /**
     * Replaces the focus intervals without redrawing; invalidateView shows them.
     */
    public void setFocusList(List<? extends HighLightModel> obj){
        focusList.clear();
        focusList.addAll(obj);
    }

    public void setHighLightList(List<? extends HighLightModel> obj){
        timeList.clear();
        timeList.addAll(obj);
    }

    /**
     * Same as setHighLightList, plus a redraw on the next frame.
     */
    public void setHighLightListV2(List<? extends HighLightModel> obj){
        setHighLightList(obj);
        invalidateView();
    }

    /**
     * Obtained lazily on a gesture's first event and recycled on up or cancel, so each gesture
     * starts with fresh samples.
     */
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
     * Slot width is the mark plus padding on both sides: 5 + 15 + 15 = 35 px with the defaults.
     */
    protected int getIndicateWidth() {
        return mIndicateWidth + mIndicatePadding + mIndicatePadding;
    }

    /**
     * ingdicate的起始偏移
     * @return
     */
    private int getStartOffsets() {
        return 0;
    }

    /**
     * Negative scroll that puts the first slot's center at the view center; with width 1080 and a
     * 35 px slot it is -1045 / 2 = -522.
     */
    private int getMinimumScroll() {
        return -(getWidth() - getIndicateWidth()) / 2 + getStartOffsets();
    }

    private int getMaximumScroll() {
        // Puts the last tick at the center; equals the minimum while mInnerWidth is 0.
        return mInnerWidth + getMinimumScroll();
    }

    /**
     * Aborts any motion and smoothly scrolls to the nearest tick's scroll position.
     */
    private void adjustIndicate() {
        if (!mOverScroller.isFinished()) {
            mOverScroller.abortAnimation();
        }
        int allDx = getScrollByPosition(computeSelectedPosition()) - getScrollX();
        if (allDx != 0) {
            mOverScroller.startScroll(getScrollX(), getScrollY(), allDx, 0);
            invalidateView();
        }
    }

    public void fling(int velocityX) {
        // Flings within the strict limits with no overscroll, then requests frames so
        // computeScroll drives it.
        mOverScroller.fling(getScrollX(), getScrollY(), velocityX, 0, getMinimumScroll(), getMaximumScroll(), 0, 0, 0, 0);
        invalidateView();
    }

    public void smoothScrollToValueF(float selectTime){
    }


    public void setGravity(int gravity) {
        mGravity = gravity;
        invalidateView();
    }

    public void sprintBack() {
        // Animates scrollX back to the nearest limit when outside them; inside them the scroller
        // has nothing to do.
        mOverScroller.springBack(getScrollX(), getScrollY(), getMinimumScroll(), getMaximumScroll(), 0, 0);
        invalidateView();
    }

    /**
     * 判断那一格在窗口中间
     * @return
     */
    private int computeSelectedPosition() {
        int scrollX = getScrollX();
        // Adding half a slot before dividing rounds to the nearest tick: 8421 px from the minimum
        // with 35 px slots gives (8421 + 17) / 35 = 241.
        int allDx = scrollX - getMinimumScroll() + getIndicateWidth() / 2;
        allDx = Math.max(0, Math.min(mInnerWidth, allDx));

        return allDx / getIndicateWidth();
    }

    /**
     * 判断现在滚动条滚动到第几个刻字处
     * @return
     */
    float getFloatPosi(){
        int scrollX = getScrollX();
        int allDx = scrollX - getMinimumScroll();
        // Same offset without rounding, clamped to 0..mInnerWidth; 8421 / 35 gives about 240.6
        // slots.
        allDx = Math.max(0, Math.min(mInnerWidth, allDx));

        float ddX = 1.0f * allDx / getIndicateWidth();

        return ddX;
    }

    /**
     * 通过原本计算的所选中的index所返回的滚动坐标
     * @param position
     * @return
     */
    private int getScrollByPosition(int position) {
        computeIndicateLoc(mIndicateLoc, position);
        // Inverse of computeSelectedPosition: slot index times slot width plus the minimum scroll.
        return mIndicateLoc.left - getStartOffsets() + getMinimumScroll();
    }

    /**
     * 按占总刻度的比例滚动到对应位置
     * @param t
     */
    public void scrollToValueF(float t){
        // Converts the fraction to slots from the window start, and values at or before that start
        // leave the view where it is. Example: t 0.5, totalRange 2880 and mBeginRange 1200 give
        // 240 slots, so scrollX is 240 * 35 - 522 = 7878.
        float posi = t * totalRange - mBeginRange;
        if(posi <= 0){
            return;
        }
        int allDx = (int)(posi * getIndicateWidth());
        allDx += getMinimumScroll();

        // Stops any fling so it doesn't move the view away from the new position on the next
        // frame.
        if (!mOverScroller.isFinished()) {
            mOverScroller.abortAnimation();
        }
        scrollTo(allDx,0);
        invalidateView();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * 计算文字的高度
     *
     * @return
     */
    int computeTextHeight() {
        Paint.FontMetrics fm = mTextPaint.getFontMetrics();
        // Ascent-to-descent height; it both reserves the label strip and places labels, so
        // changing mTextSize also moves the tick band.
        return (int) (fm.descent - fm.ascent);
    }

    private boolean isAlignTop() {
        // Requires both TOP bits, so BOTTOM and CENTER_VERTICAL both count as not top.
        return (mGravity & Gravity.TOP) == Gravity.TOP;
    }

    private OnScaleListener mListener;
    public void setOnScaleListener(OnScaleListener lis){
        // A null listener is ignored, so this setter can't remove an existing listener.
        if(lis != null){
            this.mListener = lis;
        }
    }

    @Override
    protected void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY) {
        // While the scroller runs, scrollX is set directly and onScrollChanged is raised by hand;
        // otherwise scrollTo is used.
        if (!mOverScroller.isFinished()) {
            final int oldX = getScrollX();
            final int oldY = getScrollY();
            setScrollX(scrollX);
            onScrollChanged(scrollX, scrollY, oldX, oldY);
        } else {
            super.scrollTo(scrollX, scrollY);
        }

        // 判断当前中间的是哪个刻度
        if (mListener != null) {
            computeSelectedPosition();
            trulyScrolled = true;

            if(mListener != null){
                // Reports the centered position as a fraction of the day, (float slot +
                // mBeginRange) / totalRange, e.g. (240 + 1200) / 2880 = 0.5, and marks the
                // movement for the final onAns.
                int dt = mBeginRange;
                float fpos = getFloatPosi();
                float e = fpos + dt;
                float f = e / totalRange;
                mListener.onPercent(f);
            }
        }
    }

    @Override
    public void computeScroll() {
        // Each frame while the scroller runs, its current x is applied as a delta through
        // overScrollBy, which ends in onOverScrolled and its report; another frame is then
        // requested.
        if (mOverScroller.computeScrollOffset()) {
            final int oldX = getScrollX();
            final int oldY = getScrollY();
            final int x = mOverScroller.getCurrX();
            final int y = mOverScroller.getCurrY();
            overScrollBy(x - oldX, y - oldY, oldX, oldY, getMaximumScroll(), 0, getWidth(), 0, false);
            invalidateView();
        } else {
            // Once the drag has ended and the scroller is idle, onAns is sent once with the
            // settled fraction, then the flag and scrolledPosi are reset.
            if (!mIsDragged) {
                if (mIsAutoAlign) {
                    adjustIndicate();
                }
                if (mListener != null && trulyScrolled) {
                    int dt = mBeginRange;
                    float fpos = getFloatPosi();
                    float e = fpos + dt;
                    float f = e / totalRange;
                    mListener.onAns(f, scrolledPosi);
                    trulyScrolled = false;
                    scrolledPosi = -1;
                }
            }
        }
    }
    @Override
    protected int computeHorizontalScrollRange() {
        // The scroll range reported to the framework is the maximum scroll.
        return getMaximumScroll();
    }


    public void invalidateView() {
        // Schedules a redraw for the next animation frame; it can be called from outside the UI
        // thread.
        postInvalidateOnAnimation();
    }
}
