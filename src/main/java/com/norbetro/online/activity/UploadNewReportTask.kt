/*
 * Performs a report upload off the main thread and hands the outcome to UploadNewReportDone on the
 * UI thread. It builds the model from the activity, chooses update or create by loadType and runs
 * the call synchronously. For committed or correcting uploads inside a process it then advances
 * the workflow through PatrolProcessManager.doNext, whose result replaces the upload's success
 * flag and message.
 */
package com.norbetro.online.activity

import com.norbetro.online.manager.PatrolProcessManager
import com.norbetro.online.retrofit.RetrofitManager
import com.norbetro.online.retrofit.model.CommonResp
import com.norbetro.online.retrofit.model.patrolreportupload.PatrolReportUploadModel
import com.norbetro.online.retrofit.model.patrolreportupload.PatrolUploadConstant
import org.jetbrains.anko.AnkoAsyncContext
import org.jetbrains.anko.uiThread
import retrofit2.Call

internal class UploadNewReportTask(val activity: VideoPlayActivityV3, val uploadType: String, val rectifyPersonId: String?): (AnkoAsyncContext<VideoPlayActivityV3>) -> Unit {
    override fun invoke(p1: AnkoAsyncContext<VideoPlayActivityV3>) {
        var uploadModel = activity.buildUploadModel(uploadType, rectifyPersonId)

        // 上传上来数据
        val retrofit = RetrofitManager.getRetrofitService()
        var resultResp: CommonResp<PatrolReportUploadModel>? = null
        var result: String? = null
        var isSucceed = false
        var call: Call<PatrolReportUploadModel>? = null

        // Reports that already exist on the server are updated, all others are created
        if (activity.loadType == 2
                || activity.loadType == 3
                || activity.loadType == 7
                || activity.loadType == 53
                || activity.loadType == 57) {
            // Only loadType 2, 3, 7, 53 and 57 take this path, sending the existing report id with
            // the update.
            call = retrofit.updateReport(uploadModel.id, RetrofitManager.switchModelToBody(model = uploadModel))
        } else {
            call = retrofit.uploadNewReport(RetrofitManager.switchModelToBody(model = uploadModel))
        }

        try {
            // execute() blocks, so this must run on a background thread; any exception leaves
            // isSucceed false and resultResp null.
            val resp = call!!.execute()
            resultResp = RetrofitManager.transFormer(resp)

            isSucceed = resultResp.isSucceed
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // Read after the try so a server error description still reaches the UI; stays null if the
        // request threw.
        result = resultResp?.errorDescription

        if (uploadType == PatrolUploadConstant.COMMITTED || uploadType == PatrolUploadConstant.CORRECTING) {
            // 如果是流程中的上报，那么在上报后调用审核接口
            if (PatrolProcessManager.processInspectionCommon && isSucceed) {
                if (activity.processInstance?.id != null && activity.processInstance?.currentTaskId != null) {
                    if (resultResp?.data != null) {
                        // Copies the server-assigned id into the model before the workflow step,
                        // so a newly created report is advanced under its real id.
                        uploadModel?.id = resultResp?.data?.id

                        val processResp = PatrolProcessManager.doNext(uploadModel!!, activity.processInstance?.id!!, activity.processInstance?.currentTaskId!!, resultResp?.data?.id)

                        // A null process response counts as failure.
                        isSucceed = processResp?.isSucceed ?: false

                        result = processResp?.errorDescription
                    }
                }
            }
        }
        // The Done object reads the activity and uploadType back from this task.
        p1.uiThread(UploadNewReportDone(this@UploadNewReportTask, isSucceed, resultResp, result))
    }
}
