package com.norbetro.online.fragment.patrol

/**
 * Loads the rectify records (getRectifyRecords); only coroutines can call it.
 */
suspend fun PatrolReportDetailFragmentV2.rectifyRecordResult() = getRectifyRecords()
