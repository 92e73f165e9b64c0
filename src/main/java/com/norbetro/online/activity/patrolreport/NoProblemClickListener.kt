/*
 * Marks a score item as having no problem on click. Items flagged NOT_APPLY are left unchanged and
 * only a tip toast appears.
 */
package com.norbetro.online.activity.patrolreport

import android.view.View
import com.norbetro.online.R
import com.norbetro.online.event.ScoreChangeEvent
import com.norbetro.online.model.patrol.PatrolScoreItemModel
import com.norbetro.online.util.ToastUtils
import org.greenrobot.eventbus.EventBus

class NoProblemClickListener(
    private val adapter: PatrolScoreMarkActivity.RecAdapter,
    private val holder: PatrolScoreMarkActivity.ScoreMarkHolder,
    private val item: PatrolScoreItemModel
) : View.OnClickListener {
    override fun onClick(v: View?) {
        if (item.reportRectifyResult == "NOT_APPLY") { // 不适用的项，无问题判断禁用
            ToastUtils.show(adapter.activity, adapter.activity.getString(R.string.str_not_apply_click_tip))
        } else {
            item.reportRectifyResult = "NO_PROBLEM"
            // A clean item gets full marks, so a totalScore of 5 gives a realScore of 5; this is
            // set before the views refresh and the ScoreChangeEvent goes out.
            item.realScore = item.totalScore
            adapter.refreshDeductView(holder, item)
            adapter.refreshTitleView(holder, item)
            EventBus.getDefault().post(ScoreChangeEvent())
        }

    }
}
