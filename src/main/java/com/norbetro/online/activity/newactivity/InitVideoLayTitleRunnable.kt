/*
 * Runnable that, when run, sets the stored title on the activity's top action bar, looking the bar
 * up only then.
 */
package com.norbetro.online.activity.newactivity

import com.norbetro.online.R
import com.norbetro.online.widget.TopActionBar

internal class InitVideoLayTitleRunnable(private val title: String,
                                private val activity: ReportAuditWithVideoActivity) : Runnable{
    override fun run() {
        activity.findViewById<TopActionBar>(R.id.store_top_bar).setTitle(title)
    }
}
