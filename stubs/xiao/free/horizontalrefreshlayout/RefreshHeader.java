// Stand-in for RefreshHeader of HorizontalRefreshLayout (xiao.free.horizontalrefreshlayout): the view
// that a HorizontalRefreshLayout shows at its left or right edge while it is pulled, and the steps of
// a pull that the layout tells it of (implemented by the app's widget.NiceRefreshHeader).
package xiao.free.horizontalrefreshlayout;

import android.view.View;
import android.view.ViewGroup;

public interface RefreshHeader {
    /** A pull starts; dragPosition is HorizontalRefreshLayout's START (0, the left edge) or END (1). */
    void onStart(int dragPosition, View refreshHead);

    /** The pull has moved: distance in pixels, and percent of the distance that starts a refresh. */
    void onDragging(float distance, float percent, View refreshHead);

    /** The pull has gone far enough: letting go now starts a refresh. */
    void onReadyToRelease(View refreshHead);

    /** Makes the header's view; the layout adds it to itself. */
    View getView(ViewGroup container);

    /** Let go beyond the threshold: refreshing until HorizontalRefreshLayout.onRefreshComplete(). */
    void onRefreshing(View refreshHead);
}
