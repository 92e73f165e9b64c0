/*
 * Loads one page of news items for MessageFragment into businessMessageData, following the same
 * paging flow as the device alarm loader. The request passes pageNum, userID and isRead as plain
 * arguments. pageNum 0 replaces the list and any other value appends. pageNum grows only when a
 * page brings items. Each outcome closes the matching refresh or load-more indicator and updates
 * the empty-state view. Success also updates the message total and the adapter.
 */
package com.norbetro.online.fragment.dynamic

import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.norbetro.online.R
import com.norbetro.online.retrofit.RetrofitManager
import com.norbetro.online.retrofit.model.NewsModel
import com.norbetro.online.retrofit.model.PageListContainer
import com.norbetro.online.retrofit.request
import com.norbetro.online.util.koToast
import com.norbetro.online.widget.NoContentLoadView
import kotlinx.coroutines.CoroutineScope

/**
 * Needs a live fragment view, since each callback reads view through !!.
 */
fun MessageFragment.getDynamictData(scope: CoroutineScope) {
    scope.request<PageListContainer<NewsModel>> {
        loader {
            // pageNum is read here when the request starts and read again by the callbacks to
            // choose between replacing and appending.
            RetrofitManager.retrofitServiceKt.getNewsList(
                pageNum,
                20,
                userID,
                "",
                isRead
            )
        }
        onSuccess {
            if (pageNum == 0) {//还在第一页
                // A page-0 reply rebuilds the list from scratch rather than merging it with
                // earlier rows.
                businessMessageData.clear()
                (it.content as ArrayList<NewsModel>?)?.let { list -> businessMessageData.addAll(list) }

                if ((it.content?.size ?: 0) < 1) {//啥都没有
                    // Besides the empty-state view, load-more is marked exhausted, so scrolling
                    // cannot request a second page of an empty feed.
                    view!!.findViewById<NoContentLoadView>(R.id.no_content_view).show()
                    view!!.findViewById<SmartRefreshLayout>(R.id.smart_refresh)
                        .finishRefresh()
                    view!!.findViewById<SmartRefreshLayout>(R.id.smart_refresh)
                        .finishLoadMoreWithNoMoreData()
                } else {
                    view!!.findViewById<NoContentLoadView>(R.id.no_content_view).hide()
                    view!!.findViewById<SmartRefreshLayout>(R.id.smart_refresh)
                        .finishRefresh()
                    // Incrementing only on a non-empty page makes pageNum equal to the number of
                    // pages loaded so far, e.g. 3 after pages 0 to 2.
                    pageNum++
                }
            } else {//当前已加载了部分页，所以是往下一页加载内容
                if ((it.content?.size ?: 0) < 1) {//到顶了
                    view!!.findViewById<SmartRefreshLayout>(R.id.smart_refresh)
                        .finishLoadMoreWithNoMoreData()
                } else {
                    // Newly appended rows follow the current selectAll state, so select-all stays
                    // consistent across pages.
                    it.content?.forEach { model -> model.isChecked = selectAll }
                    businessMessageData.addAll(it.content as ArrayList<NewsModel>)
                    view!!.findViewById<SmartRefreshLayout>(R.id.smart_refresh)
                        .finishLoadMore()
                    pageNum++
                }
            }
            // A missing metadata block reports a total of 0.
            updataMessageNum(it.metadata?.totalElements ?: 0)
            // The adapter call is null-safe, so without an adapter only the backing list changes.
            businessMessageAdapter?.notifyDataSetChanged()
        }
        onError { code, errorMsg ->
            koToast(errorMsg)

            // After an error, rows already loaded keep the empty-state view hidden.
            if (businessMessageData.size < 1) {//啥都没有
                this@getDynamictData.view!!
                    .findViewById<NoContentLoadView>(R.id.no_content_view).show()
            } else {
                this@getDynamictData.view!!
                    .findViewById<NoContentLoadView>(R.id.no_content_view).hide()
            }

            // pageNum 0 marks the failed request as a refresh, so the refresh indicator fails.
            // Otherwise the load-more indicator fails.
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
