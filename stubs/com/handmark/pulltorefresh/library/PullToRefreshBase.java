// Stand-in for Android-PullToRefresh 2.1.x (com.handmark.pulltorefresh.library.PullToRefreshBase):
// wraps a refreshable view; pulling it down at its top (and, in Mode.BOTH, up at its bottom)
// shows a progress indicator and calls OnRefreshListener2 until onRefreshComplete().
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    public enum Mode {
        /** Only a pull down at the top refreshes. */
        PULL_FROM_START,
        /** A pull down at the top and a pull up at the bottom both refresh. */
        BOTH
    }

    public interface OnRefreshListener2<V extends View> {
        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    /** Pull distance, in dp, at which a release starts a refresh. */
    private static final int TRIGGER_DP = 60;
    private static final float DRAG_RATE = 0.5f;

    private final T mRefreshableView;
    private final FrameLayout mStartIndicator;
    private final FrameLayout mEndIndicator;
    private boolean mAddingOwnViews;
    private Mode mMode = Mode.PULL_FROM_START;
    private OnRefreshListener2<T> mListener;
    private boolean mRefreshing;
    /** Which end the next (or current) refresh belongs to. */
    private boolean mCurrentFromStart = true;

    private final int mTouchSlop;
    private final float mTriggerDistance;
    private float mDownY;
    private int mDragDirection;
    private float mOffset;

    public PullToRefreshBase(Context context) {
        this(context, null);
    }

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mTriggerDistance = TRIGGER_DP * context.getResources().getDisplayMetrics().density;
        mStartIndicator = makeIndicator(context);
        mEndIndicator = makeIndicator(context);
        mRefreshableView = createRefreshableView(context, attrs);
        // The wrapped view may have been given this view's attributes; the id stays with this one.
        if (mRefreshableView.getId() == getId()) mRefreshableView.setId(NO_ID);
        mAddingOwnViews = true;
        boolean placed = placeIndicators(mStartIndicator, mEndIndicator);
        if (!placed) addView(mStartIndicator, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        addView(mRefreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
        if (!placed) addView(mEndIndicator, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        mAddingOwnViews = false;
    }

    private static FrameLayout makeIndicator(Context context) {
        FrameLayout holder = new FrameLayout(context);
        ProgressBar progress = new ProgressBar(context);
        progress.setVisibility(GONE);
        holder.addView(progress, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        return holder;
    }

    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    /**
     * Puts the two indicators where they scroll with the content; returns false to have them
     * above and below the refreshable view.
     */
    protected boolean placeIndicators(View start, View end) {
        return false;
    }

    /** Children given in a layout go into the refreshable view when it can hold them. */
    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        if (!mAddingOwnViews && mRefreshableView instanceof ViewGroup && !(mRefreshableView instanceof AdapterView)) {
            ((ViewGroup) mRefreshableView).addView(child, index, params);
        } else {
            super.addView(child, index, params);
        }
    }

    public final T getRefreshableView() {
        return mRefreshableView;
    }

    public Mode getMode() {
        return mMode;
    }

    public void setMode(Mode mode) {
        mMode = mode;
    }

    public void setOnRefreshListener(OnRefreshListener2<T> listener) {
        mListener = listener;
    }

    public boolean isRefreshing() {
        return mRefreshing;
    }

    /** The next setRefreshing refreshes from the start (a pull down). */
    public void resetCurrentMode() {
        mCurrentFromStart = true;
    }

    /**
     * Starts a refresh at the current end, as a pull would; doScroll only says whether a real
     * pull animation would be shown.
     */
    public void setRefreshing(boolean doScroll) {
        if (!mRefreshing) startRefresh(mCurrentFromStart);
    }

    public void onRefreshComplete() {
        mRefreshing = false;
        mStartIndicator.getChildAt(0).setVisibility(GONE);
        mEndIndicator.getChildAt(0).setVisibility(GONE);
    }

    private void startRefresh(boolean fromStart) {
        mRefreshing = true;
        mCurrentFromStart = fromStart;
        (fromStart ? mStartIndicator : mEndIndicator).getChildAt(0).setVisibility(VISIBLE);
        if (mListener == null) return;
        if (fromStart) {
            mListener.onPullDownToRefresh(this);
        } else {
            mListener.onPullUpToRefresh(this);
        }
    }

    // ---- gesture ----

    private boolean startDragIfPulling(float y) {
        float dy = y - mDownY;
        if (dy > mTouchSlop && !mRefreshableView.canScrollVertically(-1)) {
            mDragDirection = 1;
        } else if (dy < -mTouchSlop && mMode == Mode.BOTH && !mRefreshableView.canScrollVertically(1)) {
            mDragDirection = -1;
        } else {
            return false;
        }
        mDownY = y;
        return true;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!isEnabled() || mRefreshing) return false;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = ev.getY();
                mDragDirection = 0;
                mOffset = 0;
                break;
            case MotionEvent.ACTION_MOVE:
                if (mDragDirection == 0) startDragIfPulling(ev.getY());
                break;
            default:
                break;
        }
        return mDragDirection != 0;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!isEnabled() || mRefreshing) return false;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = ev.getY();
                mDragDirection = 0;
                mOffset = 0;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (mDragDirection == 0 && !startDragIfPulling(ev.getY())) return true;
                float dy = (ev.getY() - mDownY) * DRAG_RATE;
                mOffset = mDragDirection > 0 ? Math.max(0, dy) : Math.min(0, dy);
                mRefreshableView.setTranslationY(mOffset);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                int direction = mDragDirection;
                float pulled = Math.abs(mOffset);
                mDragDirection = 0;
                mOffset = 0;
                mRefreshableView.animate().translationY(0).start();
                if (ev.getActionMasked() == MotionEvent.ACTION_UP && direction != 0 && pulled >= mTriggerDistance) {
                    startRefresh(direction > 0);
                }
                return true;
            default:
                return true;
        }
    }
}
