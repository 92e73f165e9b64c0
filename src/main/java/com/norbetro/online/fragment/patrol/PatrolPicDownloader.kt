/*
 * A background task that builds one download request per entry in the view model's picture map.
 * Each request saves to a patrol draft cache file named from the entry's uuid plus ".jpg". After
 * downloading, it points each entry's imgUrl at its local path and refreshes the score list on the
 * UI thread.
 */
package com.norbetro.online.fragment.patrol

import com.norbetro.online.R
import com.norbetro.online.util.FileHelper
import com.norbetro.online.util.NetFileDownloader
import com.norbetro.online.widget.patrol.PatrolScoreListV2
import org.jetbrains.anko.AnkoAsyncContext
import org.jetbrains.anko.uiThread

class PatrolPicDownloader(var fragment: CustomPatrolScoreFragment) :
        (AnkoAsyncContext<CustomPatrolScoreFragment>) -> Unit {

    override fun invoke(ctx: AnkoAsyncContext<CustomPatrolScoreFragment>) {
        val paths = ArrayList<NetFileDownloader.FileDownloadModel>()

        for ((_, mapEntry) in fragment.patrolDetailsVm.picDownloadMap) {
            val fileDownloadModel = NetFileDownloader.FileDownloadModel()
            fileDownloadModel.fileLocalUrl =
                FileHelper.getPatrolDraftCacheDir(mapEntry.uuid + ".jpg")
            fileDownloadModel.filePublicUrl = mapEntry.imgUrl
            fileDownloadModel.fileUID = mapEntry.uuid
            paths.add(fileDownloadModel)
        }

        NetFileDownloader.downloadFiles(paths)
        // Point each picture at its downloaded local copy
        for (fileDownloadModel in paths) {
            // The lookup uses the entry's uuid as the map key, so an entry stored under a
            // different key keeps its remote imgUrl.
            if (fragment.patrolDetailsVm.picDownloadMap.containsKey(fileDownloadModel.fileUID)) {
                fragment.patrolDetailsVm.picDownloadMap[fileDownloadModel.fileUID]?.imgUrl =
                    fileDownloadModel.fileLocalUrl
            }
        }
        ctx.uiThread {
            fragment.view!!.findViewById<PatrolScoreListV2>(R.id.ps_list_view).refreshContent()
        }
    }
}
