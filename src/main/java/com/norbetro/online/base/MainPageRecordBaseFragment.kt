/*
 * Base for main-page fragments that times each period a tab is shown and reports it to
 * AnalysisManager. A period starts when the view is created or the fragment is shown again, and
 * ends when onHiddenChanged reports hidden. The record then holds the start and end, this page's
 * class name and the host activity's page name. Only hide and show changes are timed, so a period
 * that ends any other way is not recorded here.
 */
package com.norbetro.online.base

import android.app.Activity
import android.os.Bundle
import android.view.View
import com.norbetro.online.activity.MainActivity
import com.norbetro.online.util.routemanager.AnalysisManager
import com.norbetro.online.util.routemanager.AnalysisRecorder
import com.norbetro.online.util.routemanager.IRecorder

/**
 * 用于主页面的fragment使用,切出去和切回来的统计
 */
open class MainPageRecordBaseFragment : BaseFragment() {
    var recordStartDateLong: Long = 0
    var recordEndDateLong: Long = 0


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        recordStartDateLong = System.currentTimeMillis()
        super.onViewCreated(view, savedInstanceState)
    }

    override fun onResume() {
        super.onResume()

    }

    override fun onPause() {
        super.onPause()
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (hidden) {
            // For example, a start of 1000 and an end of 4000 give a record that covers 3000 ms on
            // this tab.
            recordEndDateLong = System.currentTimeMillis()
            val currentPageClassName = getCurrentPageClassName()
            AnalysisManager.addRecord(AnalysisRecorder()
                .setStartTime(recordStartDateLong)
                .setEndTime(recordEndDateLong)
                .setRouterClassName(currentPageClassName)
                .setFromPageClassName(getActivityPageName(activity)))
        } else {
            // Restarting the clock on show means each record covers only one visible stretch.
            recordStartDateLong = System.currentTimeMillis()
        }

    }

    private fun needsRecord(): Boolean {
        return if (activity is MainActivity) {
            (activity as MainActivity).fm?.currentFragment == this
        } else {
            false
        }
    }

    private fun getActivityPageName(activity: Activity?): String {
        // Uses getPageName when the activity implements IRecorder. Otherwise it uses the class's
        // simple name, or an empty string when there is no activity.
        return when (activity) {
            is IRecorder -> {
                activity.getPageName()
            }
            else -> {
                activity?.javaClass?.simpleName ?: ""
            }
        }
    }

}
