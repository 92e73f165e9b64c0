/*
 * A video player built on GsyPlayerBase that uses the gsy_player_v2 layout and adds rewind and
 * fast-forward buttons that seek 15 seconds. Each button sets the shared mSeekTimePosition and
 * mChangePosition fields and then calls touchSurfaceUp, so the base class carries out the seek.
 * The progress bar, time labels and bottom container can be supplied from outside through setters,
 * or cleared with resetCtrView. The UI-state overrides show, disable or hide the two buttons
 * before the base class updates its own widgets. mSourcePosition, mType and mTransformSize are
 * copied into the fullscreen instance and copied back when fullscreen ends.
 */
package com.norbetro.online.gsyvideoplayer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.shuyu.gsyvideoplayer.video.base.GSYBaseVideoPlayer;
import com.shuyu.gsyvideoplayer.video.base.GSYVideoPlayer;
import com.norbetro.online.R;
import com.norbetro.online.util.ClickHelper;

public class LocalGsyVideoPlayerV2 extends GsyPlayerBase {
    private static final int CONTROL_TIME = 10000;     // 控制条显示的时间

    /**
     * Seek step in milliseconds, the unit used by getCurrentPositionWhenPlaying and getDuration.
     */
    private static final int MOVE_TIME = 15000;     // 快退和快进的时间

    private Button videoFallbackIv;
    private Button videoForwardIv;

    private int mType = 4;
    private int mTransformSize = 0;
    private int mSourcePosition = 0;

    public LocalGsyVideoPlayerV2(Context context, Boolean fullFlag) {
        super(context, fullFlag);
    }

    public LocalGsyVideoPlayerV2(Context context) {
        super(context);
    }

    public LocalGsyVideoPlayerV2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    @Override
    public int getLayoutId() {
        return R.layout.gsy_player_v2;
    }

    @Override
    protected void init(Context context) {
        // super.init must run first: initView looks up the buttons in the layout inflated from
        // getLayoutId, and those lookups would fail before it.
        super.init(context);
        setDismissControlTime(CONTROL_TIME);
        initView();
    }

    private void initView() {
        videoFallbackIv = (Button) findViewById(R.id.video_fallback);
        videoForwardIv = (Button) findViewById(R.id.video_forward);
        videoFallbackIv.setOnClickListener(view -> {
            // The seek goes ahead only when ClickHelper.isFastClick(300L) returns true; otherwise
            // the click is ignored.
            if (!ClickHelper.INSTANCE.isFastClick(300L)) {
                return;
            }
            // The target is clamped at zero. For example, at 10000 ms the target is 10000 - 15000
            // = -5000, which becomes 0.
            mSeekTimePosition = getCurrentPositionWhenPlaying() - MOVE_TIME;
            if (mSeekTimePosition < 0) {
                mSeekTimePosition = 0;
            }
            // Setting mChangePosition tells touchSurfaceUp to seek to mSeekTimePosition, as if a
            // horizontal swipe had just ended.
            mChangePosition = true;
            touchSurfaceUp();
        });
        videoForwardIv.setOnClickListener(view -> {
            if (!ClickHelper.INSTANCE.isFastClick(300L)) {
                return;
            }
            // The target is clamped to the duration. For example, at 50000 ms in a 60000 ms video
            // the target is 65000, which becomes 60000.
            mSeekTimePosition = getCurrentPositionWhenPlaying() + MOVE_TIME;
            int duration = getDuration();
            if (mSeekTimePosition > duration) {
                mSeekTimePosition = duration;
            }
            mChangePosition = true;
            touchSurfaceUp();
        });
    }

    /**
     * Drops the references to the external controls so the base class stops updating them;
     * setViewShowState skips the null views.
     */
    public void resetCtrView() {
        mProgressBar = null;
        mBottomContainer = null;
        mTotalTimeTextView = null;
        mCurrentTimeTextView = null;
    }

    /**
     * The bar must be non-null. Its progress is reset to 0, and this player is registered as its
     * seek and touch listener so that dragging it seeks through the base-class handlers.
     */
    public void setProgressBar(SeekBar progressBar) {
        this.mProgressBar = progressBar;
        mProgressBar.setProgress(0);
        mProgressBar.setOnSeekBarChangeListener(this);
        mProgressBar.setOnTouchListener(this);
    }

    public void setCurrentTimeView(TextView currentTimeTextView) {
        mCurrentTimeTextView = currentTimeTextView;
    }

    public void setTotalTimeView(TextView totalTimeTextView) {
        mTotalTimeTextView = totalTimeTextView;
    }

    public void setControlLay(LinearLayout controlLay) {
        mBottomContainer = controlLay;
    }

    // 画面变换的扩展点，默认不做处理
    protected void resolveTransform() {
    }


    @Override
    public void onSurfaceSizeChanged(Surface surface, int width, int height) {
        super.onSurfaceSizeChanged(surface, width, height);
        resolveTransform();
    }

