/*
 * Runs on the UI thread after the local video count. It closes the dialog, then opens
 * VideoPlayActivityV3 when at least one video was found, or shows a no-video toast. The intent
 * carries VIDEO_PATROL_TYPE, taken from the task type, and the store id. It also carries a
 * load_type with either the draft report or the task details, chosen by the patrol sub type.
 */
package com.norbetro.online.activity.newactivity

import android.content.Intent
import android.text.TextUtils
import com.norbetro.online.R
import com.norbetro.online.activity.VideoPlayActivityV3
import com.norbetro.online.util.koToast

internal class CheckPatrolVideoUi(val outer: CheckPatrolVideoAsync) : Function1<NewTaskDetailsActivity, Unit> {
    override fun invoke(it: NewTaskDetailsActivity) {
        // 这里只做了本地检测视频数量
        outer.activity.cancelDialog()
        // Reads the count written by CheckPatrolVideoAsync; for a task that is not "PATROL", this
        // is the ref's starting value.
        if (outer.videoListSize.element > 0) {
            val intent = Intent(outer.activity, VideoPlayActivityV3::class.java)
            // Task types other than the two listed add no VIDEO_PATROL_TYPE extra.
            when (outer.activity.mTaskDetail?.taskType) {
                "PATROL" -> {
                    intent.putExtra("VIDEO_PATROL_TYPE", 0)
                }
                "CUSTOMER_TRACKING" -> {
                    intent.putExtra("VIDEO_PATROL_TYPE", 1)
                }

            }
            // The draft rule matches the real-time branch: a draft is used only when the status is
            // exactly "PROCESSING" and the report id is non-empty. A sub type that is not listed
            // adds neither load_type nor a payload.
            when (outer.activity.mTaskDetail?.patrolSubType) {
                "PATROL_TEMPLATE" -> {//普通巡检
                    // 任务进行中如果有草稿类容才算草稿
                    if (outer.activity.mTaskDetail?.status.equals("PROCESSING", false) && !TextUtils.isEmpty(outer.activity.mShopGatherReport.id)) {
                        // 加载草稿
                        intent.putExtra("load_type", 53)
                        intent.putExtra("KEY_PATROL_REPORT_DRAFT", outer.activity.mShopGatherReport)
                    } else {
                        // 加载任务资料
                        intent.putExtra("load_type", 52)
                        intent.putExtra("TASK_DETAIL", outer.activity.mTaskDetail)
                    }
                }
                "PATROL_USER_DEFINED" -> {//自定义巡检
                    // 任务进行中如果有草稿类容才算草稿
                    if (outer.activity.mTaskDetail?.status.equals("PROCESSING", false) && !TextUtils.isEmpty(outer.activity.mShopGatherReport.id)) {
                        // 加载草稿
                        intent.putExtra("load_type", 57)
                        intent.putExtra("KEY_PATROL_REPORT_DRAFT", outer.activity.mShopGatherReport)
                    } else {
                        // 加载任务资料开始新巡店任务
                        intent.putExtra("load_type", 56)
                        intent.putExtra("TASK_DETAIL", outer.activity.mTaskDetail)
                    }
                }
            }
            // A null store id is sent as an empty string.
            intent.putExtra("KEY_STORE_ID", outer.activity.mTaskDetail?.storeId
                    ?: "")
            outer.activity.startActivityForResult(intent, 100)

        } else {
            outer.activity.koToast(outer.activity.resources.getString(R.string.toast_no_vedieo))
        }
    }
}
