/*
 * Starts a realtime patrol process for instanceId and the activity's current task on the IO
 * dispatcher while a wait dialog shows. When an instance id comes back, it enables auto-save and
 * updates the rectifiers. Otherwise it disables auto-save and offers a retry.
 */
package com.norbetro.online.activity.video

import com.norbetro.online.constant.PatrolTaskSubType
import com.norbetro.online.manager.PatrolProcessManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun VideoPlayActivityV4.loadPatrolProcessInstance(instanceId: String){
    showWaitDialog(false)
    // The assignment to processInstance happens back on the caller's context after the IO block
    // returns.
    processInstance = withContext(Dispatchers.IO){
            PatrolProcessManager.start(
                instanceId,
                currentTaskId,
                PatrolTaskSubType.PATROL_REALTIME.name
            )
    }

    if (processInstance?.id != null){
        enableAutoSave = true
        updateProcessRectifiers(processInstance?.id!!)
    }

    cancleDialog()
    if (processInstance?.id == null){
        enableAutoSave = false
        showRetryDialog()
    }
}
