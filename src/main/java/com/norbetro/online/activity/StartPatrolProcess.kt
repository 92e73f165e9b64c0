/*
 * Starts a video patrol process for the current task off the main thread, then offers a retry when
 * no instance id comes back.
 */
package com.norbetro.online.activity

import com.norbetro.online.constant.PatrolTaskSubType
import com.norbetro.online.manager.PatrolProcessManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * 启动巡检流程.
 */
suspend fun VideoPlayActivityV3.startPatrolProcess(instanceId: String) {
    showWaitDialog(false)
    processInstance = withContext(Dispatchers.IO) {
        PatrolProcessManager.start(
            instanceId,
            currentTaskId,
            PatrolTaskSubType.PATROL_VIDEO.name
        )
    }
    cancleDialog()
    // A null instance and a null id both lead to the retry dialog.
    if (processInstance?.id == null) {
        showRetryDialog()
    }
}
