package com.norbetro.online.base

import android.util.Log
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner

/**
 * 程序的生命周期: registered on ProcessLifecycleOwner; notes when the whole app comes to the
 * foreground or goes to the background.
 */
class ProcessLifecycleObserver : DefaultLifecycleObserver {
    override fun onStart(owner: LifecycleOwner) {
        Log.i(TAG, "app in foreground")
    }

    override fun onStop(owner: LifecycleOwner) {
        Log.i(TAG, "app in background")
    }

    companion object {
        private const val TAG = "ProcessLifecycle"
    }
}
