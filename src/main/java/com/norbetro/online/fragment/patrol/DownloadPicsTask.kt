/*
 * Downloads every picture listed in the fragment's picDownloadMap on the background thread that
 * runs this task, then points each entry's imgUrl at its local copy. Once that is done, it hands
 * off to DownloadPicsUiCallback on the UI thread. The background work must finish before the list
 * refreshes, so the refreshed rows read local paths.
 */
package com.norbetro.online.fragment.patrol

import com.norbetro.online.util.FileHelper
import com.norbetro.online.util.NetFileDownloader
import com.norbetro.online.util.NetFileDownloader.FileDownloadModel
import org.jetbrains.anko.AnkoAsyncContext
import org.jetbrains.anko.uiThread

/**
 * Function: 执行图片下载异步任务
 */
internal class DownloadPicsTask(private val fragment: TemplatePatrolScoreFragment) : (AnkoAsyncContext<TemplatePatrolScoreFragment>) -> Unit {
    override fun invoke(context: AnkoAsyncContext<TemplatePatrolScoreFragment>) {
        // Each model's local file is named after the entry's uuid plus ".jpg", so that uuid also
        // becomes the model's fileUID.
        val needDownLoadList = mutableListOf<FileDownloadModel>()
        for (entry in fragment.patrolDetailsVm.picDownloadMap.entries) {
            needDownLoadList.add(FileDownloadModel().also {
                it.fileLocalUrl = FileHelper.getPatrolDraftCacheDir(entry.value.uuid + ".jpg")
                it.filePublicUrl = entry.value.imgUrl
                it.fileUID = entry.value.uuid
            })
        }
        // If the map is empty, an empty list is passed here, and the UI refresh below still runs.
        NetFileDownloader.downloadFiles(needDownLoadList)
        needDownLoadList.forEach {
            // The lookup uses fileUID, the entry's uuid, as the map key. An entry is rewritten
            // only when its map key equals its own uuid.
            if (fragment.patrolDetailsVm.picDownloadMap.containsKey(it.fileUID)) {
                fragment.patrolDetailsVm.picDownloadMap[it.fileUID]?.imgUrl = it.fileLocalUrl
            }
        }
        context.uiThread(DownloadPicsUiCallback(fragment))
    }
}
