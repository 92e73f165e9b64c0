/*
 * A player variant that only swaps in the gsy_player_v3 layout and leaves all playback and control
 * behavior to GsyPlayerBase. Its three constructors forward to the matching base constructors.
 */
package com.norbetro.online.gsyvideoplayer;

import android.content.Context;
import android.util.AttributeSet;

import com.norbetro.online.R;

public class LocalGsyVideoPlayerV3 extends GsyPlayerBase {

    public LocalGsyVideoPlayerV3(Context context, Boolean fullFlag) {
        super(context, fullFlag);
    }

    public LocalGsyVideoPlayerV3(Context context) {
        super(context);
    }

    public LocalGsyVideoPlayerV3(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    @Override
    public int getLayoutId() {
        return R.layout.gsy_player_v3;
    }
}
