/*
 * Maps the result of the screen it is registered for onto the task details activity: RESULT_OK
 * marks the task updated, and 202 also clears statusChanged and closes it.
 */
package com.norbetro.online.activity.task

import android.app.Activity
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback

class StartPatrolInternalResultCallback(
    private val router: TaskDetailsActivity.PatrolRouter,
) : ActivityResultCallback<ActivityResult> {
    override fun onActivityResult(result: ActivityResult) {
        when (result.resultCode) {
            Activity.RESULT_OK -> router.activity.taskUpdated = true
            // Any other result code, including a cancel, changes nothing.
            202 -> {
                router.activity.statusChanged = false
                router.activity.taskUpdated = true
                router.activity.finish()
            }
        }
    }
}
