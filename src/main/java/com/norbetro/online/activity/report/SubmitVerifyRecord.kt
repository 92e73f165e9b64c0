/*
 * Sends the audit's verification records and closes the screen once the server accepts them. The
 * loader chooses the endpoint by PatrolProcessManager.processInspectionCommon: the process-flow
 * call wraps the records with version "V3", VALIDATING status and the current step instance, while
 * the other patches the bare record list. The wait dialog shown in onStart is dismissed in
 * onComplete, and a failure only shows its message as a toast.
 */
package com.norbetro.online.activity.report

import com.norbetro.online.R
import com.norbetro.online.constant.ReportStatus
import com.norbetro.online.manager.PatrolProcessManager
import com.norbetro.online.retrofit.RetrofitManager
import com.norbetro.online.retrofit.request
import com.norbetro.online.util.koToast
import kotlinx.coroutines.CoroutineScope

class SubmitVerifyRecord(
    private val activity: CruiseShopAuditActivity,
    private val reportId: String,
    private val records: ArrayList<*>
) {

    suspend fun CoroutineScope.submitVerifyRecord() {
        request {
            loader {
                // Process-flow audits also send the activity's process instance, flow task and
                // step ids along with the report id.
                if (PatrolProcessManager.processInspectionCommon) {
                    RetrofitManager.getRetrofitServiceKt().doNextPatrolProcess(
                        activity.processInstanceId,
                        activity.flowTaskId,
                        reportId,
                        RetrofitManager.switchModelToBodyWithNulls(
                            hashMapOf(
                                "data" to records,
                                "version" to "V3",
                                "currentReportStatus" to ReportStatus.VALIDATING.name,
                                "currentStepInstanceId" to activity.currentStepInstanceId
                            )
                        )
                    )
                } else {
                    RetrofitManager.getRetrofitServiceKt()
                        .patchRectifyAndAudit(reportId, RetrofitManager.switchModelToBody(records))
                }

            }
            onStart {
                activity.showWaitDialog()
            }
            onSuccess {
                activity.koToast(activity.getString(R.string.txt_submit_sucess))
                // Finishing only after success keeps the screen open for another try after an
                // error.
                activity.finish()
            }
            onError { _, msg ->
                activity.koToast(msg)
            }
            onComplete {
                activity.cancleDialog()
            }
        }
    }
}
