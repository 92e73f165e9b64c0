/*
 * Builds the upload model for the given type on the IO dispatcher and sends a deep copy to
 * ReportPreviewActivity as a sticky event. It then starts that activity for a result with request
 * code 20002.
 */
package com.norbetro.online.activity.patrolreport

import android.content.Intent
import com.norbetro.online.activity.ReportPreviewActivity
import com.norbetro.online.util.deepClone
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.greenrobot.eventbus.EventBus

class PreviewUploadTask(
    private val activity: PatrolScoreMarkActivity,
    private val uploadType: String
) {
    suspend fun execute() {
        val previewModel = withContext(Dispatchers.IO) {
            activity.buildUploadModel(uploadType)
                .deepClone()
        }
        // The event is posted sticky before the activity starts, so the preview can still receive
        // it once it subscribes; the !! throws if the copy is null.
        EventBus.getDefault().postSticky(
            ReportPreviewActivity.PreViewEvent(
                2,
                activity.myNameMap,
                hashMapOf(),
                previewModel!!
            )
        )
        val intent = Intent(activity, ReportPreviewActivity::class.java)
        activity.startActivityForResult(
            intent,
            20002
        )
    }
}
