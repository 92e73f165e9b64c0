/*
 * Loads, submits, deletes and counts comments on a report through the shared request builder,
 * publishing each outcome to LiveData that a screen observes. Every call except the count shows
 * the loading dialog on start and hides it on complete. Observers react to the posted values
 * rather than to return values.
 */
package com.norbetro.online.viewmodel

import android.content.Context
import androidx.lifecycle.MutableLiveData
import com.norbetro.online.R
import com.norbetro.online.model.comment.CommentSubmitData
import com.norbetro.online.model.comment.ReportCommentData
import com.norbetro.online.retrofit.request
import com.norbetro.online.retrofit.RetrofitManager
import com.norbetro.online.retrofit.model.PageListContainer
import com.norbetro.online.util.koToast
import com.norbetro.online.viewmodel.base.BaseViewModel

class CommentViewModel : BaseViewModel() {
    /**
     * Failed loads still post a container carrying only respCode, so observers can tell an error
     * from an empty page by that code.
     */
    val datas = MutableLiveData<PageListContainer<ReportCommentData>>()
    val commentCount = MutableLiveData<Int>()
    val submitStatsData = MutableLiveData<Boolean>()
    /**
     * Holds the list position of the deleted comment, or -1 when deletion failed.
     */
    val deleteStatsData = MutableLiveData<Int>()

    /**
     * Pages are fixed at 20 items; pageNum is passed through unchanged.
     */
    fun getCommentData(reportId: String, pageNum: Int) {
        request {
            loader {
                RetrofitManager.retrofitServiceKt.getReportComments(
                    reportId,
                    pageNum,
                    20
                )
            }
            onStart { showDialog() }
            onSuccess {
                datas.postValue(it)
            }
            onError { respCode, _ ->
                datas.postValue(PageListContainer<ReportCommentData>().apply { this.respCode = respCode })
            }
            onComplete { showDialog(false) }
        }
    }

    fun submitComment(param: CommentSubmitData) {
        request<ReportCommentData> {
            loader {
                RetrofitManager.retrofitServiceKt.submitComment(param)
            }
            onStart { showDialog() }
            onSuccess {
                // Success means the returned comment has a non-empty creator, so an empty creator
                // counts as failure.
                submitStatsData.value = it.creator.length > 0
            }
            onError { _, _ ->
                submitStatsData.value = false
            }
            onComplete { showDialog(false) }
        }
    }

    fun deleteComment(commentId: String, position: Int, ctx: Context) {
        request<String> {
            loader {
                RetrofitManager.retrofitServiceKt.deleteComment(commentId)
            }
            onStart { showDialog() }
            onSuccess {
                // An empty returned string shows no toast and posts nothing, leaving observers
                // unchanged.
                if (it.length > 0) {
                    ctx.koToast(ctx.getString(R.string.delete_success))
                    deleteStatsData.postValue(position)
                }
            }
            onError { _, _ ->
                ctx.koToast(ctx.getString(R.string.delete_faild))
                deleteStatsData.postValue(-1)
            }
            onComplete { showDialog(false) }
        }
    }

    /**
     * Without an error handler, a failed request leaves commentCount at its last value.
     */
    fun getCommentCount(reportId: String) {
        request<HashMap<String, Int>> {
            loader {
                RetrofitManager.retrofitServiceKt.getCommentCount(reportId)
            }
            onSuccess {
                // A missing "count" key posts null.
                commentCount.postValue(it["count"])
            }
        }
    }
}
