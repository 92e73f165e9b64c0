/*
 * Validates a patrol before submission and stops at the first failed check with a toast. If
 * problem items lack an assigned rectifier, it asks for confirmation; otherwise it goes straight
 * to the pending preview.
 */
package com.norbetro.online.activity.video

import android.view.View

import com.norbetro.online.R
import com.norbetro.online.dialog.MyDialog
import com.norbetro.online.util.koToast

class SubmitClickListener(val activitiy: VideoPlayActivityV4) : View.OnClickListener {
    override fun onClick(v: View?) {
        //巡查是否修改过，如果没有修改不允许提交
        if (!activitiy.checkModify()) {
            koToast(activitiy, activitiy.getString(R.string.str_patrol_cannot_commit_tip))
            return
        }
        //巡查员全部选择不适用时，不允许提交
        if (activitiy.checkAllNotApply()) {
            koToast(activitiy, activitiy.getString(R.string.str_all_not_apply_tip))
            return
        }
        //照片未上传不提交
        if (!activitiy.checkUploadImage()) {
            koToast(activitiy, activitiy.getString(R.string.str_no_patrol_image_tip))
            return
        }
        //值班人员未选择不提交
        if (!activitiy.checkDutyPerson()) return
        val problemItemList = activitiy.checkRectify()
        //选择去指定整改人
        if (activitiy.isSupportProcessPatrol() && activitiy.checkNoAssignRectifier(problemItemList)) {
            MyDialog.comfirm(activitiy,  activitiy.getString(R.string.notify),
                activitiy.getString(R.string.str_no_assign_rectifier_tip),
                SubmitSureCallback(this, problemItemList)
            )
            return
        }
        // The flag is true only when problem items exist and either the process flow is supported
        // or rectifiers are set. For example, problems with no process support and no rectifiers
        // give false.
        activitiy.gotoPreviewPending(!problemItemList.isEmpty()
                && (activitiy.isSupportProcessPatrol() || !activitiy.rectifiers.isEmpty()))

    }
}
