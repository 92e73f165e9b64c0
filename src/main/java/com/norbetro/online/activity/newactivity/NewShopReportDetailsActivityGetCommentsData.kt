/*
 * Loads the report's comments on a worker thread, then, on the UI thread, rebuilds the activity's
 * comment list and refreshes the screen. invoke must run off the main thread because execute
 * blocks. Comments whose type is SUBMIT_PATROL_REPORT are left out of the list. A failed call
 * leaves the screen and list unchanged.
 */
package com.norbetro.online.activity.newactivity

import com.norbetro.online.retrofit.RetrofitManager
import com.norbetro.online.retrofit.model.CommentsModel
import com.norbetro.online.retrofit.model.CommonResp
import com.norbetro.online.retrofit.model.PageListContainer
import org.jetbrains.anko.AnkoAsyncContext
import org.jetbrains.anko.uiThread

/**
 * 获取整改等数据
 */
internal class NewShopReportDetailsActivityGetCommentsData(val activity: NewShopReportDetailsActivity, val page: Int) : Function1<AnkoAsyncContext<NewShopReportDetailsActivity>, Unit> {

    override fun invoke(v: AnkoAsyncContext<NewShopReportDetailsActivity>) {

        // The call passes the page, 2000, the activity's reportId and an empty string.
        val commentsCall = RetrofitManager.getRetrofitService().getComments(page, 2000, activity.reportId, "")

        var isSucceed = false

        var commonResp: CommonResp<PageListContainer<CommentsModel>>? = null
        try {
            val response = commentsCall.execute()

            // If execute or transFormer throws, isSucceed stays false and the UI block below does
            // nothing.
            commonResp = RetrofitManager.transFormer(response)

            isSucceed = commonResp.isSucceed()

        } catch (e: Exception) {
            e.printStackTrace()
        }

        v.uiThread {
            if(isSucceed){

                // The list is cleared only on success, so a failed reload keeps the comments
                // already shown.
                activity.mCommentsModels.clear()

                commonResp?.data?.content?.forEach {

                    //过滤 提交巡检报告评论
                    if(it.commentType != "SUBMIT_PATROL_REPORT"){
                        activity.mCommentsModels.add(it)
                    }
                }

                // If the adapter is still null, no notify happens.
                activity.mRePortRectifyListAdapter?.notifyDataSetChanged()

                activity.refreshRectifyLayVisibility()
            }
        }

    }
}
