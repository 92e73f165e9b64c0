/*
 * Turns each edit of a score field into the item's realScore, refreshes the item's title view, and
 * posts a ScoreChangeEvent.
 */
package com.norbetro.online.activity.patrolreport

import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import com.norbetro.online.event.ScoreChangeEvent
import com.norbetro.online.model.patrol.PatrolScoreItemModel
import org.greenrobot.eventbus.EventBus

class ScoreInputWatcher(
    private val adapter: PatrolScoreMarkActivity.RecAdapter,
    private val item: PatrolScoreItemModel,
    private val holder: PatrolScoreMarkActivity.ScoreMarkHolder
) :
    TextWatcher {
    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
    }

    override fun afterTextChanged(s: Editable?) {
        // 修改扣分事件
        try {
            item.realScore= s.toString().toFloat()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // 输入为空时标记为未评分
        if (TextUtils.isEmpty(s.toString())) {
            item.realScore= -10086f
        }
        adapter.refreshTitleView(holder, item)
        EventBus.getDefault().post(ScoreChangeEvent())
    }
}
