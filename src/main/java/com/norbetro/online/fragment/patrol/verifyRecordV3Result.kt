package com.norbetro.online.fragment.patrol

/**
 * Returns verifyRecordData unchanged, whatever it holds at the moment this runs.
 */
suspend fun PatrolReportDetailFragmentV2.verifyRecordV3Result() = verifyRecordData
