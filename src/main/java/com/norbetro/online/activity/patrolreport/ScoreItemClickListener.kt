/*
 * On click, opens duty-person selection anchored at the clicked view, but only for items that are
 * not rules; the cast requires such items to be PatrolScoreListItem.
 */
package com.norbetro.online.activity.patrolreport

import android.view.View
import com.norbetro.online.model.PatrolScoreListItem
import com.norbetro.online.model.patrol.PatrolScoreItemModel

class ScoreItemClickListener(
    private val adapter: PatrolScoreMarkActivity.RecAdapter,
    private val item: PatrolScoreItemModel
) :
    View.OnClickListener {
    override fun onClick(v: View) {
        if (!item.isRule) {
            adapter.activity.selectAssignDutyPerson(v, item as PatrolScoreListItem)
        }
    }
}
