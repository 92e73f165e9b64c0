/*
 * UI-thread step run after HideBtnTask's delay that calls setGone with false on the go-to-top and
 * go-to-bottom image views.
 */
package com.norbetro.online.fragment.patrol

import android.widget.ImageView
import com.norbetro.online.R
import com.norbetro.online.util.setGone

internal class HideBtnUiCallback(private val fragment: TemplatePatrolScoreFragment) : (TemplatePatrolScoreFragment) -> Unit {
    override fun invoke(it: TemplatePatrolScoreFragment) {
        // Both lookups throw if the fragment's view is gone by the time the delay ends.
        fragment.view!!.findViewById<ImageView>(R.id.go_to_top).setGone(false)
        fragment.view!!.findViewById<ImageView>(R.id.go_to_bottom).setGone(false)
    }
}
