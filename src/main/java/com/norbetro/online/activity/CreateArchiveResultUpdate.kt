/*
 * Reports the create-archive outcome on the UI thread: it closes the dialog, then toasts and
 * finishes on true data, toasts a failure on false data, or toasts the error description when the
 * request failed.
 */
package com.norbetro.online.activity

import android.text.TextUtils
import com.norbetro.online.R
import com.norbetro.online.retrofit.model.CommonResp
import com.norbetro.online.util.koToast

class CreateArchiveResultUpdate(
    private val outer: CreateArchiveRequest,
    private val isSucceed: Boolean,
    private val commonResp: CommonResp<Boolean>?
) : (CreateArchiveActivity) -> Unit {
    override fun invoke(pActivity: CreateArchiveActivity) {

        // Uses the activity held by the request, not the pActivity argument.
        outer.activity.run {
            try {
                cancleDialog()
                if (isSucceed) {
                    // A missing response or missing data shows nothing
                    val data = commonResp?.data
                    if (data != null) {
                        if (data) {
                            koToast(resources.getString(R.string.toast_inputting_suceess))
                            this.finish()
                        } else {
                            koToast(resources.getString(R.string.toast_inputting_failure))
                        }
                    }
                } else {
                    var msg: String? = commonResp?.errorDescription
                    // The literal text "null" counts as no description, so an error stringified
                    // from null falls back to the generic failure message.
                    if ("null" == msg || TextUtils.isEmpty(msg)) {
                        msg = resources.getString(R.string.toast_get_data_faild)
                    }
                    koToast(msg.toString())
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }


    }

}
