/*
 * Runs on the UI thread after a report upload finishes and turns the outcome computed by
 * UploadNewReportTask into a toast, an activity result or a change of edit mode. It reads the
 * activity and uploadType from the task, dismisses the progress dialog first, then branches on
 * isSucceed and the upload type.
 */
package com.norbetro.online.activity

import android.app.Activity
import com.norbetro.online.R
import com.norbetro.online.retrofit.model.CommonResp
import com.norbetro.online.retrofit.model.patrolreportupload.PatrolReportUploadModel
import com.norbetro.online.retrofit.model.patrolreportupload.PatrolUploadConstant
import com.norbetro.online.util.koToast

internal class UploadNewReportDone(private val task: UploadNewReportTask, private val isSucceed: Boolean, private val resultResp: CommonResp<PatrolReportUploadModel>?, private val result: String?): (VideoPlayActivityV3) -> Unit {
    override fun invoke(it: VideoPlayActivityV3) {
        val activity = task.activity
        activity.cancleDialog()
        if (isSucceed) {
            // Committed or correcting uploads close the screen with RESULT_OK so the caller can
            // react to the submission.
            if (task.uploadType == PatrolUploadConstant.COMMITTED || task.uploadType == PatrolUploadConstant.CORRECTING) {
                activity.koToast(activity.getResources().getString(R.string.txt_submit_sucess))
                activity.setResult(Activity.RESULT_OK)
                activity.finish()
            } else if (task.uploadType == PatrolUploadConstant.UNCOMMITTED) {
                activity.koToast(activity.getResources().getString(R.string.txt_save_sucess))
                // 转换状态为编辑状态
                if (activity.loadType == 0
                        || activity.loadType == 1) {
                    activity.loadType = 2
                } else if(activity.loadType == 5
                        || activity.loadType == 6) {
                    activity.loadType = 7
                } else if (activity.loadType == 51
                        || activity.loadType == 52) {
                    activity.loadType = 53
                } else if (activity.loadType == 55
                        || activity.loadType == 56) {
                    activity.loadType = 57
                }

                // Keeps the server's copy of the draft, or null if the response carried no data.
                activity.draftModel = resultResp?.data
            }
        } else {
            var showResult = result

            // Falls back to a generic failure text when the message is null, empty or the literal
            // string "null".
            if (showResult == "null" || showResult.isNullOrEmpty()) {
                showResult = activity.getResources().getString(R.string.txt_submit_filad)
            }
            activity.koToast(showResult.toString())
        }
    }
}
