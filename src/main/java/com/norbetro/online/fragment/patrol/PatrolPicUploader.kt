/*
 * Uploads one photo or video from a background thread. On the UI thread, it wraps the returned
 * object key in a new PatrolReportPicModel with a random uuid and records it in the fragment's
 * picUploadMap. The type argument chooses what follows: 1 opens the picture score screen with the
 * model, 0 attaches it to the score list and redraws the list, and any other value does neither. A
 * null key shows an upload-fail toast instead, and every path ends by calling cancleDialog.
 */
package com.norbetro.online.fragment.patrol

import android.util.Log
import com.norbetro.online.R
import com.norbetro.online.constant.MediaType
import com.norbetro.online.model.PatrolReportPicModel
import com.norbetro.online.util.kotDivideStrWithExceptionStr2
import com.norbetro.online.util.OssHelper
import com.norbetro.online.util.koToast
import com.norbetro.online.widget.patrol.PatrolScoreListV2
import org.jetbrains.anko.AnkoAsyncContext
import org.jetbrains.anko.uiThread
import java.util.UUID

class PatrolPicUploader(
        val fragment: CustomPatrolScoreFragment,
        val filePath: String,
        val mediaType: MediaType,
        val thumbnail: String?,
        val type: Int
) : (AnkoAsyncContext<CustomPatrolScoreFragment>) -> Unit {

    override fun invoke(ctx: AnkoAsyncContext<CustomPatrolScoreFragment>) {
        val objectKey = OssHelper.getInstance()
            .uploadImg(filePath.replace("file://", ""), mediaType.name,
                { _, currentSize, totalSize ->
                    Log.e("---", "--- currentsize = $currentSize" + "  totalsize = " + totalSize + " percent= " + (100.toDouble() * currentSize).kotDivideStrWithExceptionStr2(totalSize.toDouble(), "%"))
                })
        ctx.uiThread {
            if (objectKey != null) {
                val uuid = UUID.randomUUID().toString()
                var iamgeModel = PatrolReportPicModel()
                iamgeModel.uuid = uuid
                if (mediaType == MediaType.VIDEO) {
                    iamgeModel.imgUrl = thumbnail
                    iamgeModel.videoPath = filePath
                } else {
                    iamgeModel.imgUrl = filePath
                }
                iamgeModel.mediaType = mediaType.name
                iamgeModel.imgUploadKey = objectKey
                fragment.patrolScoreModel?.picUploadMap?.put(iamgeModel.uuid, iamgeModel)

                when (type) {
                    1 -> {
                        fragment.jumpPatrolPicScore(arrayListOf(iamgeModel))
                    }
                    0 -> {
                        // If setUploadImages rejects the top-level score list, each item's
                        // detailRegulations list is tried next.
                        if (!fragment.setUploadImages(
                                listOf(iamgeModel),
                                fragment.patrolScoreModel?.patrolScoreList
                            )
                        ) {
                            // Stop at the first list item that accepts the image
                            fragment.patrolScoreModel?.patrolScoreList?.any {
                                fragment.setUploadImages(listOf(iamgeModel), it.detailRegulations)
                            }
                        }
                        fragment.patrolScoreModel?.patrolScoreList?.let {
                            fragment.view!!.findViewById<PatrolScoreListV2>(R.id.ps_list_view).setData(it)
                        }
                    }
                }
            } else {
                fragment.koToast(fragment.getString(R.string.str_upload_fail))
            }
            fragment.cancleDialog()
        }
    }
}
