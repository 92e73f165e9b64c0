/*
 * Timer task that, on each tick, posts a CheckTimeLimitRunnable to the activity's UI thread,
 * because views may only be changed there.
 */
package com.norbetro.online.activity.report

import com.norbetro.online.model.patrolprocess.PatrolProcessInstanceBean
import java.util.TimerTask

class CheckTimeLimitTask(
        val activity: CruiseShopAuditActivity,
        val instance: PatrolProcessInstanceBean
) : TimerTask() {

    override fun run() {
        activity.runOnUiThread(CheckTimeLimitRunnable(this))
    }

}
