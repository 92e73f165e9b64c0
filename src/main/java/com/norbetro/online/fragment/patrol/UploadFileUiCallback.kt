/*
 * Turns an upload result into a picture model on the UI thread and routes it by the task's type.
 * It also shows a toast on failure, and it closes the wait dialog in both outcomes.
 */
package com.norbetro.online.fragment.patrol

import com.norbetro.online.R
import com.norbetro.online.constant.MediaType
import com.norbetro.online.model.PatrolReportPicModel
import com.norbetro.online.util.koToast
import com.norbetro.online.widget.patrol.PatrolScoreListV2
import java.util.UUID

/**
 * Function: 文件上传完成后回到UI线程处理上传结果
 */
internal class UploadFileUiCallback(val task: UploadFileTask, val fileKey: String?) : (TemplatePatrolScoreFragment) -> Unit {
    override fun invoke(it: TemplatePatrolScoreFragment) {
        // A null key is treated as a failed upload.
        if (fileKey != null) {
            // A random uuid keys the model in picUploadMap, independent of the file's name.
            val model = PatrolReportPicModel().also { model ->
                model.uuid = UUID.randomUUID().toString()
                // For video, the thumbnail is what gets displayed as the image, and the file path
                // is stored as videoPath.
                if (task.mediaType == MediaType.VIDEO) {
                    model.imgUrl = task.thumbnail
                    model.videoPath = task.filePath
                } else {
                    model.imgUrl = task.filePath
                }
                model.mediaType=task.mediaType.name
                model.imgUploadKey = fileKey
            }
            task.fragment.patrolDetailsVm.picUploadMap?.put(model.uuid,model)
            // Type 0 attaches the model to the current score item's capture list and resets the
            // list data. Type 1 opens picture scoring with just this model. Any other type only
            // records the model in picUploadMap.
            when (task.type) {
                0 -> {
                    // Nothing is added if the model, the map or the entry for scoreItemId is null.
                    task.fragment.patrolScoreModel?.totalScoreHashMap?.get(task.fragment.scoreItemId)?.captureList?.add(model)
                    task.fragment.patrolScoreModel?.patrolScoreList?.also { it1 ->
                        task.fragment.view?.findViewById<PatrolScoreListV2>(R.id.ps_list_view)?.setData(
                            it1
                        )
                    }
                }
                1 -> {
                    task.fragment.jumpPatrolPicScore(arrayListOf(model))
                }else->{}
            }
        } else {
            task.fragment.koToast(task.fragment.getString(R.string.str_upload_fail))
        }
        // Runs on both the success and failure paths, so the dialog is closed either way.
        task.fragment.cancleDialog()
    }
}
