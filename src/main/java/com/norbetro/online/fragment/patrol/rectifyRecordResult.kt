package com.norbetro.online.fragment.patrol

/**
 * Returns whatever rectifyRecords holds when called; only coroutines can call it.
 */
suspend fun PatrolReportDetailFragmentV2.rectifyRecordResult() = rectifyRecords
