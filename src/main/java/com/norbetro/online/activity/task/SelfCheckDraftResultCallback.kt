/*
 * Handles the result of the draft-based self-check. Only result code 202 clears statusChanged,
 * marks the task updated and finishes the task details activity. Other codes do nothing.
 */
package com.norbetro.online.activity.task

import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback

    class SelfCheckDraftResultCallback(private val router: TaskDetailsActivity.SelfCheckRouter) : ActivityResultCallback<ActivityResult> {
        override fun onActivityResult(result: ActivityResult) {
            if (result.resultCode == 202) {
                router.activity.statusChanged = false
                router.activity.taskUpdated = true
                router.activity.finish()
            }
        }
    }
