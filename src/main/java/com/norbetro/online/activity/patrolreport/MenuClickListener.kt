/*
 * On click, asks the activity to pick a duty person for the item, anchoring the choice at the rule
 * holder's menu icon view rather than at the clicked view.
 */
package com.norbetro.online.activity.patrolreport

import android.view.View
import com.norbetro.online.model.PatrolScoreListItem

class MenuClickListener(
    private val menuHolder: PatrolScoreMarkActivity.ScoreMarkRuleHolder,
    private val adapter: PatrolScoreMarkActivity.RecAdapter,
    private val item: PatrolScoreListItem,
    private val holder: PatrolScoreMarkActivity.ScoreMarkRuleHolder
) : View.OnClickListener {
    override fun onClick(v: View?) {
        adapter.activity.selectAssignDutyPerson(menuHolder.menuIv, item)

    }
}
