/*
 * Sends the edited member form to the server's update endpoint on a background thread, then
 * reports the outcome on the UI thread. invoke first runs the blocking call and keeps the parsed
 * response and a success flag in locals. It then passes both to uiThread, which closes the
 * progress dialog and shows a toast. On success it also returns RESULT_OK and finishes the
 * activity. The activity's choosenType picks which toast and which refresh signal follow a
 * success.
 */
package com.norbetro.online.activity.newactivity

import android.app.Activity
import android.text.TextUtils
import com.norbetro.online.R
import com.norbetro.online.app.MyApp
import com.norbetro.online.event.RefreshCustomerListEvent
import com.norbetro.online.retrofit.RetrofitManager
import com.norbetro.online.retrofit.model.CommonResp
import com.norbetro.online.retrofit.model.CreateMemberModel
import com.norbetro.online.util.koToast
import org.greenrobot.eventbus.EventBus
import org.jetbrains.anko.AnkoAsyncContext
import org.jetbrains.anko.uiThread

internal class AddMembersTask(private val activity: MemberAutoRegisterActivity, private val body: CreateMemberModel):
    (AnkoAsyncContext<MemberAutoRegisterActivity>) -> Unit {

    override fun invoke(ctx: AnkoAsyncContext<MemberAutoRegisterActivity>) {


        // The target id comes from activity.memberDetails and is null when no details are loaded.
        // The form model is turned into a request body by switchModelToBody.
        val call = RetrofitManager.retrofitService.updateMemberInfo(RetrofitManager.switchModelToBody(body) , activity.memberDetails?.id)
        var data: CommonResp<*>? = null
        var suc: Boolean = false
        // Any exception from the call or its conversion leaves suc false, so the UI step takes the
        // failure branch with data null.
        try {
            data = RetrofitManager.transFormer(call?.execute()!!)
            suc = data.isSucceed
        } catch (e: Exception) {
            e.printStackTrace()
            activity.cancleDialog()
        }

        ctx.uiThread {
            try {
                activity.cancleDialog()
                if(suc) {
                    // Values other than 10 or 11 show no toast and send no refresh, but the
                    // activity still finishes with RESULT_OK.
                    when (activity.choosenType) {
                        10 -> {
                            activity.koToast(activity.resources.getString(R.string.toast_register_sucess))
                            EventBus.getDefault().post(RefreshCustomerListEvent())
                        }
                        11 -> {
                            activity.koToast(activity.resources.getString(R.string.toast_eidt_sucess))
                            MyApp.mContext.memberListHandler?.obtainMessage(101)?.sendToTarget()
                        }
                    }

                    // The intent that started the activity is handed back unchanged as the result.
                    val intent = activity.intent
                    activity.setResult(Activity.RESULT_OK, intent)
                    activity.finish()
                }else{
                    val refData = data?.errorDescription
                    // The server's errorDescription is shown unless it is null, empty or the
                    // literal text "null"; otherwise the generic failure string is used.
                    val ss = if ("null" != refData && !TextUtils.isEmpty(refData))
                        refData
                    else
                        activity.resources.getString(R.string.toast_inputting_failure)
                    activity.koToast(ss.toString())
                }
            } catch (e: Exception) {
                e.printStackTrace()
                activity.cancleDialog()
            }
        }
    }
}
