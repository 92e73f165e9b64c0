/*
 * Loads the saved verification draft for the activity's task. When the draft's objectId matches
 * the activity's uuid, it restores the remark text, pictures, notifiers and comment type into the
 * activity's state and views. The wait dialog shows on start and hides on complete, whatever the
 * outcome.
 */
package com.norbetro.online.activity.newactivity

import android.widget.EditText
import com.norbetro.online.R
import com.norbetro.online.model.PatrolReportPicModel
import com.norbetro.online.retrofit.RetrofitManager
import com.norbetro.online.retrofit.model.VerifyDraftModel
import com.norbetro.online.retrofit.request
import com.norbetro.online.widget.HorPicListWidgetV2
import java.util.UUID
import kotlinx.coroutines.CoroutineScope

//获取该任务的验证的草稿
internal fun getVerifyDraft(activity: ReportAuditWithVideoActivity, scope: CoroutineScope) {
    scope.request<VerifyDraftModel> {
        loader {
            // A null activity uuid is sent as an empty string.
            RetrofitManager.retrofitServiceKt.getVerifyDraft(activity.uuid ?: "")
        }
        onStart { activity.showWaitDialog() }
        onSuccess { verifyDraft ->
            if (verifyDraft.objectId == activity.uuid) {
                activity.findViewById<EditText>(R.id.et_remark)?.setText(verifyDraft.content)
                // Clearing first makes the draft's files replace the current pictures rather than
                // append to them, and each restored picture gets a fresh random uuid.
                activity.patrolPicModelList.clear()
                for (notifier in verifyDraft.files) {
                    var model = PatrolReportPicModel()
                    model.uuid = UUID.randomUUID().toString()
                    model.imgUrl = notifier.fileUrl
                    model.imgUploadKey = notifier.key ?: ""
                    activity.patrolPicModelList.add(model)
                }
                // An empty notifier draft keeps the existing notifiers instead of wiping them.
                if(verifyDraft.notifierDraft.isNotEmpty()) {
                    activity.notifiers.clear()
                    activity.notifiers.addAll(verifyDraft.notifierDraft)
                }
                activity.refreshNotifierView()
                activity.findViewById<HorPicListWidgetV2>(R.id.grid_show_widget)?.setImgData(activity.patrolPicModelList)

                //初始化评论类型
                activity.choiceCommentType(verifyDraft.commentType)
            }
        }
        onComplete { activity.cancleDialog() }
    }
}
