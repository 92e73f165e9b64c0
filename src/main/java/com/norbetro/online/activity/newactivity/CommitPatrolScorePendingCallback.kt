/*
 * A dialog confirm callback whose click handler ignores the tag and does nothing.
 */
package com.norbetro.online.activity.newactivity

import com.norbetro.online.dialog.MyDialog

internal class CommitPatrolScorePendingCallback : MyDialog.SureCallback {
    override fun onClick(tag: Int) {}
}
