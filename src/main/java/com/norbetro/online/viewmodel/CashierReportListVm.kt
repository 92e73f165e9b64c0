/*
 * Loads paged cashier report lists and POS repair lists in the background and posts each page to
 * its LiveData. Both requests share one single-thread executor, so they run one at a time in the
 * order they were called. A failed call or an empty body still posts an empty PageListContainer,
 * so observers get a value for every request.
 */
package com.norbetro.online.viewmodel

import androidx.lifecycle.MutableLiveData

import com.norbetro.online.retrofit.RetrofitManager
import com.norbetro.online.retrofit.model.CashierExtraDetailsModel
import com.norbetro.online.retrofit.model.PageListContainer
import com.norbetro.online.retrofit.model.patrolreportupload.PatrolReportUploadModel
import com.norbetro.online.viewmodel.base.BaseViewModel

import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

import org.jetbrains.anko.doAsync

class CashierReportListVm : BaseViewModel() {

    val cashierReportData = MutableLiveData<PageListContainer<PatrolReportUploadModel>>()

    /** POS报修列表 */
    val posReportData = MutableLiveData<PageListContainer<CashierExtraDetailsModel>>()

    /**
     * With one thread, a slow list request delays the other until it finishes.
     */
    private val singleNetPool: ExecutorService = Executors.newSingleThreadExecutor()

    fun getCashierReports(page: Int, size: Int, requestParams: HashMap<String, Any>) {
        doAsync(exceptionHandler = null, executorService = singleNetPool) {
            var result = PageListContainer<PatrolReportUploadModel>()
            try {
                val exec = RetrofitManager.retrofitService.cashierListInfo(
                        page, size, RetrofitManager.switchModelToBody(requestParams))
                // A null body, such as from an error status, is replaced by an empty container
                // rather than posted as null.
                result = exec.execute().body() ?: PageListContainer()
            }catch (e: Exception){
                e.printStackTrace()
            }
            // postValue is used because this runs on the executor thread, not the main thread.
            cashierReportData.postValue(result)
        }
    }

    /** POS机报修列表 */
    fun getPosReportsList(page: Int, size: Int, requestParams: HashMap<String, Any>) {
        doAsync(exceptionHandler = null, executorService = singleNetPool) {
            var result = PageListContainer<CashierExtraDetailsModel>()
            try {
                val exec = RetrofitManager.retrofitService.getPosReportList(
                        page, size, RetrofitManager.switchModelToBody(requestParams))
                result = exec.execute().body() ?: PageListContainer()
            } catch (e: Exception) {
                e.printStackTrace()
            }
            posReportData.postValue(result)
        }
    }
}
