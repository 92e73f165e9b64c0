/*
 * Shows a wait dialog, then loads the existing patrol process instance for instanceId on the IO
 * dispatcher and stores it in processInstance. A null result is stored as is before the dialog
 * closes.
 */
package com.norbetro.online.activity.video

import com.norbetro.online.manager.PatrolProcessManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun VideoPlayActivityV4.queryPatrolProcessInstance(instanceId: String){
    showWaitDialog()
    processInstance = withContext(Dispatchers.IO){
        PatrolProcessManager.queryInstance(instanceId)
    }
    cancleDialog()
}
