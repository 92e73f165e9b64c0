/*
 * Configures the comment-count HTTP call: it loads the count for the fragment's report id, using
 * an empty id when that is null, and hands a capped label to commentCountListener.
 */
package com.norbetro.online.fragment.patrol

import com.norbetro.online.retrofit.HttpManager
import com.norbetro.online.retrofit.RetrofitManager
import kotlin.jvm.internal.Lambda

internal class GetCommentCountLambda(
    private val fragment: PatrolReportDetailFragmentV2
) : Lambda<Unit>(1), Function1<HttpManager<HashMap<String, Int>>, Unit> {
    override fun invoke(receiver: HttpManager<HashMap<String, Int>>) {
        receiver.loader { RetrofitManager.retrofitServiceKt.getCommentCount(fragment.rePortId ?: "") }
        receiver.onSuccess {
            // For example, 150 becomes "99+" and 42 stays "42"; a missing count key skips the
            // listener.
            it["count"]?.let { count ->
                val small = when {
                    count > 99 -> "99+"
                    else -> count.toString()
                }
                fragment.commentCountListener?.invoke(small)
            }
        }
    }
}
