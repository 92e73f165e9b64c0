/*
 * Fetches customer-constitute data for the fragment's selected period, time type, groups and
 * stores on a background thread, then passes the response's data to the fragment on the UI thread.
 * The UI step is a separate function object that stops if the activity is no longer alive.
 */
package com.norbetro.online.fragment.maindashboard

import com.norbetro.online.retrofit.RetrofitManager
import com.norbetro.online.retrofit.model.CommonResp
import com.norbetro.online.retrofit.model.cusflow.CustomerConstituteModel
import org.jetbrains.anko.AnkoAsyncContext
import org.jetbrains.anko.uiThread

class CustomerConstituteTask(val fragment: LiveAreaDashboardFragment) : (AnkoAsyncContext<LiveAreaDashboardFragment>) -> Unit {

    override fun invoke(context: AnkoAsyncContext<LiveAreaDashboardFragment>) {
        val multiVerService = RetrofitManager.getMultiVerService()
        // Stays this default if execute or transFormer throws, so the UI step still runs with the
        // default's data.
        var commonResp = CommonResp<CustomerConstituteModel>()
        val reqParamsMap = HashMap<String, Any?>()
        reqParamsMap["startTime"] = fragment.currentSelectedDate.startDateLong.toString()
        reqParamsMap["endTime"] = fragment.currentSelectedDate.endDateLong.toString()
        reqParamsMap["timeType"] = fragment.currentTimeType
        // Null selections stay as null map entries, and lists are sent as arrays.
        reqParamsMap["groupIds"] = fragment.selectedGroupIds?.toTypedArray()
        reqParamsMap["storeIds"] = fragment.selectedStoreIds?.toTypedArray()
        val customerConstitute = multiVerService.getCustomerConstitute(RetrofitManager.switchModelToBody(reqParamsMap))
        try {
            // execute() blocks, so this must run off the main thread.
            commonResp = RetrofitManager.transFormer(customerConstitute.execute())
        } catch (e: Exception) {
            e.printStackTrace()
        }

        context.uiThread(CustomerConstituteUiUpdate(this, commonResp))
    }
}

class CustomerConstituteUiUpdate(private val task: CustomerConstituteTask, private val commonResp: CommonResp<CustomerConstituteModel>) : (LiveAreaDashboardFragment) -> Unit {

    override fun invoke(fragment: LiveAreaDashboardFragment) {

        if (!task.fragment.isActivityAlive())
            return

        task.fragment.refreshCustomerConstituteView(commonResp.data)
    }

}
