/*
 * Runs as an Anko async task that sleeps five seconds off the UI thread, then passes the
 * fragment's go-to-top and go-to-bottom image views to setGone with false.
 */
package com.norbetro.online.fragment.patrol

import android.widget.ImageView
import com.norbetro.online.R
import com.norbetro.online.util.setGone
import org.jetbrains.anko.AnkoAsyncContext
import org.jetbrains.anko.uiThread

class GoToButtonsHider(var fragment: CustomPatrolScoreFragment) : (AnkoAsyncContext<CustomPatrolScoreFragment>) -> Unit {

    override fun invoke(ctx: AnkoAsyncContext<CustomPatrolScoreFragment>) {
        Thread.sleep(5000)
        ctx.uiThread {
            // The fragment's view must still exist after the sleep, since view!! throws if it is
            // null.
            setGone(fragment.view!!.findViewById<ImageView>(R.id.go_to_top), false)
            setGone(fragment.view!!.findViewById<ImageView>(R.id.go_to_bottom), false)
        }
    }
}
