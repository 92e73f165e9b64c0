/*
 * Handles the result from the task editing screen: only an OK result carrying a TaskId reloads the
 * task details.
 */
package com.norbetro.online.activity.task

import android.app.Activity.RESULT_OK
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback

class InitListenerResultCallback(private val activity: TaskDetailsActivity) : ActivityResultCallback<ActivityResult> {
    override fun onActivityResult(result: ActivityResult) {
        if (result.resultCode == RESULT_OK) {
            val taskId = result.data?.getStringExtra("TaskId")
            if (taskId != null) {
                activity.taskId = taskId
                activity.getTaskDetails()
                // Only this path marks the task as updated; a cancelled result or one without an
                // id leaves the flag unchanged.
                activity.taskUpdated = true
            }
        }
    }
}
