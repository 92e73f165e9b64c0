/*
 * Share callback for the patrol report detail page. Each of the four events (start, result, error,
 * cancel) only writes a fixed line to the error log. Nothing is shown to the user, and the share
 * outcome is not otherwise acted on.
 */
package com.norbetro.online.activity.newactivity

import android.util.Log
import com.umeng.socialize.UMShareListener
import com.umeng.socialize.bean.SHARE_MEDIA

/**
 * 巡店任务详情页分享
 */
class NewShopReportDetailsActivityShareListener internal constructor() : UMShareListener {
    override fun onStart(platform: SHARE_MEDIA) {
        Log.e("___________", "-------------onStart")
    }

    override fun onResult(platform: SHARE_MEDIA) {
        Log.e("___________", "-------------onResult")
    }

    override fun onError(platform: SHARE_MEDIA, t: Throwable) {
        Log.e("___________", "-------------onError")
    }

    override fun onCancel(platform: SHARE_MEDIA) {
        Log.e("___________", "-------------onCancel")
    }
}
