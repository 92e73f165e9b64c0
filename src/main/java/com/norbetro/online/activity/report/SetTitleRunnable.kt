/*
 * Sets the given title on the activity's top action bar when run, so the change can be posted as a
 * Runnable.
 */
package com.norbetro.online.activity.report

import com.norbetro.online.R
import com.norbetro.online.widget.TopActionBar

class SetTitleRunnable(
        private val title: String,
        private val activity: CruiseShopAuditActivity
) : Runnable {

    override fun run() {
        activity.findViewById<TopActionBar>(R.id.store_top_bar).setTitle(title)
    }

}
