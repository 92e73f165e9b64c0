/*
 * Anko doAsync body that waits five seconds, then posts HideBtnUiCallback to the UI thread.
 */
package com.norbetro.online.activity.video

import org.jetbrains.anko.AnkoAsyncContext
import org.jetbrains.anko.uiThread

internal class HideBtnAsync(val activity: VideoPlayActivityV4): (AnkoAsyncContext<VideoPlayActivityV4>)->Unit {
    override fun invoke(ctx: AnkoAsyncContext<VideoPlayActivityV4>) {
        // Blocks the worker thread, not the UI thread.
        Thread.sleep(5000)
        ctx.uiThread(HideBtnUiCallback(activity))
    }

}
