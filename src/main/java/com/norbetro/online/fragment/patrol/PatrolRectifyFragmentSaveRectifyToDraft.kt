/*
 * Sends the fragment's getParams() result, converted to a body that keeps nulls, to the draft-save
 * endpoint for rePortId, or an empty string if it is null. It toasts either a success string or
 * the server's error message, and closes the dialog from onComplete.
 */
package com.norbetro.online.fragment.patrol

import com.norbetro.online.R
import com.norbetro.online.retrofit.RetrofitManager
import com.norbetro.online.retrofit.model.RectifyRecordDraftModel
import com.norbetro.online.retrofit.request
import com.norbetro.online.util.koToast
import kotlinx.coroutines.CoroutineScope

internal fun PatrolRectifyFragment.saveRectifyToDraft(scope: CoroutineScope) {
    //保存整改草稿
    scope.request<List<RectifyRecordDraftModel>> {
        loader {
            RetrofitManager.retrofitServiceKt.saveRectifyRecordDraft(
                rePortId ?: "",
                RetrofitManager.switchModelToBodyWithNulls(getParams())
            )
        }

        onSuccess {
            koToast(getString(R.string.str_save_success))
        }

        onError { code, errorMsg ->
            koToast(errorMsg)
        }

        onComplete {
            cancleDialog()
        }
    }
}
