/*
 * Submits a rectification: a wait dialog is shown, the request runs on the IO dispatcher, and the
 * result is handled back on the caller's context. When processInspectionCommon is on and a process
 * instance exists, the flow task is advanced through PatrolProcessManager.doNextNoData with status
 * CORRECTING. Otherwise submitRectifyResult supplies the code. A failed response shows its error
 * description in a dialog, code 200 posts a sticky refresh event and closes the activity, and
 * anything else shows a toast.
 */
package com.norbetro.online.fragment.patrol

import com.norbetro.online.R
import com.norbetro.online.constant.ReportStatus
import com.norbetro.online.dialog.MyDialog
import com.norbetro.online.event.RefreshPatrolReportDetailEvent
import com.norbetro.online.manager.PatrolProcessManager
import com.norbetro.online.retrofit.model.CommonResp
import com.norbetro.online.util.koToast
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.greenrobot.eventbus.EventBus

suspend fun PatrolRectifyFragment.runRectifySubmit(paramList: ArrayList<Any>) {
    showWaitDialog(false)
    // Set inside the IO block so the later branch can read the error details. It stays null on the
    // submitRectifyResult path, so that path is judged by respCode alone.
    var resp: CommonResp<*>? = null
    val respCode = withContext(Dispatchers.IO) {
        if (PatrolProcessManager.processInspectionCommon && processInstanceId != null) {
            val taskId = flowTaskId
            // If the task id or the report detail is missing, the code is 0 and the failure toast
            // is shown.
            if (taskId != null && reportDetail != null) {
                val stepInstanceId = currentStepInstanceId ?: ""
                val body = PatrolRectifyFragment.ReqData(
                    paramList, "V3", ReportStatus.CORRECTING.name, stepInstanceId
                )
                resp = PatrolProcessManager.doNextNoData(
                    body, processInstanceId!!, taskId, reportDetail?.id
                )
                // A null response also gives 0, which ends in the failure toast.
                resp?.respCode ?: 0
            } else {
                0
            }
        } else {
            submitRectifyResult(paramList)
        }
    }

    cancleDialog()
    // A local val lets the captured var be smart-cast in the checks below.
    val localResp = resp
    when {
        // This runs before the 200 check, so a response marked as failed always gets the error
        // dialog, whatever its code.
        localResp != null && !localResp.isSucceed -> {
            val error = localResp.error
            // Duplicate rectify: confirming resubmits
            if (error == "process.rectify.duplicate.error") {
                MyDialog.comfirm(activity, getString(R.string.notify), localResp.errorDescription, object : MyDialog.SureCallback {
                    override fun onClick(it: Int) {
                        // Only a button other than LEFT calls submitRectifyInternal(true).
                        if (it != LEFT) {
                            submitRectifyInternal(true)
                        }
                    }
                }, true, false, true)
            } else {
                MyDialog.comfirm(activity, getString(R.string.notify), localResp.errorDescription, object : MyDialog.SureCallback {
                    override fun onClick(it: Int) {}
                }, true, false, true)
            }
        }
        respCode == 200 -> {
            // The event is sticky, so a subscriber that registers after this post still receives
            // the refresh.
            EventBus.getDefault().postSticky(RefreshPatrolReportDetailEvent())
            activity?.finish()
        }
        else -> koToast(resources.getString(R.string.txt_submit_filad))
    }
}
