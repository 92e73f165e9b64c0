/*
 * Loads one page of operation alerts for MessageFragment through scope.request and updates the
 * refresh layout and empty view. pageNum is shared state: page 0 replaces managementMessageData
 * and later pages append to it. pageNum advances only after a non-empty page. Nothing here resets
 * pageNum, so a fresh refresh relies on it being 0 before the call.
 */
package com.norbetro.online.fragment.dynamic

import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.norbetro.online.R
import com.norbetro.online.retrofit.RetrofitManager
import com.norbetro.online.retrofit.model.OperationAlertModel
import com.norbetro.online.retrofit.model.PageListContainer
import com.norbetro.online.retrofit.model.PageReqModel
import com.norbetro.online.retrofit.request
import com.norbetro.online.util.SPHelper
import com.norbetro.online.util.koToast
import com.norbetro.online.widget.NoContentLoadView
import kotlinx.coroutines.CoroutineScope

/**
 * 加载经营提醒数据
 */
internal suspend fun MessageFragment.loadOperationAlertData(scope: CoroutineScope) = scope.request<PageListContainer<OperationAlertModel>> {
    loader {
        PageReqModel().apply {
            page = pageNum
            // Pages are ten items each.
            size = 10
            userId = userID
            enterpriseCode = SPHelper.getStringValue("USER_ENTERPRISE_CODE")
            isFillReturnRead = true

            // Uses the last loaded row as a cursor: after page 0 brings ten items, the request for
            // page 1 carries the tenth item's processTime as processTimeEnd.
            if (pageNum > 0 && managementMessageData.isNotEmpty()) {
                processTimeEnd = managementMessageData.last().processTime
            }

            // The qualified this reads the fragment's isRead, not the request model's own field of
            // the same name.
            isRead = this@loadOperationAlertData.isRead
        }.run { RetrofitManager.retrofitServiceKt.getOperationAlertList(RetrofitManager.switchModelToBody(this), isRead) }
    }

    onSuccess {
        if (pageNum == 0) {
            managementMessageData.clear()
            it.content?.let { content -> managementMessageData.addAll(content as ArrayList<OperationAlertModel>) }

            // An empty first page shows the empty view and marks no more data, and pageNum stays
            // 0.
            if ((it.content?.size ?: 0) < 1) {
                view!!.findViewById<NoContentLoadView>(R.id.no_content_view).show()
                view!!.findViewById<SmartRefreshLayout>(R.id.smart_refresh).finishRefresh()
                view!!.findViewById<SmartRefreshLayout>(R.id.smart_refresh).finishLoadMoreWithNoMoreData()
            } else {
                view!!.findViewById<NoContentLoadView>(R.id.no_content_view).hide()
                view!!.findViewById<SmartRefreshLayout>(R.id.smart_refresh).finishRefresh()
                pageNum++
            }
        } else {
            if ((it.content?.size ?: 0) < 1) {
                view!!.findViewById<SmartRefreshLayout>(R.id.smart_refresh).finishLoadMoreWithNoMoreData()
            } else {
                // Appended rows take the current selectAll state, so an active select-all also
                // covers them.
                it.content?.forEach { item ->
                    item.isChecked = selectAll
                }
                managementMessageData.addAll(it.content as ArrayList<OperationAlertModel>)
                view!!.findViewById<SmartRefreshLayout>(R.id.smart_refresh).finishLoadMore()
                pageNum++
            }
        }

        // A missing metadata block counts as zero total.
        updataMessageNum(it.metadata?.totalElements ?: 0)
        managementMessageAdapter?.notifyDataSetChanged()
    }

    onError { _, errorMsg ->
        koToast(errorMsg)

        // The empty view follows rows already loaded, so a failed load keeps earlier data visible.
        if (managementMessageData.size < 1) {
            view!!.findViewById<NoContentLoadView>(R.id.no_content_view).show()
        } else {
            view!!.findViewById<NoContentLoadView>(R.id.no_content_view).hide()
        }

        // pageNum is left unchanged on error, so the next attempt asks for the same page again.
        if (pageNum == 0) {
            view!!.findViewById<SmartRefreshLayout>(R.id.smart_refresh).finishRefresh(false)
        } else {
            view!!.findViewById<SmartRefreshLayout>(R.id.smart_refresh).finishLoadMore(false)
        }
    }
}
