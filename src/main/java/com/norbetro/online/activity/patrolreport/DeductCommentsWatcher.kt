/*
 * Keeps a score item's deduction comments in step with its text field. After each edit, the whole
 * current text replaces item.comments, so only the latest full text is stored.
 */
package com.norbetro.online.activity.patrolreport

import android.text.Editable
import android.text.TextWatcher
import com.norbetro.online.model.patrol.PatrolScoreItemModel

class DeductCommentsWatcher(
    private val adapter: PatrolScoreMarkActivity.RecAdapter,
    private val holder: PatrolScoreMarkActivity.ScoreMarkHolder,
    private val item: PatrolScoreItemModel
) :
    TextWatcher {
    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
    }

    override fun afterTextChanged(s: Editable?) {
        item.comments = s.toString()
    }
}
