package com.norbetro.online.activity.newactivity

import com.norbetro.online.lbs.BaiduLBSManager
import org.jetbrains.anko.AnkoAsyncContext
import org.jetbrains.anko.uiThread

class RefreshLocationTask(val activity:NewTaskDetailsActivity):(AnkoAsyncContext<NewTaskDetailsActivity>)->Unit{
    override fun invoke(context: AnkoAsyncContext<NewTaskDetailsActivity>) {
        // Let the location service run for a few seconds before stopping it
        BaiduLBSManager.getInstance().start()
        // Blocks only this background thread; the dialog stays up about three seconds.
        Thread.sleep(3000)
        BaiduLBSManager.getInstance().stop()
        context.uiThread(RefreshLocationUiAction(this))
    }
}
