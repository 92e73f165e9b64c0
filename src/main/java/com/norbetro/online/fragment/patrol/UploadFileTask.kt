/*
 * Uploads one local media file through OssHelper on a background thread, then passes the returned
 * key to UploadFileUiCallback on the UI thread. The constructor values are read back by that
 * callback.
 */
package com.norbetro.online.fragment.patrol

import com.norbetro.online.constant.MediaType
import com.norbetro.online.util.OssHelper
import org.jetbrains.anko.AnkoAsyncContext
import org.jetbrains.anko.uiThread

/**
 * Function: 上传文件任务操作
 */
internal class UploadFileTask(val fragment: TemplatePatrolScoreFragment, val filePath: String, val mediaType: MediaType,val thumbnail: String?, val type: Int) : (AnkoAsyncContext<TemplatePatrolScoreFragment>) -> Unit {
    override fun invoke(context: AnkoAsyncContext<TemplatePatrolScoreFragment>) {
        val fileKey = OssHelper.getInstance().uploadImg(filePath.replace("file://", ""), mediaType.name, FileKeyProgressListener)
        context.uiThread(UploadFileUiCallback(this,fileKey))
    }
}
