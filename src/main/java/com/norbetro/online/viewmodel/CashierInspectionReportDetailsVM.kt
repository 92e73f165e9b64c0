/*
 * Fetches one inspection report's details and its POS extension record, each in a viewModelScope
 * coroutine. Each public method shows the loading dialog, runs a blocking Retrofit call on the IO
 * dispatcher through its private helper, hides the dialog, then publishes the data or shows a
 * toast. The helpers return null on any exception, so a network failure and an unsuccessful reply
 * take the same branch.
 */
package com.norbetro.online.viewmodel

import android.content.Context

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope

import com.norbetro.online.R
import com.norbetro.online.retrofit.RetrofitManager
import com.norbetro.online.retrofit.model.CashInsRepDetails
import com.norbetro.online.retrofit.model.CashierExtraDetailsModel
import com.norbetro.online.retrofit.model.CommonResp
import com.norbetro.online.viewmodel.base.BaseViewModel
import com.norbetro.online.viewmodel.base.BaseViewModelData

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class CashierInspectionReportDetailsVM : BaseViewModel(){

    /**
     * Set only when the details request succeeds, so a failed request leaves the last value in
     * place.
     */
    val detailsData = MutableLiveData<CashInsRepDetails>()

    /** 巡店报告扩展信息 */
    var cashierData = MutableLiveData<CashierExtraDetailsModel>()

    fun getDetailsData(context: Context, uuid: String){
        viewModelScope.launch {
            showDialog()
            val resp = withContext(Dispatchers.IO){
                getDetailsDataInternal(uuid)
            }
            showDialog(false)
            if (resp != null && resp.isSucceed()){
                detailsData.value = resp.data
                baseData.value = BaseViewModelData(msg = "success")
            }else{
                // A null response means the call threw, and it is reported with code 404 and an
                // empty message.
                baseData.value = BaseViewModelData(code = resp?.respCode ?: 404, msg = resp?.errorDescription ?: "")
                // Falls back to the generic request-error string when the server gave no
                // description.
                showToast(resp?.errorDescription ?: context.getString(R.string.str_request_error))
            }
        }
    }


    fun queryPosReport(context: Context, uuid: String) {
        viewModelScope.launch {
            showDialog()
            val resp = withContext(Dispatchers.IO) {
                queryPosReportInternal(uuid)
            }
            showDialog(false)
            if (resp != null && resp.isSucceed()) {
                // Unlike getDetailsData, this leaves baseData untouched, so observers of baseData
                // see no result for this request.
                cashierData.value = resp.data
            } else {
                showToast(resp?.errorDescription ?: context.getString(R.string.str_request_error))
            }
        }
    }

    /**
     * execute() blocks, so this must run off the main thread, as getDetailsData does with
     * Dispatchers.IO.
     */
    private fun getDetailsDataInternal(uuid: String) : CommonResp<CashInsRepDetails>?{
        val remote = RetrofitManager.retrofitService.getCashInsRepDetails(uuid)
        return try {
            val exec = remote.execute()
            RetrofitManager.transFormer(exec)
        }catch (e: Exception){
            e.printStackTrace()
            return null
        }
    }

    private fun queryPosReportInternal(reportId: String): CommonResp<CashierExtraDetailsModel>? {
        val remote = RetrofitManager.retrofitService.queryPosReport(reportId)
        return try {
            val exec = remote.execute()
            RetrofitManager.transFormer(exec)
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }
}
