/*
 * Runs as the background body of an Anko async task. It makes a blocking request that marks the
 * message bean.msgId as READ for userID. It then posts the HTTP status to SignReadUiUpdate on the
 * UI thread.
 */
package com.norbetro.online.fragment.homefragment

import com.norbetro.online.retrofit.RetrofitManager
import com.norbetro.online.retrofit.model.NewsContentModel
import com.norbetro.online.retrofit.model.NewsModel
import org.jetbrains.anko.AnkoAsyncContext
import org.jetbrains.anko.uiThread
import retrofit2.Call
import retrofit2.Response

class SignReadLoader(private val fragment: NewHomeFragment,
                     private val userID: String?,
                     private val bean: NewsModel,
                     private val type: NewsContentModel) : Function1<AnkoAsyncContext<NewHomeFragment>, Unit>{
    override fun invoke(it: AnkoAsyncContext<NewHomeFragment>) {
        val call: Call<String> = RetrofitManager.getRetrofitService().sginRead(userID, bean.msgId, "READ")

        // Stays 0 when execute throws, which the UI step treats as a failure.
        var code: Int = 0
        try {
            val execute: Response<String> = call.execute()
            code = execute.code()
        } catch (e: Exception){
            e.printStackTrace()
        }

        it.uiThread(SignReadUiUpdate(fragment, bean, type, code))
    }
}
