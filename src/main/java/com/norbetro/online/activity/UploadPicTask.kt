/*
 * Uploads one captured image through OssHelper on a background thread and passes the returned key
 * to UploadPicDone on the UI thread, which treats null as failure.
 */
package com.norbetro.online.activity

import com.norbetro.online.model.PatrolReportPicModel
import com.norbetro.online.util.OssHelper
import org.jetbrains.anko.AnkoAsyncContext
import org.jetbrains.anko.uiThread

internal class UploadPicTask(val activity: VideoPlayActivityV3, val captureModel: PatrolReportPicModel, val type: Int): (AnkoAsyncContext<VideoPlayActivityV3>) -> Unit {
    override fun invoke(p1: AnkoAsyncContext<VideoPlayActivityV3>) {
        // A null imgUrl still leads to an upload call, with an empty path.
        val imgKey = OssHelper.getInstance().uploadImg(captureModel.imgUrl ?: "")
        p1.uiThread(UploadPicDone(this@UploadPicTask, imgKey))
    }
}
