package com.norbetro.online.fragment.patrol

/**
 * Loads the user's details (getUserDetails); only coroutine or suspend code can call this.
 */
suspend fun PatrolReportDetailFragmentV2.userInfoResult() = getUserDetails()
