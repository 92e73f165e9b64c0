/*
 * Handles the patrol submit button: a finished patrol goes straight to preview as committed, and
 * an unfinished one is blocked when mustPatrolAll is set or otherwise needs confirmation.
 */
package com.norbetro.online.activity

import android.view.View
import android.widget.LinearLayout
import com.norbetro.online.R
import com.norbetro.online.dialog.MyDialog
import com.norbetro.online.retrofit.model.patrolreportupload.PatrolUploadConstant
import com.norbetro.online.util.koToast

/**
 * 巡查的按钮点击事件.
 */
class PatrolButtonClickListener(val activity: VideoPlayActivityV3) : View.OnClickListener {

    override fun onClick(v: View) {
        val bottom = activity.findViewById<LinearLayout>(R.id.bottom_btn_lay)
        // A fully transparent bottom bar counts as hidden, so clicks on it are ignored.
        if (bottom.alpha <= 0) {
            return
        }
        if (activity.checkPatrolComplete()) {
            activity.goToPreview(PatrolUploadConstant.COMMITTED)
        } else {
            if (activity.mustPatrolAll) {
                // Blocks submission with a toast and shows no dialog.
                activity.koToast(activity.resources.getString(R.string.patrol_not_finish))
                return
            }
            MyDialog.comfirm(
                activity,
                activity.getString(R.string.notify),
                activity.getString(R.string.patrol_not_complete),
                object : MyDialog.SureCallback {
                    override fun onClick(which: Int) {
                        // Any choice other than LEFT confirms, and unhandled items are refreshed
                        // before the preview opens.
                        if (which != LEFT) {
                            activity.refreshUnHandle()
                            activity.goToPreview(PatrolUploadConstant.COMMITTED)
                        }
                    }
                })
        }
    }
}
