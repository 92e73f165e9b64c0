/*
 * Opens the photo viewer at index 0 over the item's standard pictures. standardPictures must be
 * non-null, because the !! throws otherwise.
 */
package com.norbetro.online.activity.patrolreport

import android.view.View
import com.norbetro.online.activity.PhotoViewActivity
import com.norbetro.online.model.PatrolScoreListItem

class StandardPictureClickListener(
    private val adapter: PatrolScoreMarkActivity.RecAdapter,
    private val item: PatrolScoreListItem,
    private val holder: PatrolScoreMarkActivity.ScoreMarkRuleHolder
) :
    View.OnClickListener {
    override fun onClick(v: View?) {
        PhotoViewActivity.gotoPhotoView(adapter.activity, 0, item.standardPictures!!)
    }
}
