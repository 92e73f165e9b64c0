/*
 * Anko background job that uploads one captured image from its imgUrl through OssHelper. On the UI
 * thread, a successful upload stores the returned key on the model, registers the model in
 * picUploadMap under its existing uuid, and appends an IMAGE RectifyFileModel to the current
 * upload files. A null key shows a failure toast.
 */
package com.norbetro.online.fragment.patrol

import com.norbetro.online.R
import com.norbetro.online.constant.MediaType
import com.norbetro.online.retrofit.model.patrolreportupload.RectifyFileModel
import com.norbetro.online.util.OssHelper
import com.norbetro.online.util.koToast
import org.jetbrains.anko.AnkoAsyncContext
import org.jetbrains.anko.uiThread

internal class UploadPicAsyncTask(private val fragment: PatrolRectifyFragment,
                                         private val captureModel: com.norbetro.online.model.PatrolReportPicModel) : (AnkoAsyncContext<PatrolRectifyFragment>) -> Unit {
    override fun invoke(p1: AnkoAsyncContext<PatrolRectifyFragment>) {
        val imgKey = OssHelper.instance.uploadImg(captureModel.imgUrl ?: "")
        p1.uiThread {
            when {
                // Returning here skips the refresh and the dialog dismissal below.
                !fragment.isActivityAlive() -> return@uiThread
                imgKey == null -> fragment.koToast(fragment.getString(R.string.str_upload_fail))
                else -> {
                    captureModel.imgUploadKey = imgKey
                    fragment.picUploadMap[captureModel.uuid] = captureModel
                    fragment.currentRectifyUploadModel?.files?.add(RectifyFileModel(captureModel.imgUploadKey, captureModel.imgUrl, MediaType.IMAGE.name))
                }
            }
            // This runs after both a successful and a failed upload.
            fragment.refreshRectifyListView()
            fragment.cancleDialog()
        }
    }
}
