/*
 * Queries the fragment's process instance; mShopReportModel and its processInstanceId must be
 * non-null, or a NullPointerException is thrown.
 */
package com.norbetro.online.fragment.patrol

import com.norbetro.online.manager.PatrolProcessManager

internal suspend fun queryProcessInstance(fragment: PatrolReportDetailFragmentV2) = PatrolProcessManager.queryInstanceWithRes(fragment.mShopReportModel!!.processInstanceId!!)
