/*
 * Fetches the process instance on the IO dispatcher and stores the result in the activity's
 * processInstance field.
 */
package com.norbetro.online.activity

import com.norbetro.online.manager.PatrolProcessManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * 查询巡检流程
 */
suspend fun VideoPlayActivityV3.queryPatrolProcess(instanceId: String) {
    processInstance = withContext(Dispatchers.IO) {
        PatrolProcessManager.queryInstance(instanceId)
    }
}
