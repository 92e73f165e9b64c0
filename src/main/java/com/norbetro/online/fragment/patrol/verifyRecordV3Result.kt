package com.norbetro.online.fragment.patrol

/**
 * Loads the verify records (getVerifyRecordData).
 */
suspend fun PatrolReportDetailFragmentV2.verifyRecordV3Result() = getVerifyRecordData()
