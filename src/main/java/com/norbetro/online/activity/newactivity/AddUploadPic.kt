/*
 * Uploads a local image on the IO dispatcher while a wait dialog shows. On success it adds a new
 * picture model holding the returned key to the activity's list and redraws the grid. A null key
 * counts as failure and only shows a toast.
 */
package com.norbetro.online.activity.newactivity

import com.norbetro.online.R
import com.norbetro.online.model.PatrolReportPicModel
import com.norbetro.online.util.OssHelper
import com.norbetro.online.util.koToast
import com.norbetro.online.widget.HorPicListWidgetV2
import java.util.UUID
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun ReportAuditWithVideoActivity.addUploadPic(imgUrl: String) {
    showWaitDialog()
    val imgKey = withContext(Dispatchers.IO) {
        OssHelper.getInstance().CommtentuploadImg(imgUrl)
    }
    cancleDialog()

    if (imgKey != null) {
        var model = PatrolReportPicModel()
        model.uuid = UUID.randomUUID().toString()
        model.imgUploadKey = imgKey
        model.imgUrl = imgUrl
        // Index 0 puts the newest picture first in the list the grid shows.
        patrolPicModelList.add(0,model)
        findViewById<HorPicListWidgetV2>(R.id.grid_show_widget)?.setImgData(patrolPicModelList)
    } else {
        koToast(getString(R.string.str_upload_fail))
    }
}
