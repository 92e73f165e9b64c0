/*
 * Suspending extension that runs the fragment's getCommentsData and returns Unit.
 */
package com.norbetro.online.fragment.patrol

suspend fun PatrolReportDetailFragmentV2.verifyRecordV2Result() {
    getCommentsData()
}
