package com.norbetro.online.activity.report

import com.norbetro.online.retrofit.RetrofitManager
import com.norbetro.online.retrofit.request
import com.norbetro.online.util.koToast
import kotlinx.coroutines.CoroutineScope

class SaveVerifyDraft(
    internal val activity: CruiseShopAuditActivity,
    internal val reportId: String,
    internal val records: List<*>
) {

    /**
     * Declared as a CoroutineScope extension, so it can only be called from inside a scope such as
     * lifecycleScope.
     */
    suspend fun CoroutineScope.saveVerifyDraft() {
        request {
            loader {
                RetrofitManager.getRetrofitServiceKt()
                    .saveVerifyDraft(reportId, RetrofitManager.switchModelToBody(records))
            }
            onStart {
                activity.showWaitDialog()
            }
            onSuccess {
                // The screen closes only after a successful save; on error it stays open with a
                // toast.
                activity.finish()
            }
            onError { _, msg ->
                activity.koToast(msg)
            }
            onComplete {
                // Dismisses the wait dialog opened in onStart.
                activity.cancleDialog()
            }
        }
    }
}
