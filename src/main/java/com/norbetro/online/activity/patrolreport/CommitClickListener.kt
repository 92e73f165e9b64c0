/*
 * Runs the commit checks of PatrolScoreMarkActivity in a fixed order and then opens the preview. A
 * failed score-mark check or duty-person check stops the commit, while a failed rectify check only
 * clears the rectifiers.
 */
package com.norbetro.online.activity.patrolreport

import android.view.View
import com.norbetro.online.R
import com.norbetro.online.dialog.MyDialog
import com.norbetro.online.retrofit.model.patrolreportupload.PatrolUploadConstant
import com.norbetro.online.util.koToast

class CommitClickListener(private val activity: PatrolScoreMarkActivity) :
    View.OnClickListener {
    override fun onClick(v: View?) {
        if (!activity.checkScoreMarkModify()) {
            activity.koToast(activity.getString(R.string.str_patrol_cannot_commit_tip))
            return
        }
        if (!activity.checkDutyPerson())
            return
        if (!activity.checkRectify()) {
            activity.koToast("所有评分项都没问题，无需整改，已自动去掉整改人")
            activity.rectifiers.clear()
            activity.refreshRectifyPersonView()
        }
        // The type is chosen after the rectifier clearing above, so an auto-cleared list yields
        // COMMITTED and any remaining rectifier yields CORRECTING.
        var uploadType = PatrolUploadConstant.COMMITTED
        if (!activity.rectifiers.isEmpty()) {
            uploadType = PatrolUploadConstant.CORRECTING
        }
        if (!activity.checkPatrolComplete()) {
            MyDialog.comfirm(
                activity, activity.getString(R.string.notify),
                activity.getString(R.string.patrol_not_complete),
                object : MyDialog.SureCallback {
                    override fun onClick(tag: Int) {
                        // Any button tag other than LEFT goes on to the preview even though the
                        // patrol is incomplete.
                        if (tag != LEFT) {
                            activity.goToPreview(uploadType)
                        }
                    }
                }
            )
        } else {
            activity.goToPreview(uploadType)
        }
    }
}
