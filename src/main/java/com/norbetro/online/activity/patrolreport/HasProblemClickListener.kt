/*
 * Marks a score item as having a problem on click. If the item is flagged NOT_APPLY, it stays
 * unchanged and only a tip toast is shown.
 */
package com.norbetro.online.activity.patrolreport

import android.view.View
import com.norbetro.online.R
import com.norbetro.online.event.ScoreChangeEvent
import com.norbetro.online.model.patrol.PatrolScoreItemModel
import com.norbetro.online.util.ToastUtils
import org.greenrobot.eventbus.EventBus

class HasProblemClickListener(
    private val adapter: PatrolScoreMarkActivity.RecAdapter,
    private val holder: PatrolScoreMarkActivity.ScoreMarkHolder,
    private val item: PatrolScoreItemModel
) :
    View.OnClickListener {
    override fun onClick(v: View?) {
        if (item.reportRectifyResult == "NOT_APPLY") { // 不适用的项，有问题判断禁用
            ToastUtils.show(adapter.activity, adapter.activity.getString(R.string.str_not_apply_click_tip))
        } else {
            item.reportRectifyResult = "HAS_PROBLEM"
            // A problem item earns no score, so realScore drops to 0 before both views redraw and
            // the ScoreChangeEvent is posted.
            item.realScore = 0f
            adapter.refreshDeductView(holder, item)
            adapter.refreshTitleView(holder, item)
            EventBus.getDefault().post(ScoreChangeEvent())
        }
    }
}
