/*
 * Closes the activity's dialog once the background location refresh has finished.
 */
package com.norbetro.online.activity.newactivity

class RefreshLocationUiAction(val task:RefreshLocationTask):(NewTaskDetailsActivity)->Unit{
    override fun invoke(activity: NewTaskDetailsActivity) {
        task.activity.cancelDialog()
    }

}
