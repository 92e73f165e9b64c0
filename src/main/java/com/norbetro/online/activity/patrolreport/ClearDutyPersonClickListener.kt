/*
 * Clears the duty person of one score list item on click, updates the visibility of its
 * duty-person layout, and posts a ScoreChangeEvent for subscribers.
 */
package com.norbetro.online.activity.patrolreport

import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import com.norbetro.online.event.ScoreChangeEvent
import com.norbetro.online.model.PatrolScoreListItem
import com.norbetro.online.util.setGone
import org.greenrobot.eventbus.EventBus

class ClearDutyPersonClickListener(
    private val item: PatrolScoreListItem,
    private val dutyPersonLay: ViewGroup
) :
    View.OnClickListener {
    override fun onClick(v: View?) {
        item.dutyPerson = null
        // dutyPerson is null by this point, so TextUtils.isEmpty returns true and setGone always
        // receives false here.
        setGone(dutyPersonLay, !TextUtils.isEmpty(item.dutyPerson))
        EventBus.getDefault().post(ScoreChangeEvent())
    }
}
