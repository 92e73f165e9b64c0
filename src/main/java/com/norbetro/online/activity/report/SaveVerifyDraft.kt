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
        // The audit's draft of the current process step, read back by getVerifyDraftV2.
        request(SaveVerifyDraftRequest(this@SaveVerifyDraft))
    }
}
