/*
 * Fetches one page of news off the UI thread and hands the outcome to NewsDataUiUpdate on the UI
 * thread. The loader runs as an Anko async block and keeps the fragment so the UI step can reach
 * it.
 */
package com.norbetro.online.fragment.homefragment

import com.norbetro.online.retrofit.RetrofitManager
import com.norbetro.online.retrofit.model.CommonResp
import com.norbetro.online.retrofit.model.NewsModel
import com.norbetro.online.retrofit.model.PageListContainer
import org.jetbrains.anko.AnkoAsyncContext
import org.jetbrains.anko.uiThread

class NewsDataLoader(
    val fragment: NewHomeFragment,
    private val page: Int,
    private val userId: String?) : (AnkoAsyncContext<NewHomeFragment>) -> Unit {

    override fun invoke(context: AnkoAsyncContext<NewHomeFragment>) {
       val newsList = RetrofitManager.getRetrofitService().getNewsList(page,5, userId, "")
        var commonResp: CommonResp<PageListContainer<NewsModel>>? = null
        var isSucceed = false
        try {
            val response = newsList.execute()
            commonResp = RetrofitManager.transFormer(response)
            // If transFormer yields null, the !! throws and the catch leaves isSucceed false, so
            // the UI step takes its failure path.
            isSucceed = commonResp!!.isSucceed
        } catch (e: Exception) {
            e.printStackTrace()
        }
        context.uiThread(NewsDataUiUpdate(this, isSucceed, commonResp))
    }
}
