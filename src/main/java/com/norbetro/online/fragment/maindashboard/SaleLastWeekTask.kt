/*
 * Requests sale data, typed as a string-keyed map, for the date
 * PickerDateBaseModel.getLastWeekThisDay derives from currentDate, computed per call.
 */
package com.norbetro.online.fragment.maindashboard

import com.norbetro.online.model.pickerview.PickerDateBaseModel
import com.norbetro.online.retrofit.model.CommonResp

internal class SaleLastWeekTask(private val fragment: AccFlowLiveDashboardFragment) {

    fun run(): CommonResp<Map<String, Any>>? {
        return fragment.createSaleAsyncTask(PickerDateBaseModel.getLastWeekThisDay(fragment.currentDate))
    }

}
