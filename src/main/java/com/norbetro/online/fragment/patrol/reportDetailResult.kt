package com.norbetro.online.fragment.patrol

/**
 * Loads the report with its extra data (getRePortDetailsWithExtra); suspend limits callers to coroutine code.
 */
suspend fun PatrolReportDetailFragmentV2.reportDetailResult() = getRePortDetailsWithExtra()
