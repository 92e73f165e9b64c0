/*
 * Submits a patrol report from the preview screen. On a background thread it fills in the scoring
 * rate and elapsed time, then picks the self-check, update or create endpoint. For process-driven
 * inspections, a successful upload also advances the process with the id the server returned. Back
 * on the UI thread it reports the outcome, sets the activity result and finishes. It may also open
 * the process form screen. The submitting flag and dialog are reset either way.
 */
package com.norbetro.online.activity

import android.app.Activity
import android.content.Intent
import android.text.TextUtils
import android.widget.Toast
import com.norbetro.online.R
import com.norbetro.online.activity.patrolreport.PatrolFormActivity
import com.norbetro.online.activity.patrolreport.PatrolFormEvent
import com.norbetro.online.constant.PatrolTaskSubType
import com.norbetro.online.constant.ReportStatus
import com.norbetro.online.data.DataManager
import com.norbetro.online.manager.PatrolProcessManager
import com.norbetro.online.model.patrolprocess.PatrolProcessInstanceBean
import com.norbetro.online.retrofit.RetrofitManager
import com.norbetro.online.retrofit.model.CommonResp
import com.norbetro.online.retrofit.model.patrolreportupload.PatrolReportUploadModel
import com.norbetro.online.util.NotificationsUtils
import com.norbetro.online.util.koToast
import org.greenrobot.eventbus.EventBus
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread

fun ReportPreviewActivity.uploadNewReport(upModel: PatrolReportUploadModel) {
    doAsync {
        upModel.apply {
            // 分数率计算
            scoringRate = if (this@uploadNewReport.maxScore > 0) this@uploadNewReport.realScore * 100 / this@uploadNewReport.maxScore else 0f
            if (status != ReportStatus.SCORING.name) {
                // 计算检核耗时
                duration += (System.currentTimeMillis() - this@uploadNewReport.patrolStartTime).toInt()
            }
        }

        val retrofitService = RetrofitManager.getRetrofitService()
        var respModel: CommonResp<PatrolReportUploadModel>? = null
        var flowModel: CommonResp<PatrolProcessInstanceBean>? = null
        var errDes: String? = null
        var isSucceed = false

        // This uses the status on mShopReportModel, while the duration check above uses upModel's
        // own status.
        if (mShopReportModel?.status == ReportStatus.SCORING.name) {
            // 上传自验检报告
            val call = retrofitService.uploadSelfCheckReport(RetrofitManager.switchModelToBody(upModel))
            try {
                respModel = RetrofitManager.transFormer(call.execute())
                isSucceed = respModel.isSucceed()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        } else {
            // 上传新的报告 -重新编辑已提交的报告去 更新接口
            val call = when (loadType) {
                // These loadType values update the existing report by upModel.id. Any other value
                // creates a new report.
                2, 3, 7, 53, 57 -> retrofitService.updateReport(upModel.id, RetrofitManager.switchModelToBody(upModel))
                else -> retrofitService.uploadNewReport(RetrofitManager.switchModelToBody(upModel))
            }
            try {
                respModel = RetrofitManager.transFormer(call.execute())
                isSucceed = respModel.isSucceed()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        // Starts from the upload's error text. The process step below overwrites it when it runs.
        errDes = respModel?.errorDescription

        // 流程化检核，提交成功后进入流程下一步
        if (PatrolProcessManager.processInspectionCommon && isSucceed && upModel.processInstanceId != null && flowTaskId != null) {
            if (respModel?.data != null) {
                upModel.id = respModel?.data?.id
                flowModel = PatrolProcessManager.doNext(upModel, upModel.processInstanceId!!, flowTaskId!!, respModel?.data?.id)
                isSucceed = flowModel?.isSucceed() ?: false
                errDes = flowModel?.errorDescription
            }
        }

        uiThread {
            if (isSucceed) {
                koToast(getString(R.string.txt_submit_sucess))

                // Comparing with "== true" treats a null flag as false. The flag is removed after
                // sending so the reminder fires once per store.
                if (upModel.patrolType == PatrolTaskSubType.PATROL_LIVE.name && DataManager.getInstance().isCheckOutNotify(upModel.storeId) == true){
                    NotificationsUtils.sendCheckOutNotificationDelay(upModel.storeId!!)
                    // 发送退场提醒后，移除该门店的退场提醒标记
                    DataManager.getInstance().removeCheckOutNotify(upModel.storeId!!)
                }


                // Returns 202 when the submitted model had a taskId but the response carries none.
                // Otherwise it returns RESULT_OK.
                if (upModel.taskId != null) {
                    if (respModel?.data?.taskId == null) {
                        setResult(202)
                    } else {
                        setResult(Activity.RESULT_OK)
                    }
                } else {
                    setResult(Activity.RESULT_OK)
                }

                finish()

                // 流程化是否弹窗
                if (checkFillForm(flowModel?.data)) {
                    // Posted sticky so PatrolFormActivity can still receive the event once it is
                    // created, after this activity has finished.
                    EventBus.getDefault().postSticky(PatrolFormEvent(upModel, flowModel?.data!!))
                    startActivity(Intent(this@uploadNewReport, PatrolFormActivity::class.java))
                }
            } else {
                koToast(if ("null" == errDes || TextUtils.isEmpty(errDes)) resources.getString(R.string.txt_submit_filad) else errDes.toString(), Toast.LENGTH_LONG)
            }

            // Runs after both success and failure so another submit is possible.
            submitting = false
            cancleDialog()
        }
    }
}
