/*
 * Runs on the UI thread with the video count from ContinuePatrolLambda. It closes the dialog and
 * stops with a toast when no video was found. Otherwise it opens VideoPlayActivityV3, carrying the
 * report's type, subtype, store id and the report itself.
 */
package com.norbetro.online.activity.newactivity

import android.content.Intent
import com.norbetro.online.R
import com.norbetro.online.activity.VideoPlayActivityV3
import com.norbetro.online.util.koToast
import java.io.Serializable
import kotlin.jvm.internal.Ref

class ContinuePatrolUiLambda(val activity: NewShopReportDetailsActivity, private val videoListSize: Ref.IntRef):Function1<NewShopReportDetailsActivity,Unit>{
    override fun invoke(p1: NewShopReportDetailsActivity) {
        // The dialog is dismissed first so it closes on both the toast path and the launch path.
        activity.cancleDialog()
        // Any count of zero or below takes this branch.
        if (videoListSize.element <= 0) {
            activity.koToast(activity.resources.getString(R.string.toast_no_vedieo))
            return
        }
        val intent = Intent(activity, VideoPlayActivityV3::class.java)
        // A type other than the two below adds no VIDEO_PATROL_TYPE extra. Likewise, an unknown
        // subtype below adds no load_type extra.
        when (activity.mShopReportModel?.type) {
            "PATROL" -> {
                intent.putExtra("VIDEO_PATROL_TYPE", 0)
            }
            "CUSTOMER_TRACKING" -> {
                intent.putExtra("VIDEO_PATROL_TYPE", 1)
            }
            else -> {
            }
        }
        // 自定义巡店进行判断
        when (activity.mShopReportModel?.patrolSubType) {
            "PATROL_TEMPLATE" -> {
                intent.putExtra("load_type", 53)
            }
            "PATROL_USER_DEFINED" -> {
                intent.putExtra("load_type", 57)
            }
            else -> {
            }
        }
        intent.putExtra("KEY_STORE_ID", activity.mShopReportModel?.storeId ?: "")
        // The report is sent whole as a Serializable extra, so a null report puts a null extra.
        intent.putExtra("KEY_PATROL_REPORT_DRAFT", activity.mShopReportModel as Serializable?)
        // The result comes back to the activity under request code 100.
        activity.startActivityForResult(intent, 100)
    }
}
