/*
 * Draws a horizontally scrolling 24-hour time ruler. It has a tick every timeOfFirstDegree
 * seconds, a long tick and label every timeOfSecondDegree seconds, coloured bars for intervals
 * given as fractions of a day, and a fixed indicator at the view centre. Touch drags go through
 * overScrollBy and onOverScrolled, while flings and programmatic smooth scrolls run on an
 * OverScroller that computeScroll steps each frame. The centre position is turned into a day
 * fraction as getFloatPosi divided by percentCount; the listener gets it through onPercent on each
 * step and onAns once motion stops. percentCount, mEndRange and mInnerWidth together fix the
 * ruler's pixel width and must be kept in step.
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

/**
 * In content coordinates tick i spans i × getIndicateWidth() to (i + 1) × getIndicateWidth(). With
 * the fallback 5 px line and 15 px padding each tick is 35 px, so a 144-tick day is 5040 px wide.
 */
public class TimeRulerViewV3 extends View {
    final String TAG = TimeRulerViewV3.class.getSimpleName();
    /** 视图显示需要刻度条数量，已包含头尾两端 */
    private int mEndRange;
    private Paint rectPaint;

    /**
     * Seconds per tick; 600 gives 144 ticks per day. It changes only through setTimeOfDegree.
     */
    private int timeOfFirstDegree = 600;
    /**
     * The ratio timeOfSecondDegree / timeOfFirstDegree (6 by default) decides which tick indexes
     * get a long line and a label.
     */
    private int timeOfSecondDegree = 3600;

    /**
     * When true, computeScroll snaps the centre to the nearest tick after motion ends.
     */
    private boolean mIsAutoAlign = false;
    private boolean mIsWithText = true;

    private OverScroller mOverScroller;
    private Paint mIndicatePaint;
    private Paint mTextPaint;

    private int mIndicateColor;
    private int mTextColor;
    private float mTextSize;
    /** 标尺开始显示的刻度值（默认由0开始）*/
    private int mBeginRange;

    /** 宽度,所有刻度线加上之间的间隔*/
    private int mInnerWidth;

    private VelocityTracker mVelocityTracker;
    private int mTouchSlop;
    private int mMinimumVelocity;
    private int mMaximumVelocity;

    /** 是否属于拖拽控制 */
    private boolean mIsDragged;
    /** 手指按下的x轴坐标值 */
    private int mLastMotionX;

    /** 刻度线宽度 */
    private int mIndicateWidth;
    private int mIndicatePadding;
    /** 刻度线起始位置对齐，默认底部 */
    private int mGravity;
    /** 短刻度线相对高度比例 */
    private float mIndicateScale;

    /** 存储当前控件坐标数据的实体 */
    private Rect mIndicateLoc;

    /**
     * Intervals drawn in the recording colour; their begin and end are fractions of one day.
     */
    private List<HighLightModel> timeList = new ArrayList<>();
    /**
     * Drawn after timeList, each entry in its own highLightColor, so these cover overlapping
     * recording bars.
     */
    private List<HighLightModel> focusList = new ArrayList<>();

    /**
     * Handed to onAns when the next scroll finishes, then reset to -1.
     */
    private int scrolledPosi = -1;

    /**
     * computeScroll reports onAns only while this is true, and only onOverScrolled sets it. A jump
     * made with scrollToValueF alone therefore produces no onAns.
     */
    private boolean trulyScrolled = false;

    public TimeRulerViewV3(Context context) {
        this(context, null);
    }

