/*
 * Delegates the rectifier query for a process instance to PatrolProcessManager.
 */
package com.norbetro.online.activity.newactivity

import com.norbetro.online.manager.PatrolProcessManager

internal fun processRectifiersCommonRes(processInstanceId: String) =
    PatrolProcessManager.queryProcessRectifiers(processInstanceId)
