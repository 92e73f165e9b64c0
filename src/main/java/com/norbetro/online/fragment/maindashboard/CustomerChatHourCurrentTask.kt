/*
 * Builds the customer chat count task for the fragment's current date.
 */
package com.norbetro.online.fragment.maindashboard

fun AccFlowLiveDashboardFragment.customerChatHourCurrentTask()=createCustomerNumChatAsyncTask(currentDate)
