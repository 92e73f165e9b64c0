/*
 * Passes the activity's stored mTaskDetail to showTaskStatus on the UI thread.
 */
package com.norbetro.online.activity.newactivity

class SetDataUiAction(val task:SetDataTask):(NewTaskDetailsActivity)->Unit{
    override fun invoke(activity: NewTaskDetailsActivity) {
        task.activity.showTaskStatus(task.activity.mTaskDetail)
    }
}
