// Stand-in for HorizontalRefreshLayout (xiao.free.horizontalrefreshlayout), written from the app's
// calls (activity/TimeSnapshotActivity.kt): holds one content view (the pager of pictures); when the
// content cannot scroll further left or right, a sideways pull moves it and shows the refresh header
// of that edge. Let go past the header's width, the layout stays open on the header, and the
// RefreshCallBack is told; onRefreshComplete() closes it again.
package xiao.free.horizontalrefreshlayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

public class HorizontalRefreshLayout extends FrameLayout {
    private static final int START = 0;
    private static final int END = 1;
    private static final float DRAG_RATE = 0.5f;

    private final RefreshHeader[] headers = new RefreshHeader[2];
    private final View[] headerViews = new View[2];
    private final int touchSlop;
    private RefreshCallBack refreshCallback;

    private int dragging = -1;      // START or END while a pull is under way
    private int refreshing = -1;    // START or END while refreshing
    private boolean readyToRelease;
    private float downX;
    private float downY;
    private float offset;           // how far the content is moved: > 0 to the right (START pull)

    public HorizontalRefreshLayout(Context context) {
        this(context, null);
    }

    public HorizontalRefreshLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HorizontalRefreshLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /** Sets the header of one edge: 0 (START) is the left edge, 1 (END) the right one. */
    public void setRefreshHeader(RefreshHeader header, int startOrEnd) {
        if (headerViews[startOrEnd] != null) removeView(headerViews[startOrEnd]);
        headers[startOrEnd] = header;
        View view = header.getView(this);
        headerViews[startOrEnd] = view;
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT,
                (startOrEnd == START ? Gravity.START : Gravity.END) | Gravity.CENTER_VERTICAL);
        addView(view, lp);
    }

    public void setRefreshCallback(RefreshCallBack callback) {
        refreshCallback = callback;
    }

    /** Ends a refresh: the content moves back and hides the header. */
    public void onRefreshComplete() {
        refreshing = -1;
        moveTo(0);
    }

    private View content() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child != headerViews[START] && child != headerViews[END]) return child;
        }
        return null;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        applyOffset();
    }

    private void applyOffset() {
        View content = content();
        if (content != null) content.setTranslationX(offset);
        if (headerViews[START] != null) headerViews[START].setTranslationX(offset - headerViews[START].getWidth());
        if (headerViews[END] != null) headerViews[END].setTranslationX(offset + headerViews[END].getWidth());
    }

    private void moveTo(float target) {
        offset = target;
        applyOffset();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        View content = content();
        if (content == null || refreshing != -1) return false;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                dragging = -1;
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = event.getX() - downX;
                float dy = event.getY() - downY;
                if (Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(dy)) {
                    if (dx > 0 && headers[START] != null && !content.canScrollHorizontally(-1)) {
                        startDrag(START, event.getX());
                    } else if (dx < 0 && headers[END] != null && !content.canScrollHorizontally(1)) {
                        startDrag(END, event.getX());
                    }
                }
                break;
            default:
                break;
        }
        return dragging != -1;
    }

    private void startDrag(int edge, float x) {
        dragging = edge;
        readyToRelease = false;
        downX = x;
        headers[edge].onStart(edge, headerViews[edge]);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (dragging == -1) return false;
        View header = headerViews[dragging];
        float threshold = Math.max(1, header.getWidth());
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                float distance = (event.getX() - downX) * DRAG_RATE;
                distance = dragging == START ? Math.max(0, distance) : Math.min(0, distance);
                moveTo(distance);
                float pulled = Math.abs(distance);
                headers[dragging].onDragging(pulled, pulled / threshold, header);
                if (!readyToRelease && pulled >= threshold) {
                    readyToRelease = true;
                    headers[dragging].onReadyToRelease(header);
                } else if (pulled < threshold) {
                    readyToRelease = false;
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                int edge = dragging;
                dragging = -1;
                if (readyToRelease && event.getActionMasked() == MotionEvent.ACTION_UP) {
                    refreshing = edge;
                    moveTo(edge == START ? threshold : -threshold);
                    headers[edge].onRefreshing(header);
                    if (refreshCallback != null) {
                        if (edge == START) refreshCallback.onLeftRefreshing();
                        else refreshCallback.onRightRefreshing();
                    }
                } else {
                    moveTo(0);
                }
                return true;
            default:
                return true;
        }
    }
}
