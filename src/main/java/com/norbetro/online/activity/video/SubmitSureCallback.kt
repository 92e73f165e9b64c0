/*
 * Handles the missing-rectifier prompt. Any tag other than LEFT opens the pending preview, flagged
 * true if at least one problem item has an assigned rectifier.
 */
package com.norbetro.online.activity.video

import com.norbetro.online.dialog.MyDialog
import com.norbetro.online.model.PatrolScoreListItem

class SubmitSureCallback(val listener: SubmitClickListener, val problemItemList: List<PatrolScoreListItem>): MyDialog.SureCallback {
    override fun onClick(tag: Int) {
        if (tag != LEFT) {
            val isSpecificProcess = problemItemList.map { it.assignRectifyPerson }.any { null != it }
            listener.activitiy.gotoPreviewPending(isSpecificProcess)
        }
    }
}
