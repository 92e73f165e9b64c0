// Stand-in for RefreshCallBack of HorizontalRefreshLayout (xiao.free.horizontalrefreshlayout), written
// from its implementation in activity/TimeSnapshotActivity.kt: told when a pull from the left or the
// right edge has been released far enough to refresh.
package xiao.free.horizontalrefreshlayout;

public interface RefreshCallBack {
    void onLeftRefreshing();

    void onRightRefreshing();
}
