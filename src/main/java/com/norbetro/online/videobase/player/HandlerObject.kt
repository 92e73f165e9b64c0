package com.norbetro.online.videobase.player

import android.content.Context
import android.os.Handler
import android.os.HandlerThread

/**
 * A worker thread of its own for one video's SDK calls: tasks posted to mWorkHandler run there one
 * after another.
 */
class HandlerObject {
    private var workThread: HandlerThread? = null
    lateinit var mWorkHandler: Handler

    /** Starts the worker thread, named after the screen (context) it serves. */
    fun createThreadAndHandler(context: Context?) {
        val thread = HandlerThread("VideoWork-${context?.javaClass?.simpleName}").apply { start() }
        workThread = thread
        mWorkHandler = Handler(thread.looper)
    }

    /** Ends the worker once the tasks posted before this call have run. */
    fun postExitWorkThread() {
        val thread = workThread ?: return
        mWorkHandler.post { thread.quitSafely() }
        workThread = null
    }
}
