// Stand-in for ArrowRefreshHeader of XRecyclerView (com.jcodecraeer:xrecyclerview 1.6.0), written
// from the app's calls: the pull-to-refresh header at the top of an XRecyclerView. Its height follows
// the pull; the arrow turns over once letting go would refresh; while refreshing a spinner turns; a
// line under it can show the time of the last refresh.
package com.jcodecraeer.xrecyclerview;

import android.animation.ValueAnimator;
import android.content.Context;
import android.text.format.DateFormat;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.Date;

public class ArrowRefreshHeader extends LinearLayout {
    static final int STATE_NORMAL = 0;
    static final int STATE_RELEASE_TO_REFRESH = 1;
    static final int STATE_REFRESHING = 2;
    static final int STATE_DONE = 3;

    private final ImageView arrow;
    private final ProgressBar progress;
    private final TextView time;
    private final int contentHeight;
    private int state = STATE_NORMAL;
    private long lastRefresh;
    private boolean timeVisible;

    public ArrowRefreshHeader(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        int size = dp(24);
        LinearLayout row = new LinearLayout(context);
        row.setGravity(Gravity.CENTER);
        arrow = new ImageView(context);
        row.addView(arrow, new LayoutParams(size, size));
        progress = new ProgressBar(context);
        progress.setIndeterminate(true);
        progress.setVisibility(GONE);
        row.addView(progress, new LayoutParams(size, size));
        addView(row);
        time = new TextView(context);
        time.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
        time.setVisibility(GONE);
        addView(time);
        contentHeight = dp(56);
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
    }

    private int dp(float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    public void setRefreshTimeVisible(boolean visible) {
        timeVisible = visible;
        time.setVisibility(visible && lastRefresh > 0 ? VISIBLE : GONE);
    }

    void setArrowImageView(int resId) {
        arrow.setImageResource(resId);
    }

    int getState() {
        return state;
    }

    void setState(int state) {
        if (state == this.state) return;
        this.state = state;
        arrow.setVisibility(state == STATE_REFRESHING || state == STATE_DONE ? GONE : VISIBLE);
        progress.setVisibility(state == STATE_REFRESHING ? VISIBLE : GONE);
        arrow.animate().rotation(state == STATE_RELEASE_TO_REFRESH ? 180 : 0).setDuration(180).start();
    }

    int getVisibleHeight() {
        return getLayoutParams().height;
    }

    private void setVisibleHeight(int height) {
        ViewGroup.LayoutParams lp = getLayoutParams();
        lp.height = Math.max(0, height);
        setLayoutParams(lp);
    }

    /** Follows a pull by delta pixels (down > 0). */
    void onMove(float delta) {
        if (getVisibleHeight() > 0 || delta > 0) {
            setVisibleHeight(getVisibleHeight() + (int) delta);
            if (state <= STATE_RELEASE_TO_REFRESH) {
                setState(getVisibleHeight() > contentHeight ? STATE_RELEASE_TO_REFRESH : STATE_NORMAL);
            }
        }
    }

    /** The finger is lifted: true when that starts a refresh. */
    boolean releaseAction() {
        boolean refresh = false;
        if (state == STATE_RELEASE_TO_REFRESH) {
            setState(STATE_REFRESHING);
            refresh = true;
        }
        animateTo(state == STATE_REFRESHING ? contentHeight : 0);
        return refresh;
    }

    /** Opens the header in the refreshing state without a pull. */
    void startRefreshing() {
        setState(STATE_REFRESHING);
        animateTo(contentHeight);
    }

    void refreshComplete() {
        lastRefresh = System.currentTimeMillis();
        time.setText(DateFormat.getTimeFormat(getContext()).format(new Date(lastRefresh)));
        if (timeVisible) time.setVisibility(VISIBLE);
        setState(STATE_DONE);
        animateTo(0);
    }

    private void animateTo(int height) {
        ValueAnimator animator = ValueAnimator.ofInt(getVisibleHeight(), height).setDuration(300);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setVisibleHeight((Integer) animation.getAnimatedValue());
                if (getVisibleHeight() == 0 && state == STATE_DONE) setState(STATE_NORMAL);
            }
        });
        animator.start();
    }
}
