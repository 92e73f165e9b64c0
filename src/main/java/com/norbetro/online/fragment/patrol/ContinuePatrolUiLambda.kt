/*
 * Finishes the continue-patrol flow on the UI thread. It dismisses the dialog, then opens
 * VideoPlayActivityV3 if the background step counted at least one video, or shows a no-video toast
 * otherwise. The intent extras come from the report's type, patrolSubType, storeId and the report
 * model itself.
 */
package com.norbetro.online.fragment.patrol

import android.content.Intent
import com.norbetro.online.R
import com.norbetro.online.activity.VideoPlayActivityV3
import com.norbetro.online.util.koToast
import java.io.Serializable
import kotlin.jvm.internal.Lambda

internal class ContinuePatrolUiLambda(
    private val outer: ContinuePatrolAsyncLambda
) : Lambda<Unit>(1), Function1<PatrolReportDetailFragmentV2, Unit> {
    override fun invoke(it: PatrolReportDetailFragmentV2) {
        val fragment = outer.fragment
        fragment.cancleDialog()
        // A count of zero or less goes to the toast branch.
        if (outer.videoListSize.element > 0) {
            val intent = Intent(fragment.context, VideoPlayActivityV3::class.java)
            // Unmatched or null type and patrolSubType values add no VIDEO_PATROL_TYPE or
            // load_type extra.
            when (fragment.mShopReportModel?.type) {
                "PATROL" -> intent.putExtra("VIDEO_PATROL_TYPE", 0)
                "CUSTOMER_TRACKING" -> intent.putExtra("VIDEO_PATROL_TYPE", 1)
            }
            when (fragment.mShopReportModel?.patrolSubType) {
                "PATROL_TEMPLATE" -> intent.putExtra(
                    "load_type",
                    53
                )
                "PATROL_USER_DEFINED" -> intent.putExtra(
                    "load_type",
                    57
                )
            }
            // A null model or storeId gives an empty store id, and a null model is put as a null
            // draft.
            intent.putExtra("KEY_STORE_ID", fragment.mShopReportModel?.storeId ?: "")
            intent.putExtra(
                "KEY_PATROL_REPORT_DRAFT",
                fragment.mShopReportModel as Serializable?
            )
            fragment.startActivityForResult(intent, 100)
        } else {
            fragment.koToast(fragment.resources.getString(R.string.toast_no_vedieo))
        }
    }
}
