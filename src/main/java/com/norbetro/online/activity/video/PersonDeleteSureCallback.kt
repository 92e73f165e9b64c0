/*
 * Deletes an assigned rectifier once the user answers the dialog. It removes the entry by
 * position, clears that person from every score item that referenced it, then redraws the score
 * list and the rectifier view.
 */
package com.norbetro.online.activity.video

import com.norbetro.online.R
import com.norbetro.online.dialog.MyDialog
import com.norbetro.online.widget.patrol.PatrolScoreListV2

class PersonDeleteSureCallback(private val listener: ActivityPersonChooseListener, private val position: Int) :
    MyDialog.SureCallback {
    override fun onClick(tag: Int) {
        // Any tag other than LEFT carries out the deletion.
        if (tag != LEFT) {
            val r = listener.activity.assignRectifiers.removeAt(position)
            for (item in listener.activity.patrolScoreList) {
                if (item.assignRectifyPerson == r) {
                    item.assignRectifyPerson = null
                }
            }

            listener.activity.findViewById<PatrolScoreListV2>(R.id.ps_list_view).refreshContent()
            listener.activity.refreshAssignRectifierView()
        }
    }
}
