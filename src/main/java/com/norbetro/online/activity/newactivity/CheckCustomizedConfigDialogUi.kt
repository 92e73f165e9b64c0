/*
 * Shows the wait dialog before the config request starts.
 */
package com.norbetro.online.activity.newactivity

internal class CheckCustomizedConfigDialogUi : Function1<NewTaskDetailsActivity, Unit> {
    override fun invoke(it: NewTaskDetailsActivity) {
        it.showWaitDialog()
    }
}
