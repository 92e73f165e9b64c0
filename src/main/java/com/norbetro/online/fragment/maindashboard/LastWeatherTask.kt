/*
 * Creates the weather request task for the previous comparison period.
 */
package com.norbetro.online.fragment.maindashboard

internal fun CusFlowAreaDashboardFragment.lastWeatherTask() = createWeatherTask(lastPeriodDate)
