// Stand-in for SmartRefreshLayout 1.1.x (com.scwang.smartrefresh.layout.SmartRefreshLayout): a
// container that lays out its content; pulling the content down at its top (or autoRefresh())
// starts a refresh, pulling it up at its bottom starts a load-more, and the listeners are told.
// The finish calls end the state; "no more data" stops further load-mores until it is reset.
package com.scwang.smartrefresh.layout;

import android.content.Context;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.RefreshState;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;

public class SmartRefreshLayout extends FrameLayout implements RefreshLayout {

    /** Pull distance, in dp, at which a released pull starts a refresh (and, times the footer
     * trigger rate, a load-more). */
    private static final int TRIGGER_DP = 60;
    /** Content follows the finger at this fraction of the pull. */
    private static final float DRAG_RATE = 0.5f;

    private RefreshState state = RefreshState.None;
    private boolean enableRefresh = true;
    /**
     * Load-more starts enabled in this stub; in SmartRefreshLayout it is off by default and is
     * switched on when a load-more listener is set, unless setEnableLoadMore was called first.
     */
    private boolean enableLoadMore = true;
    private boolean noMoreData = false;
    private float footerTriggerRate = 1f;
    private OnRefreshListener refreshListener;
    private OnLoadMoreListener loadMoreListener;

    private final int touchSlop;
    private final float triggerDistance;
    private float downY;
    private View touchTarget;
    /** 1 while pulling down, -1 while pulling up, 0 when not dragging. */
    private int dragDirection;
    private float offset;

    public SmartRefreshLayout(Context context) {
        this(context, null);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        triggerDistance = TRIGGER_DP * context.getResources().getDisplayMetrics().density;
    }

    // ---- gesture ----

    private View content() {
        return getChildCount() > 0 ? getChildAt(0) : null;
    }

