/*
 * Submits the audit or rectification result from a background Anko async block. It fills a
 * ContentStatus from the remark, the report and validation state, the picture upload keys and the
 * notifiers. It sends the status through PatrolProcessManager.doNext when process inspection is
 * enabled and a processInstanceId exists, and otherwise through a synchronous patchRectifyAndAudit
 * call. The outcome is then handled on the UI thread: a dialog for a failed process response,
 * finishing with RESULT_OK on code 200, or a failure toast.
 */
package com.norbetro.online.activity.newactivity

import android.app.Activity
import android.text.TextUtils
import android.widget.EditText
import com.norbetro.online.R
import com.norbetro.online.dialog.MyDialog
import com.norbetro.online.event.RefreshPatrolReportDetailEvent
import com.norbetro.online.manager.PatrolProcessManager
import com.norbetro.online.retrofit.RetrofitManager
import com.norbetro.online.retrofit.model.CommonResp
import com.norbetro.online.util.koToast
import org.greenrobot.eventbus.EventBus
import org.jetbrains.anko.AnkoAsyncContext
import org.jetbrains.anko.uiThread

internal class ReportAuditWithVideoActivityUploadStatus(
    private val activity: ReportAuditWithVideoActivity
) : (AnkoAsyncContext<ReportAuditWithVideoActivity>) -> Unit {
    override fun invoke(async: AnkoAsyncContext<ReportAuditWithVideoActivity>) {
        val cs =
            ReportAuditWithVideoActivity.ContentStatus()
        cs.content = activity.findViewById<EditText>(R.id.et_remark)?.text?.toString()?.trim() ?: ""
        // For a CORRECTING report on the process path, neither status nor commentType is set. Off
        // that path, status becomes VALIDATING.
        if (activity.reportStatus == "CORRECTING") {
            if (!PatrolProcessManager.processInspectionCommon
                || activity.processInstanceId == null
            ) {
                cs.status = "VALIDATING"
            }
        } else {
            // Otherwise status copies validateResult, and commentType is filled only on the
            // process path, using the same CORRECTING-to-refused mapping as the draft save.
            cs.status = activity.validateResult
            if (PatrolProcessManager.processInspectionCommon && activity.processInstanceId != null) {
                cs.commentType =
                    if (activity.validateResult == "CORRECTING") "VALIDATION_REFUSED" else "VALIDATION_PASSED"
            }
        }

        //文件
        ArrayList<ReportAuditWithVideoActivity.FilesModel>().apply {
            activity.patrolPicModelList.forEach {
                this.add(ReportAuditWithVideoActivity.FilesModel().apply {
                    key = it.imgUploadKey
                })
            }
            cs.files = this
        }
        cs.notifier = activity.notifiers

        // requestCode reaches 200 only on success. It stays 0 when no request is made or the call
        // throws.
        var requestCode = 0
        val noResp: CommonResp<*>? = null
        var commonResp: CommonResp<*>? = noResp
        if (PatrolProcessManager.processInspectionCommon && activity.processInstanceId != null) {
            // Without a flowTaskId, doNext is skipped, so commonResp stays null, requestCode stays
            // 0 and the UI shows the failure toast.
            if (null != activity.flowTaskId) {
                commonResp =
                    PatrolProcessManager.doNext(
                        cs,
                        activity.processInstanceId!!,
                        activity.flowTaskId!!,
                        activity.uuid
                    )
                // respCode is compared with 200 below, the same way as an HTTP status.
                requestCode = commonResp?.respCode ?: 0
            }
        } else {
            val body = RetrofitManager.switchModelToBody(cs)
            val call =
                RetrofitManager.retrofitService.patchRectifyAndAudit(activity.uuid, body)
            try {
                // execute runs the request synchronously on this background thread, so requestCode
                // is set before the uiThread block runs.
                val response = call.execute()

                // Only the HTTP status is kept and the body is ignored, so any 200 counts as
                // success.
                requestCode = response.code()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        // The dialog, toast and finish calls touch views, so they are posted to the main thread.
        async.uiThread {
            activity.cancleDialog()
            // A returned process response that did not succeed takes priority over requestCode,
            // and its errorDescription is shown in a dialog whose callback does nothing.
            if (commonResp != null && !commonResp.isSucceed()) {
                MyDialog.comfirm(activity, activity.getString(R.string.notify),
                    commonResp.errorDescription, object : MyDialog.SureCallback {
                        override fun onClick(tag: Int) {}
                    }, true, false, true)
            } else if (requestCode == 200) {
                // On success the activity returns RESULT_OK with its own intent, and a sticky
                // refresh event is posted so a detail screen that subscribes later still receives
                // it.
                activity.koToast(activity.resources.getString(R.string.txt_submit_sucess))
                //通知页面完成
                activity.setResult(Activity.RESULT_OK, activity.intent)
                //刷新巡检详情
                EventBus.getDefault().postSticky(RefreshPatrolReportDetailEvent())
                activity.finish()
            } else {
                val errorTip =
                    noResp?.errorDescription
                // The generic submit-failed string is used when the tip is null, empty or the
                // literal text "null".
                val tip =
                    if ("null" == errorTip
                        || TextUtils.isEmpty(errorTip)
                    ) activity.resources.getString(
                        R.string.txt_submit_filad
                    ) else {
                        errorTip
                    }
                activity.koToast(tip.toString())
            }
        }
    }
}
