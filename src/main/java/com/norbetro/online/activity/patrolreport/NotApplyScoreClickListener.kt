/*
 * Click handler for a score item that only shows the not-applicable tip toast. Whatever the item's
 * result, it changes no item state and posts no event.
 */
package com.norbetro.online.activity.patrolreport

import android.view.View
import com.norbetro.online.R
import com.norbetro.online.model.patrol.PatrolScoreItemModel
import com.norbetro.online.util.ToastUtils

class NotApplyScoreClickListener(
    private val adapter: PatrolScoreMarkActivity.RecAdapter,
    private val item: PatrolScoreItemModel,
    private val holder: PatrolScoreMarkActivity.ScoreMarkHolder
) : View.OnClickListener {
    override fun onClick(v: View?) {
        ToastUtils.show(
            adapter.activity,
            adapter.activity.getString(R.string.str_not_apply_click_tip)
        )
    }
}
