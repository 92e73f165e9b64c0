/*
 * On the UI thread, posts a sticky PreViewEvent and then opens ReportPreviewActivity for a result.
 * The event carries the activity's load type, its name and picture maps, the upload model, and the
 * process instance ids. It also carries the accumulated duration. Because the event is sticky,
 * EventBus keeps it, so the preview can still receive it after it registers.
 */
package com.norbetro.online.activity.video

import android.content.Intent

import com.norbetro.online.activity.ReportPreviewActivity
import com.norbetro.online.retrofit.model.patrolreportupload.PatrolReportUploadModel
import org.greenrobot.eventbus.EventBus

internal class GoToPreviewUiCallback(val task: GoToPreviewTask,
                                     val uploadModel: PatrolReportUploadModel): (VideoPlayActivityV4) -> Unit {
    override fun invoke(activity: VideoPlayActivityV4) {
        EventBus.getDefault().postSticky(
            ReportPreviewActivity.PreViewEvent(
                task.activity.loadType,
                task.activity.myNameMap, task.activity.picUploadMap, uploadModel, null,
                task.activity.processInstance?.id,
                task.activity.processInstance?.currentTaskId,
                task.activity.totalDuration + uploadModel.duration
            )
        )

        val intent = Intent(task.activity, ReportPreviewActivity::class.java)
        // The result returns to onActivityResult with request code REQ_FINISH_ACTIVITY.
        task.activity.startActivityForResult(intent, VideoPlayActivityV4.REQ_FINISH_ACTIVITY)
        // Auto-save is switched off once the preview has been launched.
        task.activity.enableAutoSave = false
    }
}
