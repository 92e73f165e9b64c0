/*
 * Runnable wrapper that calls the activity's refreshRectifyPersonView when run.
 */
package com.norbetro.online.activity.video

class RefreshRectifyPersonRunnable(private val activity: VideoPlayActivityV4): Runnable {
    override fun run() {
        activity.refreshRectifyPersonView()
    }

}
