/*
 * Applies the result of UploadPicTask on the UI thread: a non-null key is stored on the picture
 * model, which is registered in picUploadMap by uuid and passed to afterCapture, while a null key
 * shows a failure toast; the dialog closes either way.
 */
package com.norbetro.online.activity

import com.norbetro.online.R
import com.norbetro.online.util.koToast

internal class UploadPicDone(private val task: UploadPicTask, private val imgKey: String?): (VideoPlayActivityV3) -> Unit {
    override fun invoke(it: VideoPlayActivityV3) {
        val activity = task.activity
        if (imgKey != null) {
            task.captureModel.imgUploadKey = imgKey

            activity.picUploadMap?.put(task.captureModel.uuid, task.captureModel)
            activity.afterCapture(task.captureModel, task.type)
        } else {
            activity.koToast(activity.getString(R.string.str_upload_fail))
        }
        activity.cancleDialog()
    }
}
