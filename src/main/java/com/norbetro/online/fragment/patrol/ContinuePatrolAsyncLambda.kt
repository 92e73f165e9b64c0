/*
 * Serves as the background body of an Anko async call on PatrolReportDetailFragmentV2. It picks a
 * video query by report type and writes the count into the shared IntRef. It then posts
 * ContinuePatrolUiLambda, which reads that same IntRef, so the write always lands before the UI
 * step is queued.
 */
package com.norbetro.online.fragment.patrol

import com.norbetro.online.data.CloudVideoCache
import org.jetbrains.anko.AnkoAsyncContext
import org.jetbrains.anko.uiThread
import kotlin.jvm.internal.Lambda
import kotlin.jvm.internal.Ref

// Counts the available videos off the UI thread, then continues on the UI thread.
internal class ContinuePatrolAsyncLambda(
    val fragment: PatrolReportDetailFragmentV2,
    val videoListSize: Ref.IntRef
) : Lambda<Unit>(1), Function1<AnkoAsyncContext<PatrolReportDetailFragmentV2>, Unit> {
    override fun invoke(receiver: AnkoAsyncContext<PatrolReportDetailFragmentV2>) {
        // Only PATROL and CUSTOMER_TRACKING set the count; any other or null type leaves the
        // IntRef at the value the caller gave it.
        when (fragment.mShopReportModel?.type) {
            "PATROL" -> videoListSize.element = CloudVideoCache.getInstance().getUploadVideoLists(
                null,
                null,
                fragment.mShopReportModel?.storeId,
                fragment.mShopReportModel?.videoStartTime,
                fragment.mShopReportModel?.videoEndTime,
                "FINISH", 1000, 0,
                fragment.mShopReportModel?.batchId
            )
            "CUSTOMER_TRACKING" -> videoListSize.element =
                CloudVideoCache.getInstance().getTrackCustomerVideoList(
                    fragment.mShopReportModel?.trackTaskId ?: ""
                )
        }
        receiver.uiThread(ContinuePatrolUiLambda(this))
    }
}
