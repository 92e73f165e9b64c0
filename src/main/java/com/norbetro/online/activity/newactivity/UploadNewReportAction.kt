/*
 * Runs a patrol report upload in an Anko background context and reports the outcome on the UI
 * thread. An auto-save must first pass checkAutoSaveAble, and the visit must be in location unless
 * the upload type is UNCOMMITTED or SELF_CHECKING. The body from buildUploadModel goes to
 * uploadSelfCheckReport for self-check patrols, otherwise to updateReport or uploadNewReport
 * depending on loadType, each executed synchronously. On success the model is stored as
 * lastUpload; a submit then finishes the activity with RESULT_OK, while a save switches loadType
 * to its draft code and refreshes draftModel, duration and scores from the response.
 */
package com.norbetro.online.activity.newactivity

import android.app.Activity
import android.text.TextUtils
import com.google.gson.Gson
import com.norbetro.online.R
import com.norbetro.online.constant.PatrolTaskSubType
import com.norbetro.online.retrofit.RetrofitManager
import com.norbetro.online.retrofit.model.CommonResp
import com.norbetro.online.retrofit.model.patrolreportupload.PatrolReportUploadModel
import com.norbetro.online.retrofit.model.patrolreportupload.PatrolUploadConstant
import com.norbetro.online.util.koToast
import org.jetbrains.anko.AnkoAsyncContext
import org.jetbrains.anko.uiThread
import retrofit2.Call
import retrofit2.Response

internal class UploadNewReportAction(
    private val activity: NewSpotShopActivity,
    private val isAutoSave: Boolean,
    private val uploadType: String
) : Function1<AnkoAsyncContext<NewSpotShopActivity>, Unit> {

    override fun invoke(p1: AnkoAsyncContext<NewSpotShopActivity>) {
        // An auto-save that checkAutoSaveAble rejects returns before any dialog, toast or network
        // work.
        if (isAutoSave && !activity.checkAutoSaveAble()) return
        var commonResp: CommonResp<*>? = null
        var uploadSuccess = false
        var inLocation = activity.patrolDetailsVm.inLocation
        // Uploads of type UNCOMMITTED or SELF_CHECKING bypass the range check by forcing
        // inLocation to true.
        if (uploadType == PatrolUploadConstant.UNCOMMITTED || uploadType == PatrolUploadConstant.SELF_CHECKING) {
            inLocation = true
        }

        // The dialog dismissal and toast must run on the UI thread, while the return below stops
        // the background work itself.
        p1.uiThread {
            if (!inLocation) {
                activity.cancleDialog()
                activity.koToast(activity.getString(R.string.toast_outof_range))
            }
        }
        if (!inLocation) return
        val postModel = activity.buildUploadModel(uploadType)
        if (activity.patrolType == PatrolTaskSubType.SELF_CHECK.name) {
            // 自检
            val call: Call<PatrolReportUploadModel> =
                RetrofitManager.retrofitService.uploadSelfCheckReport(RetrofitManager.switchModelToBody(postModel))
            try {
                // A thrown exception is only printed, leaving uploadSuccess false so the UI step
                // shows the failure toast.
                val response: Response<PatrolReportUploadModel> = call.execute()
                commonResp = RetrofitManager.transFormer(response)
                uploadSuccess = commonResp?.isSucceed() == true
            } catch (e: Exception) {
                e.printStackTrace()
            }
        } else {
            // 巡检
            val call: Call<PatrolReportUploadModel> = if (activity.loadType == 2 || activity.loadType == 3
                || activity.loadType == 7 || activity.loadType == 53
                || activity.loadType == 57
            ) {
                // These load types, which a successful save below switches to, update the existing
                // report by postModel.id instead of creating a new one.
                RetrofitManager.retrofitService.updateReport(postModel.id, RetrofitManager.switchModelToBody(postModel))
            } else {
                RetrofitManager.retrofitService.uploadNewReport(RetrofitManager.switchModelToBody(postModel))
            }
            try {
                val response: Response<PatrolReportUploadModel> = call.execute()
                commonResp = RetrofitManager.transFormer(response)
                uploadSuccess = commonResp?.isSucceed() == true
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        if (uploadSuccess) {
            //更新上一次上传的数据
            postModel.duration = 0
            // Duration is zeroed before serializing, so lastUpload holds the successful payload
            // without its elapsed time.
            val pattern: String = Gson().toJson(postModel)
            activity.lastUpload = pattern //更新上一次保存的
        }

        p1.uiThread {
            activity.cancleDialog()
            if (uploadSuccess) {
                if (uploadType == PatrolUploadConstant.COMMITTED || uploadType == PatrolUploadConstant.CORRECTING) {
                    // 提交成功
                    activity.koToast(activity.resources.getString(R.string.txt_submit_sucess))
                    activity.setResult(Activity.RESULT_OK, activity.intent)
                    activity.finish()
                } else if (uploadType == PatrolUploadConstant.UNCOMMITTED || uploadType == PatrolUploadConstant.SELF_CHECKING) {
                    // 保存成功
                    if (isAutoSave) {
                        activity.auToSaveSucceed()
                    } else {
                        activity.koToast(activity.resources.getString(R.string.txt_save_sucess))
                    }
                    activity.patrolDetailsVm.patrolStartTime = System.currentTimeMillis()

                    // 保存后切换到对应的草稿加载类型
                    when (activity.loadType) {
                        // Each first-load code moves to its draft code, for example loadType 5
                        // becomes 7, so the next upload goes through updateReport; any other value
                        // stays unchanged.
                        0, 1 ->
                            activity.loadType = 2
                        5, 6 ->
                            activity.loadType = 7
                        51, 52 ->
                            activity.loadType = 53
                        55, 56 ->
                            activity.loadType = 57
                    }

                    //保存完成后更新草稿箱ID
                    activity.draftModel = commonResp?.data as PatrolReportUploadModel? //草稿箱信息

                    //更新总时长
                    if (activity.draftModel != null) {
                        // totalDuration is replaced only when the response carried a draft, but
                        // updateScoreModelFromDraft is called either way with the new loadType.
                        activity.patrolDetailsVm.totalDuration = activity.draftModel?.duration ?: 0
                    }
                    // 根据草稿更新计分
                    activity.patrolDetailsVm.updateScoreModelFromDraft(activity.draftModel, activity.loadType)
                }
            } else {
                //提示失败信息
                var errorDes: String = commonResp?.errorDescription.toString()
                // toString() on a null errorDescription gives the text "null", hence this check
                // before falling back to the generic submit-failed message.
                if ("null" == errorDes || TextUtils.isEmpty(errorDes)) {
                    errorDes = activity.resources.getString(R.string.txt_submit_filad)
                }
                activity.koToast(errorDes)
            }
        }
    }
}
