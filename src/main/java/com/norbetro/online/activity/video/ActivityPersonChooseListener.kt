/*
 * Passes person-chooser events to the video activity. Deleting a person opens a confirm dialog,
 * and the removal happens in its callback.
 */
package com.norbetro.online.activity.video

import com.norbetro.online.R
import com.norbetro.online.dialog.MyDialog
import com.norbetro.online.widget.videopatrol.PersonChooseWidget

class ActivityPersonChooseListener(val activity: VideoPlayActivityV4) : PersonChooseWidget.PersonChooseListener {


    override fun addPerson() {

    }

    /**
     * Only the position is passed on. It is read later, when the dialog is answered.
     */
    override fun onPersonDelet(position: Int, uuid: String) {
        MyDialog.comfirm(activity, activity.getString(R.string.notify), activity.getString(R.string.str_default_rectifier_tip),
            PersonDeleteSureCallback(this, position)
        )
    }

}
