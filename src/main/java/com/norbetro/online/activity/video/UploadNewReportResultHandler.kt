/*
 * Runs on the UI thread once a report upload ends, closing the progress dialog and reacting to the
 * outcome. A successful submit or correcting upload shows a toast, returns RESULT_OK and finishes
 * the activity. A successful uncommitted save moves loadType to its edit value and keeps the
 * returned draft. A failed upload shows the server's error text or a fallback message. The upload
 * type and auto-save flag are read from the task that posted this handler.
 */
package com.norbetro.online.activity.video

import android.app.Activity
import android.text.TextUtils
import com.norbetro.online.R
import com.norbetro.online.retrofit.model.CommonResp
import com.norbetro.online.retrofit.model.patrolreportupload.PatrolReportUploadModel
import com.norbetro.online.retrofit.model.patrolreportupload.PatrolUploadConstant
import com.norbetro.online.util.koToast

internal class UploadNewReportResultHandler(val task: UploadNewReportTask,
                                            val isSucceed: Boolean,
                                            val commonResp: CommonResp<PatrolReportUploadModel?>?) : (VideoPlayActivityV4) -> Unit {

    override fun invoke(it: VideoPlayActivityV4) {
        var errorStr: String? = ""
        // The dialog is closed before branching, so it is dismissed on success and on failure
        // alike.
        task.activity.cancleDialog()
        if (isSucceed) {
            //上传成功
            //如果是 提交 或者 修改提交, finish
            if (task.uploadType == PatrolUploadConstant.COMMITTED || task.uploadType == PatrolUploadConstant.CORRECTING) {
                task.activity.koToast(task.activity.resources.getString(R.string.txt_submit_sucess))
                task.activity.setResult(Activity.RESULT_OK)
                task.activity.finish()

            } else if (task.uploadType == PatrolUploadConstant.UNCOMMITTED) {
                //如果是保存 或者 修改保存, 处理 分两种 手动保存,需要提示,自动保存则不用) 更改loadtype类型,同时记录新生成的报告返回值
                if (task.isAutoSave)
                    task.activity.auToSaveSucceed()
                else
                    task.activity.koToast(task.activity.resources.getString(R.string.txt_save_sucess))
                // Each successful save resets the patrol start time to now.
                task.activity.patrolStartTime = System.currentTimeMillis()
                // Maps a new-report loadType to its edit value, for example 0 or 1 to 2, 5 or 6 to
                // 7, 51 or 52 to 53, and 55 or 56 to 57; other values stay unchanged. These
                // targets are among the values UploadNewReportTask sends to updateReport, so the
                // next save edits this report instead of creating another one.
                if (task.activity.loadType == 0 || task.activity.loadType == 1) {
                    task.activity.loadType = 2
                } else if (task.activity.loadType == 5 || task.activity.loadType == 6) {
                    task.activity.loadType = 7

                } else if (task.activity.loadType == 51 || task.activity.loadType == 52) {
                    task.activity.loadType = 53
                } else if (task.activity.loadType == 55 || task.activity.loadType == 56) {
                    task.activity.loadType = 57
                }

                // A null data leaves draftModel null and totalDuration unchanged.
                task.activity.draftModel = commonResp?.data
                if (task.activity.draftModel != null) {
                    task.activity.totalDuration = task.activity.draftModel?.duration ?: 0
                }

            }

        } else {
            //上传失败
            if (commonResp != null) errorStr = commonResp.errorDescription
            // The literal "null" check also catches an error description that came back as the
            // text null; in both cases the fallback submit-failed string is shown.
            if ("null" == errorStr || TextUtils.isEmpty(errorStr))
                errorStr = task.activity.resources.getString(R.string.txt_submit_filad)
            task.activity.koToast(errorStr.toString())

        }


    }
}
