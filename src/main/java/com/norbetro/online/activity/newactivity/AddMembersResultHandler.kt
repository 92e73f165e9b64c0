/*
 * Runs on the UI thread after AddMembersAsyncTask, closes the progress dialog and acts on the flag
 * and response that the task left in its Ref holders. On success it shows a toast, tells the
 * matching list to refresh and finishes the activity with RESULT_OK. On failure it shows the
 * server's error text or a fallback string and keeps the form open.
 */
package com.norbetro.online.activity.newactivity

import android.app.Activity
import android.text.TextUtils
import com.norbetro.online.R
import com.norbetro.online.app.MyApp
import com.norbetro.online.event.RefreshCustomerListEvent
import com.norbetro.online.retrofit.model.CommonResp
import com.norbetro.online.util.koToast
import kotlin.jvm.internal.Ref
import org.greenrobot.eventbus.EventBus

internal class AddMembersResultHandler(
    private val outer: AddMembersAsyncTask,
    private val isSucceed: Ref.BooleanRef,
    private val commonResp: Ref.ObjectRef<CommonResp<String>>
) : Function1<ToStoreInformRegisterActivity, Unit> {
    override fun invoke(it: ToStoreInformRegisterActivity) {
        try {
            outer.activity.cancleDialog()
            if (isSucceed.element) {
                // 10: register a new member, 11: edit an existing member
                when (outer.activity.choosenType) {
                    10 -> {
                        outer.activity.koToast(outer.activity.resources.getString(R.string.toast_register_sucess))
                        // Registering a member posts a RefreshCustomerListEvent so its EventBus
                        // subscribers can reload.
                        EventBus.getDefault().post(RefreshCustomerListEvent())
                    }
                    11 -> {
                        outer.activity.koToast(outer.activity.resources.getString(R.string.toast_eidt_sucess))
                        // Editing a member sends message 101 to the app-wide member list handler
                        // instead. If that handler is null, the ?. calls skip this step.
                        MyApp.mContext.memberListHandler?.obtainMessage(101)?.sendToTarget()
                    }
                }
                val intent = outer.activity.intent
                outer.activity.setResult(Activity.RESULT_OK, intent)
                outer.activity.finish()
            } else {
                var string: String = commonResp.element?.errorDescription ?: ""
                // A missing description has already become an empty string, and the literal text
                // "null" is treated the same way, so both fall back to the generic failure string.
                if ("null" == string || (TextUtils.isEmpty(string))) {
                    string = outer.activity.resources.getString(R.string.toast_inputting_failure)
                }
                outer.activity.koToast(string)
            }
        } catch (e: Exception) {
            e.printStackTrace()
            outer.activity.cancleDialog()
        }
    }
}
