package com.norbetro.online.fragment.patrol

/**
 * Returns userDetails unchanged; only coroutine or suspend code can call this.
 */
suspend fun PatrolReportDetailFragmentV2.userInfoResult() = userDetails
