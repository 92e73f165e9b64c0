/*
 * Passes the fragment's current date unchanged to createSaleAsyncTask, not the chain or
 * year-on-year comparison date.
 */
package com.norbetro.online.fragment.maindashboard

internal fun saleDataTaskListCurrentDate(fragment: AccFlowLiveDashboardFragment) =
    fragment.createSaleAsyncTask(fragment.currentDate)
