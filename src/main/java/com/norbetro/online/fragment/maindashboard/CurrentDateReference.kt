/*
 * Exposes the fragment's currentDate as a bound property reference.
 */
package com.norbetro.online.fragment.maindashboard

internal fun CusFlowAreaDashboardFragment.currentDateReference() = this::currentDate
