package com.norbetro.online.fragment.homefragment

import com.norbetro.online.R
import com.norbetro.online.retrofit.RetrofitManager
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.norbetro.online.retrofit.model.NewsModel
import org.jetbrains.anko.AnkoAsyncContext
import org.jetbrains.anko.uiThread

/**
 * Loads the newest message of the user and shows its text in the message row of the home page;
 * with no message (or a failed request) the row keeps its text.
 */
class NewsDataTask(private val thiz: HomeMainFragment, private val userId: String?) : (AnkoAsyncContext<HomeMainFragment>) -> Unit {
    override fun invoke(context: AnkoAsyncContext<HomeMainFragment>) {
        var newest: NewsModel? = null
        try {
            val resp = RetrofitManager.transFormer(RetrofitManager.getRetrofitService().getNewsList(0, 1, userId, "").execute())
            if (resp.isSucceed) newest = resp.data?.content?.firstOrNull()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        context.uiThread {
            if (!thiz.isActivityAlive()) return@uiThread
            // The last request of a pull to refresh: the refresh ends here.
            thiz.view?.findViewById<SmartRefreshLayout>(R.id.main_refresh)?.finishRefresh()
            val news = newest ?: return@uiThread
            thiz.newestNews = news
            thiz.refreshNewMessageView(thiz.findMsgByMsg(news.objectCategory ?: "", news.alert ?: news.title ?: ""))
        }
    }
}
