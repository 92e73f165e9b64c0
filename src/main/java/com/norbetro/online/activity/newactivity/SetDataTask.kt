/*
 * Does no background work itself; it only posts SetDataUiAction to the UI thread, where the task
 * detail is shown.
 */
package com.norbetro.online.activity.newactivity

import org.jetbrains.anko.AnkoAsyncContext
import org.jetbrains.anko.uiThread

class SetDataTask(val activity:NewTaskDetailsActivity):(AnkoAsyncContext<NewTaskDetailsActivity>)->Unit{
    override fun invoke(context: AnkoAsyncContext<NewTaskDetailsActivity>) {
        context.uiThread(SetDataUiAction(this))
    }
}
