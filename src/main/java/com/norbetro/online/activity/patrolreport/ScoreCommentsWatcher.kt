/*
 * Mirrors the text of a score item's result field into item.comments after each edit, replacing
 * the stored value with the whole current text.
 */
package com.norbetro.online.activity.patrolreport

import android.text.Editable
import android.text.TextWatcher
import com.norbetro.online.model.patrol.PatrolScoreItemModel

class ScoreCommentsWatcher(
    private val adapter: PatrolScoreMarkActivity.RecAdapter,
    private val item: PatrolScoreItemModel,
    private val holder: PatrolScoreMarkActivity.ScoreMarkHolder
) : TextWatcher {

    /**
     * The before and during callbacks do nothing; only the finished text is used.
     */
    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
    }

    override fun afterTextChanged(s: Editable?) {
        //输入框的巡查结果数据更新
        item.comments = s.toString() ?: ""
    }


}
