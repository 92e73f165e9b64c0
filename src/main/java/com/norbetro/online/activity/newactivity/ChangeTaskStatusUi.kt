/*
 * Runs on the UI thread after the status change, and only a 200 response goes further. It marks
 * the activity's task as updated, then branches on the task sub type. A real-time patrol opens
 * VideoPlayActivityV4 with either the saved draft report or the task details. A live patrol is
 * handed to checkCustomizedConfigAndGo, and a video patrol to checkPatrolVideo. Any other code or
 * sub type leaves the screen unchanged.
 */
package com.norbetro.online.activity.newactivity

import android.content.Intent
import android.text.TextUtils
import com.norbetro.online.activity.video.VideoPlayActivityV4
import com.norbetro.online.constant.PatrolTaskSubType

internal class ChangeTaskStatusUi(val outer: ChangeTaskStatusAsync, val respCode: Int) : Function1<NewTaskDetailsActivity, Unit> {
    override fun invoke(it: NewTaskDetailsActivity) {
        if (respCode == 200) {
            outer.activity.taskUpdated = true
            // A null mTaskDetail makes the sub type null, which matches none of the three names,
            // so nothing happens.
            if (outer.activity.mTaskDetail?.taskSubType == PatrolTaskSubType.PATROL_REALTIME.name) {
                // 实时巡店
                val intent = Intent(outer.activity, VideoPlayActivityV4::class.java)
                // A draft is loaded only when the status equals "PROCESSING" case-sensitively and
                // mShopGatherReport has a non-empty id; a null status fails the check. A sub type
                // that is not listed adds neither load_type nor a payload, but the intent is still
                // started.
                when (outer.activity.mTaskDetail?.patrolSubType) {
                    "PATROL_TEMPLATE" -> {//普通巡检
                        // 任务进行中如果有草稿类容才算草稿
                        if (outer.activity.mTaskDetail?.status.equals("PROCESSING", false) && !TextUtils.isEmpty(outer.activity.mShopGatherReport.id)) {
                            // 加载草稿
                            intent.putExtra("load_type", 2)
                            intent.putExtra("KEY_PATROL_REPORT_DRAFT", outer.activity.mShopGatherReport)
                        } else {
                            // 加载任务资料
                            intent.putExtra("load_type", 1)
                            intent.putExtra("TASK_DETAIL", outer.activity.mTaskDetail)
                        }
                    }
                    "PATROL_USER_DEFINED" -> {//自定义巡检
                        // 任务进行中如果有草稿类容才算草稿
                        if (outer.activity.mTaskDetail?.status.equals("PROCESSING", false) && !TextUtils.isEmpty(outer.activity.mShopGatherReport.id)) {
                            // 加载草稿
                            intent.putExtra("load_type", 7)
                            intent.putExtra("KEY_PATROL_REPORT_DRAFT", outer.activity.mShopGatherReport)
                        } else {
                            // 加载任务资料
                            intent.putExtra("load_type", 6)
                            intent.putExtra("TASK_DETAIL", outer.activity.mTaskDetail)
                        }
                    }
                }
                // A null mTaskDetail or storeId is sent as an empty string.
                intent.putExtra("KEY_STORE_ID", outer.activity.mTaskDetail?.storeId
                        ?: "")

                // The result comes back to the activity under request code 100.
                outer.activity.startActivityForResult(intent, 100)
            } else if (outer.activity.mTaskDetail?.taskSubType == PatrolTaskSubType.PATROL_LIVE.name) {
                // 实时掃店
                // 在开启任务前先检测客制化配置，配置获取出现异常则提示信息。
                outer.activity.checkCustomizedConfigAndGo()
            } else if (outer.activity.mTaskDetail?.taskSubType == PatrolTaskSubType.PATROL_VIDEO.name) {
                // 上传视频
                outer.activity.checkPatrolVideo()
            }
        }
    }
}