    public TimeRulerViewV3(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TimeRulerViewV3(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Attributes are read by index, and the fallbacks are raw pixel values rather than dp.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RulerView);
        mIndicateColor = a.getColor(3, Color.BLACK);
        mTextColor = a.getColor(16, Color.GRAY);
        mTextSize = a.getDimension(18, 18);

        mBeginRange = a.getInt(1, 0);

        // 86400 / 600 = 144 ticks per day. Each instance keeps its own mEndRange.
        mEndRange = percentCount = 86400 / timeOfFirstDegree;

        mIndicateWidth = (int) a.getDimension(5, 5);
        mIndicatePadding = (int) a.getDimension(4, 15);
        a.recycle();

        // Gravity comes from the standard android:gravity attribute and defaults to
        // Gravity.BOTTOM, which puts labels above the bar.
        final TypedArray a2 = context.obtainStyledAttributes(attrs, new int[] { android.R.attr.gravity });
        mGravity = a2.getInt(a2.getIndex(0), Gravity.BOTTOM);
        a2.recycle();

        mIndicateScale = 0.6f;

        // Must run after the attributes are read, because it sizes mInnerWidth from mIndicateWidth
        // and mIndicatePadding and builds the text paint from mTextColor and mTextSize.
        initValue();
    }

    private void initValue() {
        mOverScroller = new OverScroller(getContext());
        // OVER_SCROLL_ALWAYS lets overScrollBy in onTouchEvent pass the scroll range by the
        // overscroll distance it is given.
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

        // 一个小刻度线 包括间距 宽度为 getIndicateWidth
        mInnerWidth = (mEndRange - mBeginRange) * getIndicateWidth();

        mIndicateLoc = new Rect();
    }

    @Override
    protected void onDraw(Canvas canvas) {


        // The canvas is already shifted by getScrollX(), so everything is drawn in content
        // coordinates with tick 0 starting at x 0.
        int save = canvas.save();
        Paint paint = new Paint();
        paint.setColor(Color.parseColor("#E4E7EC"));///空闲颜色
        // 第一个刻度的坐标
        computeIndicateLoc(mIndicateLoc, 0);
        // The grey day bar runs from the centre of tick 0 to mInnerWidth past it; with 35 px ticks
        // that is 17 to 5057.
        int left = mIndicateLoc.left + getIndicateWidth() / 2;
        int right = mIndicateLoc.left + mInnerWidth + getIndicateWidth() / 2;
        int top = mIndicateLoc.top;
        int bottom = mIndicateLoc.bottom;
        canvas.drawRect((float) left, (float) top, (float) right, (float) bottom, paint);

        Paint paint1 = new Paint();
        paint1.setColor(Color.parseColor("#84b3ec"));///录像颜色
        for (int j = 0; j < timeList.size(); j++) {
            HighLightModel model = timeList.get(j);
            // Interval ends are scaled by one day's width (percentCount ticks), not by
            // mInnerWidth. So 0.25 to 0.5 on a 5040 px day draws from 17 + 1260 = 1277 to 17 +
            // 2520 = 2537, even after the ruler is widened.
            canvas.drawRect((float) left + model.beginPercent * (percentCount * getIndicateWidth()), (float) top, (float) left + model.endPerent * (percentCount * getIndicateWidth()), (float) bottom, paint1);
        }
        for (int i = 0; i < focusList.size(); i++) {

            Paint paintf = new Paint();
            paintf.setColor(focusList.get(i).highLightColor);

            HighLightModel model = focusList.get(i);
            canvas.drawRect((float) left + model.beginPercent * (percentCount * getIndicateWidth()), (float) top, (float) left + model.endPerent * (percentCount * getIndicateWidth()), (float) bottom, paintf);


        }
        // 可视范围内的起始刻度
        int startRange = getVisibleBeginRange(left, right, getWidth());
        // Only ticks overlapping the visible window are drawn.
        int endRange = getVisibleEndRange(left, right, getWidth());

        if (startRange >= 0 && endRange >= 0 && endRange > startRange) {
            int degree = startRange;
            // degree and count always hold the same index; drawText itself skips all but long
            // ticks.
            for (int count = startRange; count <= endRange; count++, degree += 1) {
                drawIndicate(canvas, degree);
                if (mIsWithText) {
                    drawText(canvas, degree, getShowTimeText(count));
                }
            }
        }

        Paint paint2 = new Paint();
        paint2.setColor(Color.parseColor("#2E89FA"));///选中指示颜色
        mIndicatePaint.setStyle(Paint.Style.FILL);
        // 当前选中位置的指示条
        float circlePositionX = getFloatPosi() * getIndicateWidth();
        circlePositionX += getIndicateWidth()/2;
        // drawText may have overwritten mIndicateLoc with text bounds, so the bar rect is
        // recomputed before its top and bottom are used.
        computeIndicateLoc(mIndicateLoc, 0);
        canvas.drawRect(circlePositionX, mIndicateLoc.top, circlePositionX + mIndicateWidth,  mIndicateLoc.bottom, paint2);
        canvas.restoreToCount(save);
    }

