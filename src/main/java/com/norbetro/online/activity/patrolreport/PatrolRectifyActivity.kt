/*
 * Hosts the rectification fragment, sends the save and submit buttons to it, and, when the
 * fragment reports a loaded process instance, shows in the top bar a per-second countdown to the
 * step deadline (stepStartTime plus executeDuration). The fragment calls back through
 * ReportStatusListener. The single Timer is cancelled on each new instance, when it reaches zero
 * and in onDestroy.
 */
package com.norbetro.online.activity.patrolreport

import android.os.Bundle
import android.widget.Button
import com.norbetro.online.R
import com.norbetro.online.base.BaseFragmentActivity
import com.norbetro.online.fragment.patrol.PatrolRectifyFragment
import com.norbetro.online.model.patrolprocess.PatrolProcessInstanceBean
import com.norbetro.online.util.DateUtil
import com.norbetro.online.widget.TopActionBar
import java.util.Timer
import java.util.TimerTask

/**
 * 巡检整改
 */
class PatrolRectifyActivity: BaseFragmentActivity(), PatrolRectifyFragment.ReportStatusListener {
    /**
     * Created in setUpViewAndData; the button handlers use safe calls, so they do nothing while it
     * is null.
     */
    private var rectifyFrag: PatrolRectifyFragment? = null
    /**
     * Holds the running countdown. It is replaced on each onProcessInstanceLoaded and cleared at
     * zero or on destroy.
     */
    var timer: Timer?=null
    override fun setUpViewAndData(savedInstanceState: Bundle?) {
        setContentView(R.layout.patrol_rectify_activity)

        val fragmentManager = supportFragmentManager
        val transaction = fragmentManager.beginTransaction()
        rectifyFrag = PatrolRectifyFragment()
        // The listener is set before the fragment is added, so its callbacks reach this activity.
        rectifyFrag?.reportStatusListener = this
        transaction.add(com.kunteng.eye.R.id.frag_lay, rectifyFrag!!)
        transaction.commit()

        initListener()
    }

    private fun initListener() {
        findViewById<Button>(R.id.btn_retract_save).setOnClickListener {
            rectifyFrag?.saveToDraft()
        }
        findViewById<Button>(R.id.btn_rectify_submit).setOnClickListener {
            rectifyFrag?.doSubmit()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops the Timer's background thread so no tick touches views after destroy.
        timer?.cancel()
        timer = null
    }

    override fun onProcessInstanceLoaded(instance: PatrolProcessInstanceBean?) {
        // The old countdown stops first, so a reload never leaves two timers writing the title.
        timer?.cancel()
        timer = null
        // There is no countdown for a missing or lapsed instance or a missing or zero duration or
        // start time, and the title stays unchanged.
        if (instance == null || instance.status == "LAPSED" || instance.executeDuration == null || instance.executeDuration == 0L || instance.stepStartTime==null) return

        //提交截止还剩时间
        val diff = System.currentTimeMillis() - instance.stepStartTime!!
        // Remaining = duration − elapsed. For example, a 3,600,000 ms duration started 600,000 ms
        // ago leaves 3,000,000 ms.
        val lastExecutedTime: Long = instance.executeDuration!! - diff
        if (lastExecutedTime > 0)  {
            if (timer!=null){
                timer?.cancel()
            }
            if (timer!=null){
                timer?.purge()
            }
            timer = Timer()
            // The first tick runs at once and then every 1000 ms. Each tick posts to the UI
            // thread, because views may only be changed there.
            timer?.schedule(object : TimerTask() {
                override fun run() {
                    runOnUiThread {
                        val executeDuration = instance.executeDuration!!
                        // Remaining time is recomputed from the clock on each tick rather than
                        // decremented, so late ticks don't add drift.
                        var lastThisTime: Long = executeDuration - (System.currentTimeMillis() - instance.stepStartTime!!)
                        // Integer division treats anything under one second as zero: 999 ms shows
                        // "0" seconds and stops the timer.
                        if(lastThisTime/1000<=0){
                            findViewById<TopActionBar>(R.id.top_bar).setTitle(getString(R.string.str_remaining_time) + " 0"+ getString(R.string.str_second))
                            timer?.cancel()
                            timer = null
                        }else{
                            findViewById<TopActionBar>(R.id.top_bar).setTitle(getString(R.string.str_remaining_time) + " " + DateUtil.getDateStr(lastThisTime))
                        }
                    }
                }

            }, 0, 1000)

        }else{
            // The deadline had already passed at load, so zero is shown once and no timer starts.
            findViewById<TopActionBar>(R.id.top_bar).setTitle(getString(R.string.str_remaining_time) + " 0"+ getString(R.string.str_second))
        }
    }
}
