// Stand-in for the Baidu Map SDK (com.baidu.mapapi, not served here): the map view the layouts
// use where the map sits inside scrolling or animated content; drawn like MapView.
package com.baidu.mapapi.map;

import android.content.Context;
import android.util.AttributeSet;

public class TextureMapView extends MapView {
    public TextureMapView(Context context) {
        super(context);
    }

    public TextureMapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
