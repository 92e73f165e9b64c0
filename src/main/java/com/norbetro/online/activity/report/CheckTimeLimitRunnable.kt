/*
 * Updates the countdown text on the audit screen from the instance's time limit and step start
 * time, and cancels and clears the activity's timer once no time remains.
 */
package com.norbetro.online.activity.report

import android.widget.TextView
import com.norbetro.online.R
import com.norbetro.online.util.DateUtil

class CheckTimeLimitRunnable(private val task: CheckTimeLimitTask) : Runnable {

    override fun run() {
        val timeLimit = task.instance.executeDuration!!
        val remainTime = timeLimit - (System.currentTimeMillis() - task.instance.stepStartTime!!)
        // Integer division counts anything under one second as expired: 999 ms left gives 0, so
        // the screen shows 0 seconds and the timer stops.
        if (remainTime / 1000 <= 0) {
            task.activity.findViewById<TextView>(R.id.tv_countdown).text = task.activity.getString(R.string.str_remaining_time) + " 0" + task.activity.getString(R.string.str_second)
            if (null != task.activity.timer) task.activity.timer!!.cancel()
            task.activity.timer = null
        } else {
            val text = task.activity.getString(R.string.str_remaining_time) + " " + DateUtil.getDateStr(remainTime)
            task.activity.findViewById<TextView>(R.id.tv_countdown).text = text
        }
    }

}
