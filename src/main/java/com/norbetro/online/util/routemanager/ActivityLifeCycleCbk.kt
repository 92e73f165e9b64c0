/*
 * Times each IRecorder activity from its creation to its destruction and queues one analysis
 * record per page. On creation the activity gets its start time and, as its source page, the page
 * that was resumed most recently. On destruction an AnalysisRecorder is built and handed to
 * AnalysisManager, unless the activity's simple class name is in BanPage.
 */
package com.norbetro.online.util.routemanager

import android.app.Activity
import android.app.Application
import android.os.Bundle

/**
 * Desc :  页面生命周期监听
 */
class ActivityLifeCycleCbk : Application.ActivityLifecycleCallbacks {
    /**
     * Name of the last IRecorder page that resumed. A page created next takes it as its source: if
     * A resumes and then B is created, B's source is A.
     */
    private var fromPageClassName: String? = null

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        if (activity is IRecorder) {
            val recorder = activity as IRecorder
            recorder.recordStartTime = System.currentTimeMillis()
            // Before any IRecorder page has resumed, this stays null and the page keeps its own
            // field value.
            fromPageClassName?.let { recorder.fromPageClassName = it }
        }
    }

    override fun onActivityResumed(activity: Activity) {
        if (activity is IRecorder) {
            fromPageClassName = getActivityPageName(activity)
        }
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
    }

    override fun onActivityStarted(activity: Activity) {

    }

    override fun onActivityPaused(activity: Activity) {
    }

    override fun onActivityStopped(activity: Activity) {
    }

    override fun onActivityDestroyed(activity: Activity) {
        // The ban check uses the simple class name, not getPageName, so the ban list must hold
        // class names.
        if (!BanPage.ban(activity.javaClass.simpleName ?: "")) { //黑名单页面不打点
            if (activity is IRecorder) {
                var recorder  = AnalysisRecorder()
                val recorderDetail = activity as IRecorder
                recorder.setStartTime(recorderDetail.recordStartTime)
                        .setEndTime(System.currentTimeMillis())
                        .setRouterClassName(getActivityPageName(activity))
                        .setFromPageClassName(recorderDetail.fromPageClassName ?: "")

                AnalysisManager.addRecord(recorder)
            }
        }
    }

    private fun getActivityPageName(activity: Activity): String {
        // IRecorder pages name themselves. Any other activity falls back to its simple class name,
        // or empty text.
        return if (activity is IRecorder) {
            (activity as IRecorder).getPageName()
        } else {
            (activity.javaClass.simpleName ?: "")
        }
    }
}
