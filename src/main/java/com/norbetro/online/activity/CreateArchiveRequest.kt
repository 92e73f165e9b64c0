/*
 * Sends the create-archive body synchronously inside an Anko async block, works out success from
 * the transformed response, and passes the outcome and response to CreateArchiveResultUpdate on
 * the UI thread.
 */
package com.norbetro.online.activity

import com.norbetro.online.entity.CreateArchiveBody
import com.norbetro.online.retrofit.RetrofitManager
import com.norbetro.online.retrofit.model.CommonResp
import org.jetbrains.anko.AnkoAsyncContext
import org.jetbrains.anko.uiThread
import retrofit2.Response

class CreateArchiveRequest(val activity: CreateArchiveActivity, private val body: CreateArchiveBody) :
    (AnkoAsyncContext<CreateArchiveActivity>) -> Unit {
    override fun invoke(pContext: AnkoAsyncContext<CreateArchiveActivity>) {
        val call = RetrofitManager.getRetrofitService().createMemberArchive(body)
        var response: Response<Boolean>? = null
        var commonResp: CommonResp<Boolean>? = null
        var isSucceed = false
        // A failure in execute or in the transform leaves isSucceed false and commonResp possibly
        // null, and the UI step still runs to report it.
        try {
            response = call.execute()
            commonResp = RetrofitManager.transFormer(response!!)
            isSucceed = commonResp?.isSucceed ?:false
        } catch (e: Exception) {
            e.printStackTrace()
        }
        pContext.uiThread(CreateArchiveResultUpdate(this, isSucceed, commonResp))
    }
}
