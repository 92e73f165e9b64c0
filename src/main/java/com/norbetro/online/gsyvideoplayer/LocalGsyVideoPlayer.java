package com.norbetro.online.gsyvideoplayer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.norbetro.online.widget.NoWifiWarningWidget;

/**
 * Player of the cloud video screens: a config bar and a "more" button at the top, the
 * fullscreen (zoom) button, and the no-wifi notice over the picture. Its views are made in code.
 */
public class LocalGsyVideoPlayer extends GsyPlayerBase {

    private LinearLayout configLay;
    private ImageView moreBtn;
    private NoWifiWarningWidget nwf;

    public LocalGsyVideoPlayer(Context context, Boolean fullFlag) {
        super(context, fullFlag);
    }

    public LocalGsyVideoPlayer(Context context) {
        super(context);
    }

    public LocalGsyVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void init(Context context) {
        super.init(context);
        configLay = new LinearLayout(context);
        moreBtn = new ImageView(context);
        moreBtn.setImageResource(android.R.drawable.ic_menu_more);
        mTopContainer.addView(configLay);
        mTopContainer.addView(moreBtn);
        // The notice covers the player until the user chooses to play on a mobile network.
        nwf = new NoWifiWarningWidget(context);
        nwf.setVisibility(View.GONE);
        addView(nwf, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public NoWifiWarningWidget getNwf() {
        return nwf;
    }

    public void showNoWifiLay(boolean show) {
        nwf.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    public void disableConfigLay() {
        configLay.setVisibility(View.GONE);
    }

    public void disableZommBtn() {
        mFullscreenButton.setVisibility(View.GONE);
    }

    public void setMoreMenuListener(View.OnClickListener listener) {
        moreBtn.setOnClickListener(listener);
    }
}
