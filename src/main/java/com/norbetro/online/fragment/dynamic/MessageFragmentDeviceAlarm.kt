/*
 * Fetches one page of device alarm messages for MessageFragment and merges it into
 * deviceMessageData. It then updates the refresh layout, the empty-state view, the message count
 * and the adapter. The fragment field pageNum picks the page to request. pageNum 0 replaces the
 * list and any other value appends to it. pageNum advances only after a non-empty reply. An error
 * leaves the list untouched and closes the active indicator as failed.
 */
package com.norbetro.online.fragment.dynamic

import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.norbetro.online.R
import com.norbetro.online.retrofit.RetrofitManager
import com.norbetro.online.retrofit.model.DeviceAlarmModel
import com.norbetro.online.retrofit.model.PageListContainer
import com.norbetro.online.retrofit.request
import com.norbetro.online.util.koToast
import com.norbetro.online.widget.NoContentLoadView
import kotlinx.coroutines.CoroutineScope

/**
 * Every callback dereferences view with !!, so a reply must arrive while the fragment still has
 * its view.
 */
fun MessageFragment.getDeviceAlarmData(scope: CoroutineScope) {
    scope.request<PageListContainer<DeviceAlarmModel>> {
        loader {
            val params = ReqDeviceAlarmParams()
            // The same isRead flag goes both into the request body and into a separate argument of
            // the call.
            params.read = isRead
            RetrofitManager.retrofitServiceKt.getDeviceAlarmList(
                RetrofitManager.switchModelToBody(
                    params
                ), pageNum, 20, isRead
            )
        }
        onSuccess {
            if (pageNum == 0) {//还在第一页
                // Clearing before adding drops rows from earlier pages, so a reload at page 0
                // never shows duplicates.
                deviceMessageData.clear()
                (it.content as ArrayList<DeviceAlarmModel>?)?.let { list -> deviceMessageData.addAll(list) }

                if ((it.content?.size ?: 0) < 1) {//啥都没有
                    // An empty first page shows the empty-state view and also marks load-more as
                    // exhausted, so the layout stops asking for further pages.
                    view!!.findViewById<NoContentLoadView>(R.id.no_content_view).show()
                    view!!.findViewById<SmartRefreshLayout>(R.id.smart_refresh)
                        .finishRefresh()
                    view!!.findViewById<SmartRefreshLayout>(R.id.smart_refresh)
                        .finishLoadMoreWithNoMoreData()
                } else {
                    view!!.findViewById<NoContentLoadView>(R.id.no_content_view).hide()
                    view!!.findViewById<SmartRefreshLayout>(R.id.smart_refresh)
                        .finishRefresh()
                    // With pages 0 and 1 loaded, pageNum is 2. An empty reply keeps it at 2, so
                    // the next call asks for page 2 again.
                    pageNum++
                }
            } else {//当前已加载了部分页，所以是往下一页加载内容
                if ((it.content?.size ?: 0) < 1) {//到顶了
                    view!!.findViewById<SmartRefreshLayout>(R.id.smart_refresh)
                        .finishLoadMoreWithNoMoreData()
                } else {
                    // Appended items copy the current selectAll flag, so an active select-all also
                    // covers rows added by paging.
                    it.content?.forEach { model -> model.isChecked = selectAll }
                    deviceMessageData.addAll(it.content as ArrayList<DeviceAlarmModel>)
                    view!!.findViewById<SmartRefreshLayout>(R.id.smart_refresh).finishLoadMore()
                    pageNum++
                }
            }
            // The count comes from the response metadata and falls back to 0 when the metadata is
            // absent.
            updataMessageNum(it.metadata?.totalElements ?: 0)
            deviceMessageAdapter?.notifyDataSetChanged()
        }
        onError { code, errorMsg ->
            koToast(errorMsg)

            // The empty-state view is decided by the rows already held, not by the failed reply,
            // so an error while paging keeps loaded rows visible.
            if (deviceMessageData.size < 1) {//啥都没有
                this@getDeviceAlarmData.view!!.findViewById<NoContentLoadView>(R.id.no_content_view).show()
            } else {
                this@getDeviceAlarmData.view!!.findViewById<NoContentLoadView>(R.id.no_content_view).hide()
            }

            // With pageNum at 0 the failed call was a refresh, otherwise a load-more, and false
            // ends that indicator as unsuccessful.
            if (pageNum == 0) {
                view!!.findViewById<SmartRefreshLayout>(R.id.smart_refresh)
                    .finishRefresh(false)
            } else {
                view!!.findViewById<SmartRefreshLayout>(R.id.smart_refresh)
                    .finishLoadMore(false)
            }
        }
    }
}
