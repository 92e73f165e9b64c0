// Stand-in for SwipyRefreshLayout (com.omadahealth.github:swipy 1.2.3), written from the app's calls
// (fragment/secondfragment/DynamicFragment.kt, fragment/CusFlowTableFragment.kt): holds one scrolling
// view (a list); pulled down when the list is at its top, or up when it is at its end, it shows a
// spinner at that edge that follows the pull. Let go beyond the spinner's distance, it stays
// refreshing and tells the listener which edge (TOP or BOTTOM) was pulled, until setRefreshing(false).
package com.omadahealth.github.swipyrefreshlayout.library;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

public class SwipyRefreshLayout extends FrameLayout {

    public interface OnRefreshListener {
        void onRefresh(SwipyRefreshLayoutDirection direction);
    }

    private static final float DRAG_RATE = 0.5f;

    private final ProgressBar spinner;
    private final int triggerDistance;
    private final int touchSlop;
    private OnRefreshListener listener;
    private boolean refreshing;
    private SwipyRefreshLayoutDirection direction = SwipyRefreshLayoutDirection.TOP;
    private SwipyRefreshLayoutDirection dragging;   // the edge being pulled, or null
    private float downY;

    public SwipyRefreshLayout(Context context) {
        this(context, null);
    }

    public SwipyRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        triggerDistance = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 64, getResources().getDisplayMetrics());
        int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 36, getResources().getDisplayMetrics());
        spinner = new ProgressBar(context);
        spinner.setIndeterminate(true);
        spinner.setVisibility(GONE);
        spinner.setTranslationZ(size / 4f); // drawn over the list
        addView(spinner, new LayoutParams(size, size, Gravity.CENTER_HORIZONTAL | Gravity.TOP));
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        this.listener = listener;
    }

    public boolean isRefreshing() {
        return refreshing;
    }

    /** Shows (at the edge last pulled) or hides the refreshing spinner; does not call the listener. */
    public void setRefreshing(boolean refreshing) {
        this.refreshing = refreshing;
        showSpinner(refreshing ? triggerDistance : 0);
    }

    private View content() {
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) != spinner) return getChildAt(i);
        }
        return null;
    }

    /** Puts the spinner at the current edge, distance pixels in from it (hidden at 0). */
    private void showSpinner(float distance) {
        spinner.setVisibility(distance > 0 ? VISIBLE : GONE);
        LayoutParams lp = (LayoutParams) spinner.getLayoutParams();
        int gravity = Gravity.CENTER_HORIZONTAL | (direction == SwipyRefreshLayoutDirection.TOP ? Gravity.TOP : Gravity.BOTTOM);
        if (lp.gravity != gravity) {
            lp.gravity = gravity;
            spinner.setLayoutParams(lp);
        }
        float travel = Math.min(distance, triggerDistance) - lp.height;
        spinner.setTranslationY(direction == SwipyRefreshLayoutDirection.TOP ? travel : -travel);
        spinner.setAlpha(Math.min(1f, distance / triggerDistance));
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        View content = content();
        if (content == null || refreshing || !isEnabled()) return false;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = event.getY();
                dragging = null;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = event.getY() - downY;
                if (dy > touchSlop && !content.canScrollVertically(-1)) {
                    dragging = SwipyRefreshLayoutDirection.TOP;
                } else if (dy < -touchSlop && !content.canScrollVertically(1)) {
                    dragging = SwipyRefreshLayoutDirection.BOTTOM;
                }
                if (dragging != null) {
                    direction = dragging;
                    downY = event.getY();
                }
                break;
            default:
                break;
        }
        return dragging != null;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (dragging == null) return false;
        float distance = (event.getY() - downY) * DRAG_RATE * (dragging == SwipyRefreshLayoutDirection.TOP ? 1 : -1);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                showSpinner(Math.max(0, distance));
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                SwipyRefreshLayoutDirection pulled = dragging;
                dragging = null;
                if (event.getActionMasked() == MotionEvent.ACTION_UP && distance >= triggerDistance) {
                    setRefreshing(true);
                    if (listener != null) listener.onRefresh(pulled);
                } else {
                    showSpinner(0);
                }
                return true;
            default:
                return true;
        }
    }
}
