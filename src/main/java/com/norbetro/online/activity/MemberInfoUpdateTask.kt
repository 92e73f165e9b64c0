/*
 * Sends a customer info update synchronously off the UI thread, then closes the dialog on the UI
 * thread and reports the outcome in a toast. If the call fails, the error text or a generic
 * message is shown. If the data is true, the activity finishes. False data shows a failure toast,
 * and null data with success shows nothing.
 */
package com.norbetro.online.activity

import android.text.TextUtils

import com.norbetro.online.R
import com.norbetro.online.entity.CreateArchiveBody
import com.norbetro.online.retrofit.RetrofitManager
import com.norbetro.online.retrofit.model.CommonResp
import com.norbetro.online.util.koToast

import org.jetbrains.anko.AnkoAsyncContext
import org.jetbrains.anko.uiThread

internal class MemberInfoUpdateTask(
        private val activity: MemberEditActivity,
        private val body: CreateArchiveBody
) : (AnkoAsyncContext<MemberEditActivity>) -> Unit {

    override fun invoke(context: AnkoAsyncContext<MemberEditActivity>) {
        val call = RetrofitManager.getRetrofitService()
                .updateMemberInfo(body)
        var resultResp: CommonResp<Boolean>? = null
        var isSucc = false
        try {
            val response = call.execute()
            resultResp = RetrofitManager.transFormer(response)
            // An exception from execute or transFormer is caught here, which leaves isSucc false
            // and resultResp possibly null.
            isSucc = resultResp.isSucceed
        } catch (e: Exception) {
            e.printStackTrace()
        }

        context.uiThread {
            try {
                activity.cancleDialog()
                val data = resultResp?.data
                if (!isSucc) {
                    var errorTxt = resultResp?.errorDescription
                    // A literal "null" string counts as missing, the same as null or empty, and
                    // falls back to the generic error message.
                    if ("null" == errorTxt || TextUtils.isEmpty(errorTxt)) {
                        errorTxt = activity.resources.getString(R.string.toast_get_data_faild)
                    }
                    activity.koToast(errorTxt.toString())
                } else if (data != null) {
                    if (data) {
                        activity.koToast(
                                activity.resources.getString(R.string.toast_customer_information_updated_successfully)
                        )
                        activity.finish()
                    } else {
                        activity.koToast(
                                activity.resources.getString(R.string.toast_customer_information_updated_failure)
                        )
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }
}
