/*
 * Runs after the delete dialog closes. On confirmation, it removes the chosen rectifier, clears
 * that person from every score item and refreshes both views.
 */
package com.norbetro.online.fragment.patrol

import com.norbetro.online.R
import com.norbetro.online.dialog.MyDialog
import com.norbetro.online.widget.patrol.PatrolScoreListV2

class PersonDeleteSureCallback(private val listener: PersonChooseListenerImpl,private val position: Int) : MyDialog.SureCallback {
    override fun onClick(tag: Int) {
        // Any tag other than LEFT counts as confirmation.
        if(tag != MyDialog.SureCallback.LEFT){
            // Throws if position is out of range for assignRectifiers.
            val s = listener.fragment.patrolDetailsVm.assignRectifiers.removeAt(position)
            for (it in listener.fragment.patrolScoreModel?.patrolScoreList!!) {
                // The comparison uses equals, so every item holding an equal value is cleared, not
                // just the same instance.
                if(it.assignRectifyPerson==s){
                    it.assignRectifyPerson = null
                }
            }
            listener.fragment.view!!.findViewById<PatrolScoreListV2>(R.id.ps_list_view).refreshContent()
            listener.fragment.refreshAssignRectifierView()
        }
    }

}
