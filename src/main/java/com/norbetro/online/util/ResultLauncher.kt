package com.norbetro.online.util

import android.content.Intent
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback
import androidx.activity.result.ActivityResultCaller
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts

/**
 * A screen may register for activity results only before it is started. This launcher is
 * registered as the screen is made (a field initialiser), and each launch given through [with]
 * hands its result to that launch's callback; a screen waits for one result at a time.
 */
class ResultLauncher(caller: ActivityResultCaller) {
    private var callback: ActivityResultCallback<ActivityResult>? = null
    private val launcher = caller.registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        callback?.also { callback = null }?.onActivityResult(result)
    }

    /** The launcher whose next result goes to [callback]. */
    fun with(callback: ActivityResultCallback<ActivityResult>): ActivityResultLauncher<Intent> {
        this.callback = callback
        return launcher
    }
}
