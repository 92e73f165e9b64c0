package com.norbetro.online.base

import android.util.Log
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import com.norbetro.online.event.AppState
import com.norbetro.online.event.AppStateChangeEvent
import org.greenrobot.eventbus.EventBus

/**
 * 程序的生命周期: registered on ProcessLifecycleOwner; notes when the whole app comes to the
 * foreground or goes to the background, and tells the screens (AppStateChangeEvent).
 */
class ProcessLifecycleObserver : DefaultLifecycleObserver {
    override fun onStart(owner: LifecycleOwner) {
        Log.i(TAG, "app in foreground")
        EventBus.getDefault().post(AppStateChangeEvent(AppState.STATE_FOREGROUND))
    }

    override fun onStop(owner: LifecycleOwner) {
        Log.i(TAG, "app in background")
        EventBus.getDefault().post(AppStateChangeEvent(AppState.STATE_BACKGROUND))
    }

    companion object {
        private const val TAG = "ProcessLifecycle"
    }
}
