/*
 * Builds the upload model for the current upType off the UI thread and passes it through
 * deepClone. On the UI thread it then posts a sticky preview event and opens ReportPreviewActivity
 * for a result. Because the event is posted sticky, EventBus keeps it for a subscriber that
 * registers after the post. Auto-save is switched off once the preview has been launched.
 */
package com.norbetro.online.activity.newactivity

import android.content.Intent

import com.norbetro.online.activity.ReportPreviewActivity
import com.norbetro.online.util.deepClone

import java.util.ArrayList

import kotlin.jvm.internal.Ref

import org.greenrobot.eventbus.EventBus
import org.jetbrains.anko.AnkoAsyncContext
import org.jetbrains.anko.uiThread

/**
 * @Description: 去预览任务
 */
internal class GoToPreviewTask constructor(
    private val activity: NewSpotShopActivity,
    private val upType: Ref.ObjectRef<String>,
    private val templateScoreList: ArrayList<Pair<String, Float>>
) : (AnkoAsyncContext<NewSpotShopActivity>) -> Unit {
    override fun invoke(me: AnkoAsyncContext<NewSpotShopActivity>) {
        val upload = deepClone(activity.buildUploadModel(upType.element))
        me.uiThread {
            // The event's duration is the stored total plus this upload's duration. For example, a
            // total of 120 and an upload of 30 give 150.
            EventBus.getDefault().postSticky(
                ReportPreviewActivity.PreViewEvent(
                    activity.loadType,
                    activity.patrolDetailsVm.myNameMap,
                    activity.patrolDetailsVm.picUploadMap,
                    upload,
                    templateScoreList,
                    activity.processInstance?.id,
                    activity.processInstance?.currentTaskId,
                    activity.patrolDetailsVm.totalDuration + upload.duration
                )
            )
            val intent = Intent(activity, ReportPreviewActivity::class.java)
            // REQUEST_PREVIEW identifies this preview's result in onActivityResult.
            activity.startActivityForResult(intent, NewSpotShopActivity.REQUEST_PREVIEW)
            // This block never turns auto-save back on.
            activity.enableAutoSave = false
        }
    }
}
