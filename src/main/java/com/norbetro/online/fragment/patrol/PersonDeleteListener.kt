/*
 * Handles removal requests from the person chooser by first asking for confirmation. On confirm,
 * it removes the rectifier at the given position, clears it from every score item assigned to it,
 * and refreshes the score list and the rectifier view.
 */
package com.norbetro.online.fragment.patrol

import com.norbetro.online.R
import com.norbetro.online.dialog.MyDialog
import com.norbetro.online.widget.patrol.PatrolScoreListV2
import com.norbetro.online.widget.videopatrol.PersonChooseWidget

class PersonDeleteListener(var fragment: CustomPatrolScoreFragment) : PersonChooseWidget.PersonChooseListener {

    override fun addPerson() {
    }

    override fun onPersonDelet(position: Int, uuid: String) {
        MyDialog.comfirm(
            fragment.activity,
            fragment.getString(R.string.notify),
            fragment.getString(R.string.str_default_rectifier_tip),
            object : MyDialog.SureCallback {
                override fun onClick(flag: Int) {
                    // Any flag other than LEFT counts as confirmation. Removal goes by position
                    // rather than the unused uuid, so the position must be in range or removeAt
                    // throws.
                    if (flag != LEFT) {
                        val item = fragment.patrolDetailsVm.assignRectifiers.removeAt(position)
                        for (listItem in fragment.patrolScoreModel?.patrolScoreList!!) {
                            if (listItem.assignRectifyPerson == item) {
                                listItem.assignRectifyPerson = null
                            }
                        }
                        fragment.view!!.findViewById<PatrolScoreListV2>(R.id.ps_list_view).refreshContent()
                        fragment.refreshAssignRectifierView()
                    }
                }
            }
        )
    }
}
