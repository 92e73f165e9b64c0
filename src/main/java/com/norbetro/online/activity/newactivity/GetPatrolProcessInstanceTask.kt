/*
 * Starts a patrol-live process instance for the activity's store and current task on the IO
 * dispatcher, and writes the result into the activity. A wait dialog covers the call and is
 * dismissed once the result is known. With an instance id, auto-save is turned on, the
 * customized-config flag is stored and rectifiers are updated. Without one, auto-save is turned
 * off and a retry dialog is shown.
 */
package com.norbetro.online.activity.newactivity

import android.widget.Button

import com.norbetro.online.constant.PatrolTaskSubType
import com.norbetro.online.manager.PatrolProcessManager

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class GetPatrolProcessInstanceTask(private val activity: NewSpotShopActivity) {
    suspend fun run() {
        activity.showWaitDialog(false)
        activity.processInstance =
            withContext(Dispatchers.IO) {
                PatrolProcessManager.start(
                    activity.patrolDetailsVm.storeId,
                    activity.currentTaskId,
                    PatrolTaskSubType.PATROL_LIVE.name
                )
            }
        if (activity.processInstance?.id != null) {
            activity.enableAutoSave = true
            activity.patrolDetailsVm.customizedConfig.value = activity.isCustomizedConfig()
            if (activity.patrolDetailsVm.customizedConfig.value == true) {
                // A customized config changes the upload button's label to the next-step string.
                activity.findViewById<Button>(com.norbetro.online.R.id.upload_btn).text = activity.getString(com.norbetro.online.R.string.txt_btn_next)
            }
            // The id was checked for null on the enclosing condition, so the assertion holds
            // unless processInstance is replaced in between.
            activity.updateProcessRectifiers(activity.processInstance?.id!!)
        }
        activity.cancleDialog()
        // No instance could be started: stop auto-saving and let the user retry
        if (activity.processInstance?.id == null) {
            activity.enableAutoSave = false
            activity.showRetryDialog()
        }
    }
}
