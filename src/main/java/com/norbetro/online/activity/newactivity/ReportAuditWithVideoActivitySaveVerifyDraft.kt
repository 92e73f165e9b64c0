/*
 * Saves the reviewer's audit as a draft without submitting it. It collects the trimmed remark
 * text, a comment type derived from validateResult, one upload key per picture and the current
 * notifiers into a ContentStatus. It sends this through saveVerifyDraft inside the scope's request
 * builder, then toasts success or the error message.
 */
package com.norbetro.online.activity.newactivity

import android.widget.EditText
import com.norbetro.online.R
import com.norbetro.online.retrofit.RetrofitManager
import com.norbetro.online.retrofit.request
import com.norbetro.online.util.koToast
import kotlinx.coroutines.CoroutineScope

//保存审核草稿
internal class ReportAuditWithVideoActivitySaveVerifyDraft(
    private val activity: ReportAuditWithVideoActivity
) {
    suspend operator fun invoke(scope: CoroutineScope) {
        scope.request {
            loader {
                with(ReportAuditWithVideoActivity.ContentStatus()) {
                    content =
                        activity.findViewById<EditText>(R.id.et_remark)?.text?.toString()?.trim()
                            ?: ""
                    // "CORRECTING" maps to VALIDATION_REFUSED, and any other value, null included,
                    // maps to VALIDATION_PASSED.
                    commentType =
                        if (activity.validateResult == "CORRECTING")
                            "VALIDATION_REFUSED"
                        else
                            "VALIDATION_PASSED"
                    // Only each picture's imgUploadKey is sent, one FilesModel per picture in list
                    // order, so an empty picture list sends an empty files list.
                    files = arrayListOf<ReportAuditWithVideoActivity.FilesModel>().apply {
                        activity.patrolPicModelList.forEach {
                            this.add(ReportAuditWithVideoActivity.FilesModel().apply {
                                key = it.imgUploadKey
                            })
                        }
                    }
                    notifierDraft = activity.notifiers
                    // A null uuid is sent as an empty string.
                    RetrofitManager.retrofitServiceKt.saveVerifyDraft(
                        activity.uuid ?: "",
                        RetrofitManager.switchModelToBody(this)
                    )
                }
            }
            onSuccess { activity.koToast(activity.getString(R.string.str_save_success)) }
            onError { _, msg -> activity.koToast(msg) }
            // This runs after either outcome, so the progress dialog is dismissed whether the save
            // succeeded or failed.
            onComplete { activity.cancleDialog() }
        }
    }
}