    /** The deepest view under (x, y) that scrolls vertically, or null. */
    private static View findScrollable(View view, float x, float y) {
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = group.getChildCount() - 1; i >= 0; i--) {
                View child = group.getChildAt(i);
                if (child.getVisibility() != VISIBLE) continue;
                float cx = x + group.getScrollX() - child.getLeft() - child.getTranslationX();
                float cy = y + group.getScrollY() - child.getTop() - child.getTranslationY();
                if (cx >= 0 && cy >= 0 && cx < child.getWidth() && cy < child.getHeight()) {
                    View found = findScrollable(child, cx, cy);
                    if (found != null) return found;
                }
            }
        }
        if (view.canScrollVertically(1) || view.canScrollVertically(-1)) return view;
        return null;
    }

    private boolean canPullDown() {
        return enableRefresh && (touchTarget == null || !touchTarget.canScrollVertically(-1));
    }

    private boolean canPullUp() {
        return enableLoadMore && !noMoreData && (touchTarget == null || !touchTarget.canScrollVertically(1));
    }

    /** Starts a drag once the finger has moved past the touch slop in a direction that may pull. */
    private boolean startDragIfPulling(float y) {
        float dy = y - downY;
        if (dy > touchSlop && canPullDown()) {
            dragDirection = 1;
        } else if (dy < -touchSlop && canPullUp()) {
            dragDirection = -1;
        } else {
            return false;
        }
        downY = y;
        return true;
    }

    private void onDown(MotionEvent ev) {
        downY = ev.getY();
        dragDirection = 0;
        offset = 0;
        View content = content();
        touchTarget = content == null ? null
                : findScrollable(content, ev.getX() - content.getLeft(), ev.getY() - content.getTop());
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!isEnabled() || content() == null || state != RefreshState.None) return false;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                onDown(ev);
                break;
            case MotionEvent.ACTION_MOVE:
                if (dragDirection == 0) startDragIfPulling(ev.getY());
                break;
            default:
                break;
        }
        return dragDirection != 0;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!isEnabled() || content() == null || state != RefreshState.None) return false;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                onDown(ev);
                return true;
            case MotionEvent.ACTION_MOVE:
                if (dragDirection == 0 && !startDragIfPulling(ev.getY())) return true;
                float dy = (ev.getY() - downY) * DRAG_RATE;
                offset = dragDirection > 0 ? Math.max(0, dy) : Math.min(0, dy);
                // Only the content moves, leaving an empty gap; the library draws a header or
                // footer view in that gap as it is pulled.
                content().setTranslationY(offset);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                int direction = dragDirection;
                float pulled = Math.abs(offset);
                dragDirection = 0;
                offset = 0;
                content().animate().translationY(0).start();
                if (ev.getActionMasked() == MotionEvent.ACTION_UP) {
                    if (direction > 0 && pulled >= triggerDistance) {
                        startRefresh();
                    } else if (direction < 0 && pulled >= triggerDistance * footerTriggerRate) {
                        startLoadMore();
                    }
                }
                return true;
            default:
                return true;
        }
    }

    // ---- states ----

    private void startRefresh() {
        state = RefreshState.Refreshing;
        // With no listener, this stub ends the refresh at once, whereas the library keeps it open
        // for a few seconds before finishing it.
        if (refreshListener != null) {
            refreshListener.onRefresh(this);
        } else {
            finishRefresh();
        }
    }

    private void startLoadMore() {
        state = RefreshState.Loading;
        // With no listener, this stub ends the load-more at once, whereas the library keeps it
        // open for a couple of seconds first.
        if (loadMoreListener != null) {
            loadMoreListener.onLoadMore(this);
        } else {
            finishLoadMore();
        }
    }

    private void onMain(Runnable r) {
        if (Looper.myLooper() == Looper.getMainLooper()) r.run(); else post(r);
    }

    /** Starts a refresh as if pulled; the listener is called from the main loop. */
    @Override
    public boolean autoRefresh() {
        if (state != RefreshState.None || !enableRefresh) return false;
        state = RefreshState.Refreshing;
        post(() -> {
            if (state != RefreshState.Refreshing) return;
            if (refreshListener != null) {
                refreshListener.onRefresh(this);
            } else {
                finishRefresh();
            }
        });
        return true;
    }

    @Override
    public RefreshLayout finishRefresh() {
        // This stub ends the refresh at once, or on the next main-loop turn when called off the
        // main thread. The library instead waits a short moment, counted from when the refresh
        // opened, before closing the header.
        onMain(() -> {
            if (state == RefreshState.Refreshing) state = RefreshState.None;
        });
        return this;
    }

    @Override
    public RefreshLayout finishRefresh(int delayed) {
        postDelayed(this::finishRefresh, Math.max(0, delayed));
        return this;
    }

    /** success only changes what a header would show; the refresh ends either way. */
    @Override
    public RefreshLayout finishRefresh(boolean success) {
        return finishRefresh();
    }

    @Override
    public RefreshLayout finishRefreshWithNoMoreData() {
        finishRefresh();
        return setNoMoreData(true);
    }

    @Override
    public RefreshLayout finishLoadMore() {
        onMain(() -> {
            if (state == RefreshState.Loading) state = RefreshState.None;
        });
        return this;
    }

    @Override
    public RefreshLayout finishLoadMore(boolean success) {
        return finishLoadMore();
    }

    @Override
    public RefreshLayout finishLoadMoreWithNoMoreData() {
        finishLoadMore();
        return setNoMoreData(true);
    }

    @Override
    public RefreshLayout setNoMoreData(boolean noMoreData) {
        this.noMoreData = noMoreData;
        return this;
    }

    @Override
    public RefreshLayout resetNoMoreData() {
        return setNoMoreData(false);
    }

    @Override
    public RefreshLayout setEnableRefresh(boolean enabled) {
        enableRefresh = enabled;
        return this;
    }

    @Override
    public RefreshLayout setEnableLoadMore(boolean enabled) {
        enableLoadMore = enabled;
        return this;
    }

    /** A load-more starts when released after a pull of this fraction of the trigger distance. */
    @Override
    public RefreshLayout setFooterTriggerRate(float rate) {
        footerTriggerRate = rate;
        return this;
    }

    @Override
    public RefreshLayout setOnRefreshListener(OnRefreshListener listener) {
        refreshListener = listener;
        return this;
    }

    @Override
    public RefreshLayout setOnLoadMoreListener(OnLoadMoreListener listener) {
        loadMoreListener = listener;
        return this;
    }

    @Override
    public RefreshLayout setOnRefreshLoadMoreListener(OnRefreshLoadMoreListener listener) {
        refreshListener = listener;
        loadMoreListener = listener;
        return this;
    }

    @Override
    public RefreshState getState() {
        return state;
    }
}
