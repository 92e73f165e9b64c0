/*
 * Loads the member named by activity.memberId off the UI thread. On the UI thread, a successful
 * response is stored as memberDetails and drawn by setData.
 */
package com.norbetro.online.activity.newactivity

import com.norbetro.online.retrofit.RetrofitManager
import com.norbetro.online.retrofit.model.CommonResp
import com.norbetro.online.retrofit.model.member.CustomerMemberModel
import org.jetbrains.anko.AnkoAsyncContext
import org.jetbrains.anko.uiThread

internal class MemberDetailFetchTask(private val activity: MemberAutoRegisterActivity):
    (AnkoAsyncContext<MemberAutoRegisterActivity>) -> Unit {


    override fun invoke(ctx: AnkoAsyncContext<MemberAutoRegisterActivity>) {

        val call = RetrofitManager.retrofitService.getMemberInfo(activity.memberId)
        var data: CommonResp<CustomerMemberModel>? = null
        var suc: Boolean = false
        // An exception leaves data null and suc false, so nothing is stored and the safe call
        // below skips toastWhenFail.
        try {
            data = RetrofitManager.transFormer(call.execute())
            suc = data.isSucceed
        } catch (e: Exception) {
            e.printStackTrace()
        }

        ctx.uiThread {
                if (suc) {
                    activity.memberDetails = data?.data
                    activity.setData()
                }
            // Runs for any non-null response, successful or not.
            data?.toastWhenFail()
        }
    }
    }