    @Override
    public void onSurfaceAvailable(Surface surface) {
        super.onSurfaceAvailable(surface);
        // The rotation is applied before resolveTransform, so any transform works on the rotated
        // view.
        resolveRotateUI();
        resolveTransform();
    }

    @Override
    protected void hideAllWidget() {
        setViewShowState(videoFallbackIv, INVISIBLE);
        setViewShowState(videoForwardIv, INVISIBLE);
        super.hideAllWidget();
    }

    @Override
    protected void changeUiToPlayingShow() {
        setViewShowState(videoFallbackIv, VISIBLE);
        setViewShowState(videoForwardIv, VISIBLE);
        videoFallbackIv.setEnabled(true);
        videoForwardIv.setEnabled(true);
        super.changeUiToPlayingShow();
    }

    @Override
    protected void changeUiToPlayingClear() {
        setViewShowState(videoFallbackIv, INVISIBLE);
        setViewShowState(videoForwardIv, INVISIBLE);
        super.changeUiToPlayingClear();
    }

    @Override
    protected void changeUiToPauseShow() {
        setViewShowState(videoFallbackIv, VISIBLE);
        setViewShowState(videoForwardIv, VISIBLE);
        videoFallbackIv.setEnabled(true);
        videoForwardIv.setEnabled(true);
        super.changeUiToPauseShow();
    }

    @Override
    protected void changeUiToPauseClear() {
        setViewShowState(videoFallbackIv, INVISIBLE);
        setViewShowState(videoForwardIv, INVISIBLE);
        super.changeUiToPauseClear();
    }

    @Override
    protected void changeUiToCompleteShow() {
        setViewShowState(videoFallbackIv, INVISIBLE);
        setViewShowState(videoForwardIv, INVISIBLE);
        super.changeUiToCompleteShow();
    }

    @Override
    protected void changeUiToCompleteClear() {
        setViewShowState(videoFallbackIv, INVISIBLE);
        setViewShowState(videoForwardIv, INVISIBLE);
        super.changeUiToCompleteClear();
    }

    @Override
    protected void changeUiToPlayingBufferingShow() {
        setViewShowState(videoFallbackIv, VISIBLE);
        setViewShowState(videoForwardIv, VISIBLE);
        // While buffering, the buttons stay visible but disabled, so no new seek can be started
        // until playing or paused UI enables them again.
        videoFallbackIv.setEnabled(false);
        videoForwardIv.setEnabled(false);
        super.changeUiToPlayingBufferingShow();
    }

    @Override
    protected void changeUiToPlayingBufferingClear() {
        setViewShowState(videoFallbackIv, INVISIBLE);
        setViewShowState(videoForwardIv, INVISIBLE);
        super.changeUiToPlayingBufferingClear();
    }

    @Override
    protected void changeUiToError() {
        setViewShowState(videoFallbackIv, INVISIBLE);
        setViewShowState(videoForwardIv, INVISIBLE);
        super.changeUiToError();
    }

    @Override
    public GSYBaseVideoPlayer startWindowFullscreen(Context context, boolean actionBar, boolean statusBar) {
        // The fullscreen player is a separate instance, so the three fields are copied into it to
        // carry the state across.
        LocalGsyVideoPlayerV2 gsyVideoPlayer = (LocalGsyVideoPlayerV2) super.startWindowFullscreen(context, actionBar, statusBar);
        gsyVideoPlayer.mSourcePosition = mSourcePosition;
        gsyVideoPlayer.mType = mType;
        gsyVideoPlayer.mTransformSize = mTransformSize;
        return gsyVideoPlayer;
    }

    @Override
    protected void resolveNormalVideoShow(View oldF, ViewGroup vp, GSYVideoPlayer gsyVideoPlayer) {
        super.resolveNormalVideoShow(oldF, vp, gsyVideoPlayer);
        // When a fullscreen player is handed back, its fields are copied back here, keeping any
        // change made during fullscreen.
        if (gsyVideoPlayer != null) {
            LocalGsyVideoPlayerV2 gsy = (LocalGsyVideoPlayerV2) gsyVideoPlayer;
            mSourcePosition = gsy.mSourcePosition;
            mType = gsy.mType;
            mTransformSize = gsy.mTransformSize;
        }
    }

    @Override
    protected void setViewShowState(View view, int visibility) {
        if (view != null) {
            // Every value other than VISIBLE, INVISIBLE included, becomes GONE, so hidden widgets
            // give up their layout space.
            if (visibility == VISIBLE) {
                view.setVisibility(View.VISIBLE);
            } else {
                view.setVisibility(View.GONE);
            }
        }
    }

    private void resolveRotateUI() {
        // The rotation is applied only after playback has started once; before that, mRotate is
        // left unused.
        if (!mHadPlay) {
            return;
        }
        mTextureView.setRotation(mRotate);
        mTextureView.requestLayout();
    }
}
