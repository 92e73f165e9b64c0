// Stand-in for Android-PullToRefresh 2.1.x (com.handmark.pulltorefresh.library.PullToRefreshListView):
// a ListView whose refresh indicators are its first header and last footer, so item positions
// count one row before the app's own headers and items.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

public class PullToRefreshListView extends PullToRefreshAdapterViewBase<ListView> {

    public PullToRefreshListView(Context context) {
        super(context);
    }

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected ListView createRefreshableView(Context context, AttributeSet attrs) {
        return new ListView(context, attrs);
    }

    @Override
    protected boolean placeIndicators(View start, View end) {
        getRefreshableView().addHeaderView(start, null, false);
        getRefreshableView().addFooterView(end, null, false);
        return true;
    }
}
