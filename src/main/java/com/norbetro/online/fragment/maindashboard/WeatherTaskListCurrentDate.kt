/*
 * Passes the fragment's current date unchanged to createWeatherTask, whatever isChain holds, so no
 * comparison date is used.
 */
package com.norbetro.online.fragment.maindashboard

internal fun weatherTaskListCurrentDate(fragment: AccFlowLiveDashboardFragment) =
    fragment.createWeatherTask(fragment.currentDate)
