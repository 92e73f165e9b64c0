/*
 * Handles an image upload result on the UI thread. A non-null key is stored on the capture model,
 * the model is recorded in picUploadMap by uuid, and afterCapture continues with type. A null key
 * shows a failure toast. The dialog closes in both cases.
 */
package com.norbetro.online.activity.video

import com.norbetro.online.R
import com.norbetro.online.util.koToast

internal class UploadPicResultHandler(val task: UploadPicTask, val imgKey: String?) : (VideoPlayActivityV4) -> Unit {
    override fun invoke(it: VideoPlayActivityV4) {
        if (imgKey != null) {
            task.captureModel.imgUploadKey = imgKey

            //上传成功,记录上传结果并继续处理截图
            task.activity.picUploadMap.put(task.captureModel.uuid, task.captureModel)
            task.activity.afterCapture(task.captureModel, task.type)

        } else {
            //上传图片失败,提示
            task.activity.koToast(task.activity.getString(R.string.str_upload_fail))

        }
        //关闭对话框

        task.activity.cancleDialog()
    }
}
