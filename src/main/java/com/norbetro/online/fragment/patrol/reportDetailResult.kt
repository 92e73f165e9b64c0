package com.norbetro.online.fragment.patrol

/**
 * Returns rePortDetailsWithExtra as it stands; suspend limits callers to coroutine code.
 */
suspend fun PatrolReportDetailFragmentV2.reportDetailResult() = rePortDetailsWithExtra
