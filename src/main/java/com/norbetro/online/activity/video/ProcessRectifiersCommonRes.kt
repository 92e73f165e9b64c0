/*
 * Forwards a process instance id to PatrolProcessManager.queryProcessRectifiers and returns its
 * result.
 */
package com.norbetro.online.activity.video

import com.norbetro.online.manager.PatrolProcessManager

fun VideoPlayActivityV4.queryProcessRectifiersCommonRes(processInstanceId: String) =
    PatrolProcessManager.queryProcessRectifiers(processInstanceId)
