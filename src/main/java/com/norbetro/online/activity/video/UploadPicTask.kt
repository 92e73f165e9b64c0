/*
 * Uploads a captured image through OssHelper off the UI thread. It passes the returned key to
 * UploadPicResultHandler, which treats a null key as a failure.
 */
package com.norbetro.online.activity.video

import com.norbetro.online.model.PatrolReportPicModel
import com.norbetro.online.util.OssHelper
import org.jetbrains.anko.AnkoAsyncContext
import org.jetbrains.anko.uiThread

internal class UploadPicTask(val activity: VideoPlayActivityV4,
                             val captureModel: PatrolReportPicModel,
                             val type: Int)  : (AnkoAsyncContext<VideoPlayActivityV4>) -> Unit {

    override fun invoke(context: AnkoAsyncContext<VideoPlayActivityV4>) {
        // A null imgUrl is passed as an empty string.
        val key: String? = OssHelper.getInstance().uploadImg(captureModel.imgUrl ?: "")
        context.uiThread(UploadPicResultHandler(this, key))
    }
}
