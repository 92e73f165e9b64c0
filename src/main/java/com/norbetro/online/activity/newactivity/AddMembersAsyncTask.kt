/*
 * Runs on an Anko background thread to send the member form, using the create request for type 10
 * or the update request for type 11, then passes the outcome to AddMembersResultHandler on the UI
 * thread. The success flag and the response travel in Ref holders, so the handler reads what this
 * thread wrote.
 */
package com.norbetro.online.activity.newactivity

import com.norbetro.online.retrofit.RetrofitManager
import com.norbetro.online.retrofit.model.CommonResp
import com.norbetro.online.retrofit.model.CreateMemberModel
import kotlin.jvm.internal.Ref
import org.jetbrains.anko.AnkoAsyncContext
import org.jetbrains.anko.uiThread
import retrofit2.Call

internal class AddMembersAsyncTask(val activity: ToStoreInformRegisterActivity, private val body: CreateMemberModel) : Function1<AnkoAsyncContext<ToStoreInformRegisterActivity>, Unit> {
    override fun invoke(receiver: AnkoAsyncContext<ToStoreInformRegisterActivity>) {
        var call: Call<String>? = null
        // 10: register a new member, 11: edit an existing member
        when (activity.choosenType) {
            10 -> call = RetrofitManager.getRetrofitService().AddMembers(RetrofitManager.switchModelToBody(body))
            11 -> call = RetrofitManager.getRetrofitService().updateMemberInfo(RetrofitManager.switchModelToBody(body), activity.memberDetails?.id)
        }
        val commonResp = Ref.ObjectRef<CommonResp<String>>()
        commonResp.element = null
        val isSucceed = Ref.BooleanRef()
        isSucceed.element = false
        try {
            // If the type is neither 10 nor 11, call stays null and the !! throws. The catch then
            // runs and isSucceed stays false, which is the same result as a network or parse
            // error.
            commonResp.element = RetrofitManager.transFormer(call?.execute()!!)
            isSucceed.element = commonResp.element!!.isSucceed
        } catch (e: Exception) {
            e.printStackTrace()
            activity.cancleDialog()
        }
        receiver.uiThread(AddMembersResultHandler(this, isSucceed, commonResp))
    }
}
