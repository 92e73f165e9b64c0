/*
 * Loads the saved verify draft for a report in the given scope and hands the record list to
 * echoInformation; on error the message is shown as a toast.
 */
package com.norbetro.online.activity.report

import com.norbetro.online.retrofit.RetrofitManager
import com.norbetro.online.retrofit.model.patrolreportupload.RectifyRecordModel
import com.norbetro.online.retrofit.request
import com.norbetro.online.util.koToast
import kotlinx.coroutines.CoroutineScope

fun CruiseShopAuditActivity.getVerifyDraft(scope: CoroutineScope, reportId: String) {
    scope.request<List<RectifyRecordModel>> {
        loader {
            RetrofitManager.retrofitServiceKt.getVerifyDraftV2(reportId)
        }
        onSuccess {
            // An empty draft leaves the screen as it is.
            if (it.isNotEmpty()) {
                echoInformation(it)
            }
        }
        onError { code, msg ->
            koToast(msg)
        }
    }
}