    /**
     * 获取重绘时可视范围中的起始刻度，获取不到指定刻度返回-1
     */
    private int getVisibleBeginRange(int start, int end, int width) {
        // In a 1080 px view scrolled to -522 the window starts left of the bar, so the first
        // visible tick is 0. At scrollX 1000 it is (1000 - 17) / 35 = 28.
        int scrollX = getScrollX();
        int curRange = -1;
        if (scrollX < start) {
            // 布局中已跑到起始刻度范围内，即第一个可视的刻度为起始刻度
            curRange = 0;
        } else if (scrollX < end) {
            // 偏移范围在内刻度线上
            curRange = (scrollX - start) / getIndicateWidth();
        } else {
            return -1;
        }
        curRange = Math.max(curRange, mBeginRange);
        return curRange;
    }

    /**
     * 获取重绘时可视范围中的终止刻度，获取不到指定刻度则-1
     */
    private int getVisibleEndRange(int start, int end, int width) {
        // Uses the right edge of the window and adds one tick so a partly visible tick is still
        // drawn: edge 558 gives (558 + 35 - 17) / 35 = 16. Past the bar it falls back to the last
        // tick.
        int scrollX = width + getScrollX();
        int curRange = -1;
        if (scrollX < start) {
            return -1;
        } else {
            if (scrollX < end) {
                curRange = (scrollX + getIndicateWidth() - start) / getIndicateWidth();
            } else {
                curRange = mInnerWidth / getIndicateWidth();
            }
        }
        curRange = Math.min(curRange, mEndRange);
        return curRange;
    }

