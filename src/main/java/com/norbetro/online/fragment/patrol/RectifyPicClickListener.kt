/*
 * Handles taps on one score item's picture strip. Tapping a video opens the preview player. Any
 * other tap, the add button and delete each post a RectifyEditEvent that carries the item's
 * rectifyUpload, an action code (0 edit, 1 add, 2 delete) and a position.
 */
package com.norbetro.online.fragment.patrol

import android.app.Activity
import android.view.View
import com.norbetro.online.activity.videorecord.VideoPreviewActivity
import com.norbetro.online.constant.MediaType
import com.norbetro.online.event.RectifyEditEvent
import com.norbetro.online.model.patrol.PatrolScoreItemModel
import com.norbetro.online.widget.pic.HorPicShowWidget
import org.greenrobot.eventbus.EventBus

class RectifyPicClickListener(
    val view: View,
    val picWt: HorPicShowWidget,
    val fragment: PatrolRectifyFragment,
    val item: PatrolScoreItemModel
): HorPicShowWidget.HorPicClickListener{
    override fun onPicClick(position: Int) {
        val model = picWt.picList[position]
        // A file with no mediaType counts as not a video, so it takes the edit path.
        if (model.mappItem?.mediaType != MediaType.VIDEO.name) {
            EventBus.getDefault().post(RectifyEditEvent(item.rectifyUpload, 0, position))
        } else {
            // The view's context is cast to Activity, so a view hosted in any other context would
            // throw here.
            VideoPreviewActivity.gotoVideoPreviewActivity(view.context as Activity, event = VideoPreviewActivity.VideoPlayEvent(model.mappItem?.playUrl?:""))
        }
    }

    override fun onAddBtnClick() {
        // Add has no target picture, so its position is always 0.
        EventBus.getDefault().post(RectifyEditEvent(item.rectifyUpload, 1, 0))
    }

    override fun onDeletePic(position: Int) {
        EventBus.getDefault().post(RectifyEditEvent(item.rectifyUpload, 2, position))
    }

}
