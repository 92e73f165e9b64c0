/*
 * Anko background job that uploads one image or video file through OssHelper and logs the upload
 * progress. The result is then recorded on the fragment on the UI thread. On success it builds a
 * PatrolReportPicModel, stores it in picUploadMap under a new random UUID, and appends a matching
 * RectifyFileModel to the current upload model's files. A null key shows a failure toast. The list
 * is then refreshed and the wait dialog is dismissed in both cases, unless the activity is no
 * longer alive.
 */
package com.norbetro.online.fragment.patrol

import android.util.Log
import com.norbetro.online.R
import com.norbetro.online.constant.MediaType
import com.norbetro.online.model.PatrolReportPicModel
import com.norbetro.online.retrofit.model.patrolreportupload.RectifyFileModel
import com.norbetro.online.util.OssHelper
import com.norbetro.online.util.kotDivideStrWithExceptionStr2
import com.norbetro.online.util.koToast
import org.jetbrains.anko.AnkoAsyncContext
import org.jetbrains.anko.uiThread
import java.util.UUID

internal class UploadFileAsyncTask(
    private val fragment: PatrolRectifyFragment,
    private val filePath: String,
    private val mediaType: MediaType,
    private val thumbnail: String
) : (AnkoAsyncContext<PatrolRectifyFragment>) -> Unit {
    override fun invoke(p1: AnkoAsyncContext<PatrolRectifyFragment>) {
        val key = OssHelper.instance.uploadImg(filePath.replace("file://", ""), mediaType.name) { _, current, total ->
            Log.i("---", "--- currentsize = $current  totalsize = $total percent= ${kotDivideStrWithExceptionStr2(current * 100.0, total.toDouble(), "%")}")
        }
        p1.uiThread {
            // Returning here also skips the list refresh and the dialog dismissal below.
            if (!fragment.isActivityAlive()) {
                return@uiThread
            }
            if (key == null) {
                fragment.koToast(fragment.getString(R.string.str_upload_fail))
            } else {
                val patrolReportPicModel = PatrolReportPicModel()
                patrolReportPicModel.uuid = UUID.randomUUID().toString()
                patrolReportPicModel.imgUploadKey = key
                patrolReportPicModel.mediaType = mediaType.name
                // For a video, imgUrl holds the thumbnail and videoPath holds the local file. For
                // an image, imgUrl holds the local path and videoPath is never set.
                if (mediaType == MediaType.VIDEO) {
                    patrolReportPicModel.imgUrl = thumbnail
                    patrolReportPicModel.videoPath = filePath
                } else {
                    patrolReportPicModel.imgUrl = filePath
                }
                fragment.picUploadMap[patrolReportPicModel.uuid] = patrolReportPicModel
                //用于提交参数
                if (mediaType == MediaType.VIDEO) {
                    // The arguments are ordered so the second field always gets the local media
                    // path. Videos pass the thumbnail fourth, and images pass their unset
                    // videoPath fourth. If currentRectifyUploadModel is null, nothing is added
                    // here, but the entry stays in picUploadMap.
                    fragment.currentRectifyUploadModel?.files?.add(RectifyFileModel(patrolReportPicModel.imgUploadKey, patrolReportPicModel.videoPath, patrolReportPicModel.mediaType, patrolReportPicModel.imgUrl))
                } else {
                    fragment.currentRectifyUploadModel?.files?.add(RectifyFileModel(patrolReportPicModel.imgUploadKey, patrolReportPicModel.imgUrl, patrolReportPicModel.mediaType, patrolReportPicModel.videoPath))
                }
            }
            fragment.refreshRectifyListView()
            fragment.cancleDialog()
        }
    }
}
