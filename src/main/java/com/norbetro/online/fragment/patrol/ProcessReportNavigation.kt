package com.norbetro.online.fragment.patrol

import android.util.Log
import androidx.fragment.app.Fragment
import org.greenrobot.eventbus.EventBus

/**
 * Posts an event sticky, so a screen opened after it still receives it.
 */
internal fun Fragment.emitEvent(event: Any) {
    EventBus.getDefault().postSticky(event)
}

/**
 * Goes on along a navigation action of the process report screens. The process report editors
 * these actions lead to are not part of this app: no screen opens, the action is logged.
 */
internal fun Fragment.navByActionId(actionId: Int) {
    Log.w("ProcessReport", "no screen for action ${resources.getResourceEntryName(actionId)}")
}
