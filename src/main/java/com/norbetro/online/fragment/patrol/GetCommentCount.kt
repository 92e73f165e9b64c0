/*
 * Starts the comment-count request, with GetCommentCountLambda configuring it.
 */
package com.norbetro.online.fragment.patrol

import com.norbetro.online.retrofit.request
import kotlinx.coroutines.CoroutineScope

internal suspend fun CoroutineScope.getCommentCount(fragment: PatrolReportDetailFragmentV2) {
    request(GetCommentCountLambda(fragment))
}
