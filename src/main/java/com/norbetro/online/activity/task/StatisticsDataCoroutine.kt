/*
 * Loads one page of cycle statistics, using the self-check or patrol request according to the
 * task's subtype. Page 0 clears earlier statistics and ends pull-to-refresh. Later pages end
 * load-more, and an empty or missing page marks no more data and returns without touching the
 * list. The shown list is rebuilt as comments followed by all statistics gathered so far. On
 * failure, the matching refresh or load-more is ended as failed and an error is toasted.
 */
package com.norbetro.online.activity.task

import android.text.TextUtils
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.norbetro.online.R
import com.norbetro.online.constant.PatrolTaskSubType
import com.norbetro.online.retrofit.model.PageListContainer
import com.norbetro.online.util.koToast
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

// 获取采集数据
class StatisticsDataCoroutine(private val activity: TaskDetailsActivity, private val page: Int) {
    suspend operator fun invoke() {
        val resp = withContext(Dispatchers.IO) {
            if (activity.taskModel.taskSubType == PatrolTaskSubType.SELF_CHECK.name) {
                activity.getSelfCheckTaskCycleStatistics(page)
            } else {
                activity.getPatrolTaskCycleStatistics(page)
            }
        }
        // Runs before the success check, so it is reached on both the success and failure paths.
        activity.checkRefreshComplete()
        if (resp?.isSucceed() == true) {
            if (page == 0) {
                activity.statisticsData.clear()
                activity.findViewById<SmartRefreshLayout>(R.id.sr_dynamic).finishRefresh()
            } else {
                val data = resp.data as PageListContainer<*>?
                data?.content?.let {
                    if (it.isEmpty()) {
                        activity.findViewById<SmartRefreshLayout>(R.id.sr_dynamic).finishLoadMoreWithNoMoreData()
                        return
                    } else {
                        activity.findViewById<SmartRefreshLayout>(R.id.sr_dynamic).finishLoadMore()
                    }
                } ?: run {
                    activity.findViewById<SmartRefreshLayout>(R.id.sr_dynamic).finishLoadMoreWithNoMoreData()
                    return
                }
            }
            val data = resp.data
            // For page 0, an empty content still rebuilds the list, which then holds only the
            // comments after the clear above.
            data?.content?.let {
                activity.statisticsData.addAll(it)
                activity.dynamicList.clear()
                activity.dynamicList.addAll(activity.commentsData)
                activity.dynamicList.addAll(activity.statisticsData)
                activity.adapter.notifyDataSetChanged()
            }
        } else {
            if (page == 0) {
                activity.findViewById<SmartRefreshLayout>(R.id.sr_dynamic).finishRefresh(false)
            } else {
                activity.findViewById<SmartRefreshLayout>(R.id.sr_dynamic).finishLoadMore(false)
            }
            // A literal "null" text is treated like an empty description and replaced by the
            // generic request error.
            val error = if (resp?.errorDescription== "null" || TextUtils.isEmpty(resp?.errorDescription)) {
                activity.getString(R.string.str_request_error)
            } else {
                resp?.errorDescription
            }
            koToast(activity, "$error")
        }
    }
}
