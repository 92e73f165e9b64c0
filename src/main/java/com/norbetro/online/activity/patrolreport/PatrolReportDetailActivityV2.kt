/*
 * Hosts the report detail fragment and adjusts the comment and schedule buttons from the report
 * status and user authority. When the fragment reports a process instance, the top bar shows a
 * per-second countdown to the step deadline. When the countdown reaches zero, it asks the fragment
 * to refresh the report after 2 s. The fragment reports back through ReportStatusListener. The
 * timer and the limitTimeShow flag are reset on each instance load and in onDestroy.
 */
package com.norbetro.online.activity.patrolreport

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.norbetro.online.R
import com.norbetro.online.base.BaseFragmentActivity
import com.norbetro.online.constant.ReportStatus
import com.norbetro.online.fragment.patrol.PatrolReportDetailFragmentV2
import com.norbetro.online.model.patrolprocess.PatrolProcessInstanceBean
import com.norbetro.online.retrofit.model.patrolreportupload.PatrolReportUploadModel
import com.norbetro.online.util.DateUtil
import com.norbetro.online.util.authority.AuthorityHelper
import com.norbetro.online.util.authority.AuthorityTypes
import com.norbetro.online.widget.TopActionBar
import java.util.Timer
import java.util.TimerTask

/**
 * 日常记录详情
 */
class PatrolReportDetailActivityV2 : BaseFragmentActivity(), PatrolReportDetailFragmentV2.ReportStatusListener {
    /**
     * Set in setUpViewAndData, which must run before any handler or callback below touches it.
     */
    private lateinit var fm: PatrolReportDetailFragmentV2
    /**
     * Tick code writes the countdown title only while this is true. It is set true only when a
     * countdown starts, and cleared on reload and destroy.
     */
    private var limitTimeShow=false
    var timer: Timer?=null
    override fun setUpViewAndData(savedInstanceState: Bundle?) {
        setContentView(R.layout.patrol_report_detail_v2)

        fm = PatrolReportDetailFragmentV2()
        // The listener is set before the fragment is added, so its load callbacks reach this
        // activity.
        fm.reportStatusListener = this

        val transaction = supportFragmentManager.beginTransaction()
        transaction.add(com.kunteng.eye.R.id.frag_lay, fm)
        transaction.commit()


        findViewById<ConstraintLayout>(R.id.btn_comment).setOnClickListener {
            fm.showComment()
        }
        // The count arrives already as text and goes straight into the badge.
        fm.setCommentCountListener { count ->
            findViewById<TextView>(R.id.tv_comment_num).text = count
        }
        findViewById<ImageView>(R.id.iv_report_schedule).setOnClickListener {
            fm.showReportSchedule()
        }
    }



    override fun onDestroy() {
        super.onDestroy()
        limitTimeShow=false
        timer?.cancel()
        timer=null
    }

    override fun onReportLoaded(report: PatrolReportUploadModel?) {

        // With a null report, no visibility changes.
        if (report != null) {
            // Uncommitted and self-checking reports hide both comment and schedule. Other statuses
            // show comments. They show the schedule only when a process instance id exists and the
            // user has patrol-manager authority; otherwise the schedule's visibility is left as it
            // was.
            if (report.status == ReportStatus.UNCOMMITTED.name || report.status == ReportStatus.SELF_CHECKING.name){
                findViewById<ConstraintLayout>(R.id.btn_comment).visibility = View.GONE
                findViewById<ImageView>(R.id.iv_report_schedule).visibility = View.GONE
            }
            else{
                findViewById<ConstraintLayout>(R.id.btn_comment).visibility = View.VISIBLE
                if (report.processInstanceId!=null && AuthorityHelper.checkAuthority(AuthorityTypes.process_patrol_manager))
                    findViewById<ImageView>(R.id.iv_report_schedule).visibility = View.VISIBLE
            }
        }
    }

    override fun onProcessInstanceLoaded(instance: PatrolProcessInstanceBean?, report: PatrolReportUploadModel?) {
        // Any earlier countdown is stopped and dropped before the new instance is handled.
        timer?.cancel()
        timer?.purge()
        timer = null
        limitTimeShow = false
        // The plain title is restored first, so every early return leaves no stale countdown text.
        findViewById<TopActionBar>(R.id.top_action_bar).setTitle(getString(R.string.report_details_title))
        // Lapsed is judged from the report's status here, not the instance's.
        if (instance == null || report?.status == ReportStatus.LAPSED.name || instance.executeDuration == null || instance.executeDuration == 0L || instance.stepStartTime==null) return

        //提交截止还剩时间
        val diff = System.currentTimeMillis() - instance.stepStartTime!!
        // Remaining = duration − elapsed. For example, a 7,200,000 ms duration started 7,000,000
        // ms ago leaves 200,000 ms.
        val lastExecutedTime: Long = instance.executeDuration!! - diff
        if (lastExecutedTime > 0)  {
            limitTimeShow = true
            timer = Timer()
            // The first tick runs at once and then every 1000 ms, each posted to the UI thread
            // before views are touched.
            timer?.schedule(object : TimerTask() {
                override fun run() {
                    runOnUiThread {
                        val executeDuration = instance.executeDuration!!
                        var lastThisTime: Long = executeDuration - (System.currentTimeMillis() - instance.stepStartTime!!)
                        // Integer division makes any remainder below 1000 ms count as zero: 999 ms
                        // shows "0" seconds.
                        if(lastThisTime/1000<=0){
                            if (limitTimeShow)
                                findViewById<TopActionBar>(R.id.top_action_bar).setTitle(getString(R.string.str_remaining_time) + " 0"+ getString(R.string.str_second))
                            timer?.cancel()
                            timer = null
                            // 延迟刷新报告数据
                            window.decorView.postDelayed({ fm.refreshReport() }, 2000)
                        }else{
                            if (limitTimeShow)
                                findViewById<TopActionBar>(R.id.top_action_bar).setTitle(getString(R.string.str_remaining_time) + " " + DateUtil.getDateStr(lastThisTime))
                        }
                    }
                }

            }, 0, 1000)

        }else{
            // The deadline had passed at load, so zero is shown once. No timer starts and no
            // refresh is scheduled on this path.
            findViewById<TopActionBar>(R.id.top_action_bar).setTitle(getString(R.string.str_remaining_time) + " 0"+ getString(R.string.str_second))
        }
    }

}
