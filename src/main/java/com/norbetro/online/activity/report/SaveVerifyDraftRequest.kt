/*
 * Configures an HttpManager to save the activity's records as a verify draft, sending the report
 * id, the records as a request body and the current step instance id. A wait dialog opens when the
 * call starts, a toast reports success or the error message, and the dialog is closed on
 * completion.
 */
package com.norbetro.online.activity.report

import com.norbetro.online.R
import com.norbetro.online.retrofit.HttpManager
import com.norbetro.online.retrofit.RetrofitManager
import com.norbetro.online.util.koToast

class SaveVerifyDraftRequest(private val action: SaveVerifyDraft) : (HttpManager<String>) -> Unit {

    override fun invoke(manager: HttpManager<String>) {
        manager.apply {
            loader {
                RetrofitManager.retrofitServiceKt.saveVerifyDraftV2(
                        action.reportId,
                        RetrofitManager.switchModelToBody(action.records),
                        action.activity.currentStepInstanceId
                )
            }
            onStart {
                action.activity.showWaitDialog()
            }
            onSuccess {
                action.activity.koToast(action.activity.getString(R.string.str_save_success))
            }
            onError { code, msg ->
                action.activity.koToast(msg)
            }
            // Closes the wait dialog opened in onStart.
            onComplete {
                action.activity.cancleDialog()
            }
        }
    }

}
