/*
 * For tasks of type "PATROL" only, counts finished uploaded videos for the task's store and video
 * time window. It writes the count into the shared videoListSize ref for CheckPatrolVideoUi.
 */
package com.norbetro.online.activity.newactivity

import com.norbetro.online.data.CloudVideoCache
import kotlin.jvm.internal.Ref
import org.jetbrains.anko.AnkoAsyncContext
import org.jetbrains.anko.uiThread

internal class CheckPatrolVideoAsync(val activity: NewTaskDetailsActivity, val videoListSize: Ref.IntRef) : Function1<AnkoAsyncContext<NewTaskDetailsActivity>, Unit> {
    override fun invoke(it: AnkoAsyncContext<NewTaskDetailsActivity>) {
        // Other task types leave the ref at the value the caller gave it.
        when (activity.mTaskDetail?.taskType) {
            "PATROL" -> {
                videoListSize.element = CloudVideoCache.getInstance().getUploadVideoLists(null, null, activity.mTaskDetail?.storeId, activity.mTaskDetail?.videoStartTime, activity.mTaskDetail?.videoEndTime, "FINISH", 1000, 0, null)
            }
        }
        it.uiThread(CheckPatrolVideoUi(this))
    }
}
