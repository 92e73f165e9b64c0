/*
 * Counts the cloud videos available for the current report on a background thread and passes that
 * count to ContinuePatrolUiLambda on the UI thread through a shared IntRef. The report's type
 * chooses the lookup. PATROL queries finished uploaded videos for the store, time window and
 * batch, and CUSTOMER_TRACKING queries by track task id.
 */
package com.norbetro.online.activity.newactivity

import com.norbetro.online.data.CloudVideoCache
import kotlin.jvm.internal.Ref
import org.jetbrains.anko.AnkoAsyncContext
import org.jetbrains.anko.uiThread

class ContinuePatrolLambda(private val activity: NewShopReportDetailsActivity, private val videoListSize: Ref.IntRef) : Function1<AnkoAsyncContext<NewShopReportDetailsActivity>, Unit> {
    override fun invoke(p1: AnkoAsyncContext<NewShopReportDetailsActivity>) {
        // Any other type, or a null report, leaves videoListSize untouched, so the UI step sees
        // whatever value it held before.
        when (activity.mShopReportModel?.type) {
            "PATROL" -> {
                videoListSize.element = CloudVideoCache.getInstance()
                        .getUploadVideoLists(
                                null,
                                null,
                                activity.mShopReportModel?.storeId,
                                activity.mShopReportModel?.videoStartTime,
                                activity.mShopReportModel?.videoEndTime,
                                "FINISH",
                                1000,
                                0,
                                activity.mShopReportModel?.batchId
                        )
            }
            "CUSTOMER_TRACKING" -> {
                videoListSize.element = CloudVideoCache.getInstance()
                        .getTrackCustomerVideoList(activity.mShopReportModel?.trackTaskId
                                ?: "")
            }
            else -> {
            }
        }
        p1.uiThread(ContinuePatrolUiLambda(activity, videoListSize))
    }
}
