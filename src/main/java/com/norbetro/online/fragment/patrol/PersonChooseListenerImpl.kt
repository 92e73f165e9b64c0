/*
 * Handles the person widget's delete request by asking for confirmation before any removal. The
 * actual removal is left to PersonDeleteSureCallback.
 */
package com.norbetro.online.fragment.patrol

import com.norbetro.online.R
import com.norbetro.online.dialog.MyDialog
import com.norbetro.online.widget.videopatrol.PersonChooseWidget

class PersonChooseListenerImpl(val fragment: TemplatePatrolScoreFragment) : PersonChooseWidget.PersonChooseListener {
    override fun onPersonDelet(position: Int, uuid: String) {
        MyDialog.comfirm(fragment.activity,
            fragment.getString(R.string.notify),
            fragment.getString(R.string.str_default_rectifier_tip), PersonDeleteSureCallback(this,position))
    }

    override fun addPerson() {}
}
