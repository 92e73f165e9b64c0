/*
 * Sets the execute/submit button's label from the fetched shop gather report; a failed fetch
 * leaves the label unchanged.
 */
package com.norbetro.online.activity.newactivity

import android.widget.Button
import com.norbetro.online.R

class GetShopGatherReportUiAction(val task:GetShopGatherReportTask, val isSucceed:Boolean) : (NewTaskDetailsActivity) ->Unit{
    override fun invoke(activity: NewTaskDetailsActivity) {
        if (isSucceed){
            // A report without an id gets the start-execute label, and any other report gets the
            // check-video label.
            if (task.activity.mShopGatherReport.id == null){
                task.activity.findViewById<Button>(R.id.btn_execute_submit).text = task.activity.resources.getString(R.string.btn_start_execute)
            }else{
                task.activity.findViewById<Button>(R.id.btn_execute_submit).text = task.activity.resources.getString(R.string.btn_check_video)
            }
        }
    }
}