    /**
     * 重绘背景
     */
    private void drawBackground(Canvas canvas, int degree) {
        computeIndicateLoc(mIndicateLoc, degree);

        int left = mIndicateLoc.left + mIndicatePadding;
        int right = mIndicateLoc.right - mIndicatePadding;
        int top = mIndicateLoc.top;
        int bottom = mIndicateLoc.bottom;
        if (degree % 5 != 0) {
            float height = bottom - top;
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
     * 重绘刻度线
     */
    private void drawIndicate(Canvas canvas, int degree) {
        computeIndicateLoc(mIndicateLoc, degree);
        // Long ticks span 2/15 to 13/15 of the bar height and short ticks the middle third. For a
        // 150 px bar that is 20 to 130 against 50 to 100.
        int H = mIndicateLoc.bottom - mIndicateLoc.top;
        int left = mIndicateLoc.left + mIndicatePadding;
        int right = mIndicateLoc.right - mIndicatePadding;

        int bottom = mIndicateLoc.bottom;
        int top = mIndicateLoc.top + 0;

        top += (H * 2/15 );
        bottom = top + (H * 11/15);

        mIndicatePaint.setColor(mIndicateColor);
        // 非整点刻度绘制为短刻度
        if (degree % (timeOfSecondDegree / timeOfFirstDegree) != 0) {
            top = mIndicateLoc.top + 0 + (H /3 );
            bottom = top + (H /3);
        }

        canvas.drawRect(left, top, right, bottom, mIndicatePaint);
    }

    private String getShowTimeText(int time) {
        // Turns a tick index into H:MM from seconds since midnight. Tick 7 at 600 s is 4200 s,
        // giving hour 1 and minute (4200 - 3600) / 60 = 10, so 1:10. Hours are not wrapped, so
        // tick 144 reads 24:00 and a widened ruler goes past it.
        int hour = time * timeOfFirstDegree / 3600;
        int minute = (time * timeOfFirstDegree - hour * 60 * 60) / 60;
        if (minute >= 10) {
            return hour + ":" + minute;
        } else {
            return hour + ":" + "0" + minute;
        }

    }

    /**
     * 重绘文字描述
     */
    private void drawText(Canvas canvas, int degree, String text) {
        if (degree % (timeOfSecondDegree / timeOfFirstDegree) != 0) {
            return;
        }
        computeIndicateLoc(mIndicateLoc, degree);
        int textHeight = computeTextHeight();
        mTextPaint.setColor(mTextColor);
        mTextPaint.setTextSize(mTextSize);
        mTextPaint.setTextAlign(Paint.Align.CENTER);

        int x = (mIndicateLoc.left + mIndicateLoc.right) / 2;
        // With top gravity the baseline goes below the bar. Otherwise it is raised above the bar's
        // top by half the label height, read from getTextBounds, whose top is negative relative to
        // the baseline.
        int y = mIndicateLoc.bottom + textHeight * 6 / 5;
        if (!isAlignTop()) {
            y = mIndicateLoc.top;
            // getTextBounds writes into the shared mIndicateLoc and replaces the tick rect, so
            // each user of mIndicateLoc calls computeIndicateLoc first.
            mTextPaint.getTextBounds(text, 0, text.length(), mIndicateLoc);
            y += (mIndicateLoc.top / 2);
        }
        canvas.drawText(text, x, y, mTextPaint);
    }

    /**
     * 一个刻度线宽度加上两侧刻度间距mIndicatePadding.
     */
    private int getIndicateWidth() {
        // One tick's pitch: 5 + 15 + 15 = 35 px with the fallbacks. All scroll and position maths
        // divide by this, so zero width and padding divide by zero.
        return mIndicateWidth + mIndicatePadding + mIndicatePadding;
    }

    /**
     * 获取对应刻度线矩形坐标位置
     *
     * @param loc 指定的矩形对象
     * @param index 刻度线下标
     */
    private void computeIndicateLoc(Rect loc, int index) {
        if (loc == null) {
            return;
        }
        // The vertical extent does not depend on index. It is the padded height minus label room:
        // one text height above the bar for bottom gravity, or 1.25 text heights below it for top
        // gravity.
        int height = getHeight();
        int width = getIndicateWidth();
        int left = index * width;
        int right = left + width;

        int top = getPaddingTop();
        int bottom = height - getPaddingBottom();
        // 获取当前文字大小，留出空间给文字
        if (mIsWithText) {
            // 当前文字大小
            int textHeight = computeTextHeight();
            if (isAlignTop()) {
                bottom -= (textHeight * 5 / 4);
            } else {
                top += textHeight;
            }
        }

        int offset = getStartOffsets();
        loc.set(left + offset, top, right + offset, bottom);
    }

    /**
     * 获取起始偏移量
     */
    private int getStartOffsets() {
        // Returns 0, so each tick's left edge is exactly index × getIndicateWidth().
        return 0;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        initVelocityTrackerIfNotExists();
        mVelocityTracker.addMovement(event);
        final int action = event.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // 如果手机在滚动，手指按住时需要让手机停止，将mIsDrag设置false只有在拖拽了才设置true
                mIsDragged = !mOverScroller.isFinished();
                if (mIsDragged && getParent() != null) {
                    // 将控制权转交给调用者。让调用者屏蔽触摸事件。（拖动中或快速滚动中）
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                // 手指放下时，强制停止动画
                if (!mOverScroller.isFinished()) {
                    mOverScroller.abortAnimation();
                }
                // 记录手指x点
                mLastMotionX = (int) event.getX();
                break;
            case MotionEvent.ACTION_MOVE:
                int x = (int) event.getX();
                int detlaX = mLastMotionX - x;
                // 判断达到拖动条件
                if (!mIsDragged && Math.abs(detlaX) > mTouchSlop) {
                    // 让父视图不再拦截触摸事件
                    if (getParent() != null) {
                        getParent().requestDisallowInterceptTouchEvent(true);
                    }
                    mIsDragged = true;
                    // 拖动阀值
                    if (detlaX > 0) {
                        detlaX = detlaX - mTouchSlop;
                    } else {
                        detlaX = detlaX + mTouchSlop;
                    }
                }
                if (mIsDragged) {
                    mLastMotionX = x;
                    // Moves are cut to 70% while scrollX is at or below 0 or at or above
                    // getMaximumScroll(). The compound assignment truncates, so a 10 px move
                    // becomes 7.
                    if (getScrollX() <= 0 || getScrollX() >= getMaximumScroll()) {
                        // 超出边界处理，获得阻尼移动
                        detlaX *= 0.7;
                    }
                    // Clamps to the scroll range plus the overscroll on each side. For a 1080 px
                    // view and a 5040 px ruler that is -523 to 5040 - 1044 + 523 = 4519, about
                    // getMinimumScroll() to getMaximumScroll(). A true result means the move was
                    // clamped.
                    if (overScrollBy(detlaX, 0, getScrollX(), getScrollY(), getMaximumScroll() + getMinimumScroll(), 0, getWidth() / 2 - getIndicateWidth() / 2, 0, true)) {
                        // 当视图滑动到头或尾，会创建新速率追踪
                        mVelocityTracker.clear();
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                if (mIsDragged) {
                    // 计算当前坐标速度
                    mVelocityTracker.computeCurrentVelocity(500, mMaximumVelocity);
                    int initialVelocity = (int) mVelocityTracker.getXVelocity();
                    // 速度需要大于最小速率才会触发惯性滑动
                    if (Math.abs(initialVelocity) > mMinimumVelocity) {
                        fling(-initialVelocity);
                    } else {
                        // 弹回对齐边界
                        sprintBack();
                    }
                }
                mIsDragged = false;
                recycleVelocityTracker();
                break;
            case MotionEvent.ACTION_CANCEL:
                // A cancel during a running animation lets it finish; otherwise the position
                // springs back into range.
                if (mIsDragged && mOverScroller.isFinished()) {
                    sprintBack();
                }
                mIsDragged = false;
                recycleVelocityTracker();
                break;
        }
        return true;
    }

    /**
     * 刷新信息
     */
    private void refreshValues() {
        // Rebuilds the width from the tick range and keeps any widening of mEndRange made by the
        // highlight setters.
        mInnerWidth = (mEndRange - mBeginRange) * getIndicateWidth();
        invalidateView();
    }

    public void setFocusList(List<HighLightModel> ls) {
        // Copies the entries without requesting a redraw, so the change shows on the next
        // invalidate.
        focusList.clear();
        focusList.addAll(ls);
    }

    public void setHighLightList(List<HighLightModel> ls) {
        // Copies the entries without requesting a redraw, so the change shows on the next
        // invalidate.
        timeList.clear();
        timeList.addAll(ls);
    }

    public void setHighLightListV2(List<HighLightModel> ls) {
        // Starts from one day's width; entries ending at or before 1.0 never shrink it.
        mInnerWidth = percentCount * getIndicateWidth();

        for (int i = 0; i < ls.size(); i++) {
            if (ls.get(i).endPerent > 1.0f) {
                // The latest entry end past 1.0 sets the width, e.g. endPerent 1.25 gives
                // 5040 * 1.25 = 6300 px and mEndRange 180.
                mInnerWidth = Math.max(mInnerWidth, (int)(ls.get(i).endPerent * percentCount * getIndicateWidth()));
            }
        }
        // Integer division drops a partial last tick from mEndRange, while mInnerWidth keeps the
        // exact pixel width.
        mEndRange = mInnerWidth / getIndicateWidth();
        setHighLightList(ls);
        invalidateView();
    }

    /**
     * Widens the ruler the same way as setHighLightListV2. It also marks the last list index, or
     * -1 for an empty list, as scrolledPosi for the next onAns.
     */
    public void setHighLightList(List<HighLightModel> ls, float percent) {
        mInnerWidth = percentCount * getIndicateWidth();

        for (int i = 0; i < ls.size(); i++) {
            if (ls.get(i).endPerent > 1.0f) {
                mInnerWidth = Math.max(mInnerWidth, (int)(ls.get(i).endPerent * percentCount * getIndicateWidth()));
            }
        }
        mEndRange = mInnerWidth / getIndicateWidth();
        setHighLightList(ls);
        scrolledPosi = ls.size() - 1;
        invalidateView();
    }

    public void setTimeOfDegree(int timeFirst, int timeSecond) {
        // Rejected unless timeSecond is a multiple of timeFirst and both divide 86400. A zero
        // timeFirst throws ArithmeticException. percentCount, mEndRange and mInnerWidth are
        // recomputed here.
        if (timeSecond % timeFirst != 0 || 86400 % timeFirst != 0 || 86400 % timeSecond != 0) {
            return;
        }
        timeOfFirstDegree = timeFirst;
        timeOfSecondDegree = timeSecond;

        percentCount = 86400 / timeOfFirstDegree;
        mEndRange = percentCount;
        refreshValues();
    }
    private int percentCount;
    /**
     * 设置刻度线宽度
     */
    public void setIndicateWidth(int indicateWidth) {
        // The scroll offset is left as is while the pitch changes, so the centre can land on a
        // different time.
        mIndicateWidth = indicateWidth;
        refreshValues();
    }

    /**
     * 设置刻度线之间间距
     */
    public void setIndicatePadding(int indicatePadding) {
        mIndicatePadding = indicatePadding;
        refreshValues();
    }

    /**
     * 设置刻度线同时绘制文字描述
     */
    public void setWithText(boolean withText) {
        mIsWithText = withText;
        refreshValues();
    }

    /**
     * 设置刻度线自动对齐
     */
    public void setAutoAlign(boolean autoAlign) {
        // Takes effect when the next scroll ends, in computeScroll.
        mIsAutoAlign = autoAlign;
        refreshValues();
    }

    /**
     * 在下一动画帧重绘视图
     */
    public void invalidateView() {
        postInvalidateOnAnimation();
    }

    public boolean isWithText() {
        return mIsWithText;
    }

    public boolean isAutoAlign() {
        return mIsAutoAlign;
    }

    /**
     * 初始化速率追踪器
     */
    private void initVelocityTrackerIfNotExists() {
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
    }

    /**
     * 释放速率追踪器
     */
    private void recycleVelocityTracker() {
        if (mVelocityTracker != null) {
            mVelocityTracker.recycle();
            mVelocityTracker = null;
        }
    }

    /**
     * 吸附快速滚动（内部启用一个fling回弹动作）
     */
    public void fling(int initialVelocity) {
        // Flings between getMinimumScroll() and getMaximumScroll() with no overscroll;
        // computeScroll drives it from the next frame.
        mOverScroller.fling(getScrollX(), getScrollY(), initialVelocity, 0, getMinimumScroll(), getMaximumScroll(), 0, 0, 0, 0);
        invalidateView();
    }

    /**
     * 速度为0，快速滚动时（fling）转入弹射回范围（使用弹簧滚动器的springBack方法）
     */
    public void sprintBack() {
        // Animates back to the nearest end when the offset is outside the range; inside it nothing
        // moves.
        mOverScroller.springBack(getScrollX(), getScrollY(), getMinimumScroll(), getMaximumScroll(), 0, 0);
        invalidateView();
    }

    private OnScaleListener mListener;

    public void setOnScaleListener(OnScaleListener l) {
        // Null is ignored, so a listener once set stays.
        if (l != null) {
            mListener = l;
        }
    }

    /**
     * 获取当前刻度滚动到中心时所需的像素
     */
    private int getScrollByPosition(int position) {
        computeIndicateLoc(mIndicateLoc, position);
        int offset = getStartOffsets();
        // Returns the offset that centres a tick, position × getIndicateWidth() +
        // getMinimumScroll(). For example, tick 72 at 35 px in a 1080 px view gives 2520 - 522 =
        // 1998.
        return mIndicateLoc.left - offset + getMinimumScroll();
    }

    /**
     * 通过当前x坐标（view中心）获取对应刻度偏移
     */
    public int computeSelectedPosition() {
        // Adding half a tick rounds to the nearest tick: 50 px past getMinimumScroll() gives (50 +
        // 17) / 35 = 1, while 10 px gives 0.
        int indicatePadding = getIndicateWidth() / 2;
        int centerPosition = getScrollX() + indicatePadding;
        centerPosition -= getMinimumScroll();

        return Math.max(0, Math.min(mInnerWidth, centerPosition)) / getIndicateWidth();
    }

    public float getFloatPosi() {
        int centerPosition = getScrollX();
        centerPosition -= getMinimumScroll();

        // Returns the fractional tick under the centre, clamped to the ruler. scrollX 1998 in a
        // 1080 px view gives 2520 / 35 = 72.0, which onPercent reports as 72 / 144 = 0.5, noon.
        return Math.max(0, Math.min(mInnerWidth, centerPosition)) / (float)getIndicateWidth();
    }

    public void smoothScrollToValue(int position) {
    }

    public void smoothScrollToValueF(float position) {
        // position is a day fraction: 0.5 on a 5040 px day targets 2520 + getMinimumScroll(). The
        // move reaches the listener through computeScroll and onOverScrolled.
        int x = (int)(position * (percentCount * getIndicateWidth())) + getMinimumScroll();
        if (!mOverScroller.isFinished()) {
            mOverScroller.abortAnimation();
        }
        mOverScroller.startScroll(getScrollX(), getScrollY(), x - getScrollX(), 0);
        invalidateView();
    }

    public void scrollToValueF(float percent) {
        int x = (int)(percent * (percentCount * getIndicateWidth())) + getMinimumScroll();
        if (!mOverScroller.isFinished()) {
            mOverScroller.abortAnimation();
        }
        // scrollTo does not go through overScrollBy, so onOverScrolled does not run for this jump.
        scrollTo(x, 0);
        invalidateView();
    }

    public void smoothScrollToValueF(float position, int posi) {
        // posi is returned through onAns when this scroll finishes.
        scrolledPosi = posi;
        smoothScrollToValueF(position);
    }

    private void onScaleChanged(int scaledPosi) {
        if (mListener != null) {
            mListener.onScaleChanged(scaledPosi);
        }
    }

    private boolean isAlignTop() {
        // Only the TOP bit is tested; any gravity without it, BOTTOM included, counts as bottom
        // alignment.
        return (mGravity & Gravity.TOP) == Gravity.TOP;
    }

    /** 对齐方式(Gravity#TOP or Gravity#BOTTOM) */
    public void setGravity(int gravity) {
        mGravity = gravity;
        invalidateView();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * 当前文字高度，ascent是负数，所以是 descent - ascent
     */
    private int computeTextHeight() {
        final Paint.FontMetrics metrics = mTextPaint.getFontMetrics();
        // ascent is negative, so this is the full line height at the current text size.
        return (int) (metrics.descent - metrics.ascent);
    }

    /**
     * 控制偏移
     */
    @Override
    protected void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY) {
        // During an OverScroller animation the x offset is set directly; a touch drag, with the
        // scroller finished, uses scrollTo.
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
                // Reports the centre as a day fraction on each step; on a widened ruler it can
                // exceed 1.
                mListener.onPercent(getFloatPosi() / percentCount);
            }
        }
    }

    /**
     * 在draw绘图前会调用此方法。当调用
     * {@see View#invalidate()}或
     * {@see View#postInvalidate}会触发onDraw中计算滚动.
     */
    @Override
    public void computeScroll() {
        if (mOverScroller.computeScrollOffset()) {
            // 滚动状态中
            int oldX = getScrollX();
            int oldY = getScrollY();
            int rangeX = getMaximumScroll();

            // Steps to the scroller's current x. overScrollBy calls onOverScrolled, which applies
            // the offset and notifies the listener.
            overScrollBy(mOverScroller.getCurrX() - oldX, mOverScroller.getCurrY() - oldY, oldX, oldY, rangeX, 0, getWidth(), 0, false);

            invalidateView();
        } else {
            // 吸附位置
            if (!mIsDragged) {
                // A snap scroll may start here, yet onAns below still fires in this same pass.
                // With auto-align on, the listener can get one onAns before the snap and another
                // when it ends.
                if (mIsAutoAlign) {
                    adjustIndicate();
                }
                if (mListener != null && trulyScrolled) {
                    // Fires once per finished scroll that went through onOverScrolled, then clears
                    // scrolledPosi and trulyScrolled.
                    mListener.onAns(getFloatPosi() / percentCount, scrolledPosi);
                    scrolledPosi = -1;
                    trulyScrolled = false;
                }
            }
        }

    }

    /**
     * 获取最小偏移
     */
    private int getMinimumScroll() {
        // This negative offset puts tick 0 at the view centre: -(1080 - 35) / 2 = -522 for a 1080
        // px view.
        return -(getWidth() - getIndicateWidth()) / 2 + getStartOffsets();
    }

    /**
     * 获取最大偏移
     */
    private int getMaximumScroll() {
        // Puts the end of the ruler at the centre: 5040 - 522 = 4518 in the same example.
        return mInnerWidth + getMinimumScroll();
    }

    /**
     * 调整将刻度线对齐中心居中对齐
     */
    private void adjustIndicate() {
        if (!mOverScroller.isFinished()) {
            mOverScroller.abortAnimation();
        }
        // Scrolls from the current offset to the one that centres the nearest tick; nothing starts
        // when already aligned.
        int pos = computeSelectedPosition();
        int offset = getScrollByPosition(pos);
        int x = offset - getScrollX();
        if (x != 0) {
            mOverScroller.startScroll(getScrollX(), getScrollY(), x, 0);
            invalidateView();
        }
    }

    /**
     * 返回水平方向可滚动的范围值
     */
    @Override
    protected int computeHorizontalScrollRange() {
        return getMaximumScroll();
    }

    public static Long getMilesOfPercent(float percent) {
        // Converts a day fraction to milliseconds in float: 0.5 gives 43,200,000.
        return Float.valueOf(percent * 86400.0f * 1000.0f).longValue();
    }

    public static Long getSecondsOfPercent(float percent) {
        // Converts a day fraction to whole seconds, truncated: 0.25 gives 21600.
        return Float.valueOf(percent * 86400.0f).longValue();
    }

    /**
     * 一天的总秒数
     */
    private static final int TOTAL_DURATION = 86400;

    /**
     * 输入时间戳，获取所占一天时间的百分点(位于当天时间段内)
     * @param milesOfDay
     * @return
     */
    public static float getPercentOfday(long milesOfDay) {
        // Midnight is taken in the default time zone. The millisecond field is not cleared, so it
        // cancels out: 12:00:00.500 gives 43200 / 86400 = 0.5.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(milesOfDay);
        calendar.set(Calendar.HOUR_OF_DAY,0);
        calendar.set(Calendar.MINUTE,0);
        calendar.set(Calendar.SECOND,0);
        long startT = calendar.getTimeInMillis();
        return ((milesOfDay - startT) / 1000.0f) / (TOTAL_DURATION);
    }
}
