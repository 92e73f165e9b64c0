/*
 * Background step of a report upload. It builds the upload model, then chooses an update call or a
 * new upload from loadType, and runs that call synchronously. It hands the result to
 * UploadNewReportResultHandler on the UI thread.
 */
package com.norbetro.online.activity.video

import com.google.gson.Gson
import com.norbetro.online.retrofit.RetrofitManager
import com.norbetro.online.retrofit.model.CommonResp
import com.norbetro.online.retrofit.model.patrolreportupload.PatrolReportUploadModel
import org.jetbrains.anko.AnkoAsyncContext
import org.jetbrains.anko.uiThread
import retrofit2.Call

internal class UploadNewReportTask(val activity: VideoPlayActivityV4,
                                   val isAutoSave: Boolean,
                                   val uploadType: String) : (AnkoAsyncContext<VideoPlayActivityV4>) -> Unit {

    override fun invoke(context: AnkoAsyncContext<VideoPlayActivityV4>) {
        //自动保存时,不满足自动保存的条件,跳出
        if (isAutoSave && !activity.checkAutoSaveAble()) return

        val dataModel: PatrolReportUploadModel = activity.buildUploadModel(uploadType)

        val retrofitService = RetrofitManager.getRetrofitService()
        var isSucceed = false
        var commonResp: CommonResp<PatrolReportUploadModel?>? = null
        val call: Call<PatrolReportUploadModel?>
        //编辑上传的条件,重新维护或者保存 (loadType 2, 3, 7, 53, 57)
        if (activity.loadType == 2 ||
                activity.loadType == 3 ||
                activity.loadType == 7 ||
                activity.loadType == 53 ||
                activity.loadType == 57) {
            call = retrofitService.updateReport(dataModel.id,
                    RetrofitManager.switchModelToBody(dataModel))
            try {
                // execute() blocks, so it runs here in the async context. An exception leaves
                // isSucceed false and commonResp null, so the handler shows the fallback message.
                val response = call.execute()
                commonResp = RetrofitManager.transFormer(response)
                isSucceed = commonResp.isSucceed
            } catch (e: Exception) {
                e.printStackTrace()
            }

        } else {
            //新上传
            call = retrofitService.uploadNewReport(RetrofitManager.switchModelToBody(dataModel))
            try {
                val response = call.execute()
                commonResp = RetrofitManager.transFormer(response)
                isSucceed = commonResp.isSucceed
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }

        if (isSucceed) {
            // Duration is zeroed before the model is serialized, so the duration value is not part
            // of the saved lastUpload snapshot.
            dataModel.duration = 0
            activity.lastUpload = Gson().toJson(dataModel)
        }
        context.uiThread(UploadNewReportResultHandler(this, isSucceed, commonResp))
    }
}
