/*
 * Sends the read mark with a blocking call off the UI thread, then updates the model and opens the
 * target on the UI thread.
 */
package com.norbetro.online.fragment.homefragment

import com.norbetro.online.retrofit.RetrofitManager
import com.norbetro.online.retrofit.model.NewsContentModel
import com.norbetro.online.retrofit.model.NewsModel
import org.jetbrains.anko.AnkoAsyncContext
import org.jetbrains.anko.uiThread

/**
 * Marks one message read on the server ("READ"); only an HTTP 200 marks it read here and opens
 * what it points at.
 */
class SignReadTask(private val thiz: HomeMainFragment,
                   private val userId: String?,
                   private val newsModel: NewsModel,
                   private val caseType: NewsContentModel) : (AnkoAsyncContext<HomeMainFragment>) -> Unit {
    override fun invoke(context: AnkoAsyncContext<HomeMainFragment>) {
        // code stays 0 if the call throws, which fails the 200 check, so a network error neither
        // marks the message nor opens it.
        var code = 0
        try {
            code = RetrofitManager.getRetrofitService().sginRead(userId, newsModel.msgId, "READ").execute().code()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        context.uiThread {
            // Any other status, such as 201 or 404, also skips this step. The activity check keeps
            // it from touching a fragment that is gone.
            if (code != 200 || !thiz.isActivityAlive()) return@uiThread
            newsModel.read = true
            thiz.accTypeClick(caseType)
        }
    }
}
