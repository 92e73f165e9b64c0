/*
 * Loads the saved rectify drafts for this report and copies each one into the score item whose
 * rectifyUpload has the same nodeId. It then rebuilds the notifier list and redraws both views,
 * and closes the dialog from onComplete. If rePortId is null, an empty string is sent instead.
 */
package com.norbetro.online.fragment.patrol

import com.norbetro.online.constant.MediaType
import com.norbetro.online.retrofit.RetrofitManager
import com.norbetro.online.retrofit.model.RectifyRecordDraftModel
import com.norbetro.online.retrofit.request
import kotlinx.coroutines.CoroutineScope

internal fun PatrolRectifyFragment.getRectifyToDraft(scope: CoroutineScope) {
    scope.request<List<RectifyRecordDraftModel>>{
        loader {
            RetrofitManager.retrofitServiceKt.getRectifyRecordDraft(
                rePortId ?: ""
            )
        }

        onSuccess {

            // An empty draft list leaves the items, the notifiers and the views unchanged.
            if (it.isNotEmpty()) {
                //填充数据
                it.forEach { model ->
                    //填充整改结果记录
                    model.files.forEach {
                        //没有媒体类型的，给默认图片类型
                        it.mediaType = it.mediaType ?: MediaType.IMAGE.name
                    }

                    //填充具体整改的内容
                    for (scoreItem in patrolScoreItemList) {
                        val rectifyUpload = scoreItem.rectifyUpload
                        // The break means a draft fills only the first item whose nodeId matches.
                        if (rectifyUpload.nodeId == model.nodeId) {
                            rectifyUpload.content = model.content
                            // Clearing first makes the draft's files replace the item's files
                            // rather than add to them.
                            rectifyUpload.files.clear()
                            rectifyUpload.files.addAll(model.files)
                            rectifyUpload.notifierDraft = model.notifierDraft
                            break
                        }
                    }
                }

                //填充通知人
                if (patrolScoreItemList.isNotEmpty()) {
                    // Notifiers come only from the first item's draft, and a null draft yields an
                    // empty list.
                    notifiers.clear()
                    notifiers.addAll(patrolScoreItemList[0].rectifyUpload.notifierDraft?: mutableListOf())
                }

                refreshRectifyListView()
                refreshNotifierView()
            }

        }

        onComplete {
            cancleDialog()
        }
    }
}
