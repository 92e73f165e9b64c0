/*
 * Loads, saves and submits review rectification records for a report through the request helper,
 * each call running a Retrofit loader and handling its outcome in callbacks. Loaded drafts are
 * published to verifyRecordDraftData for observers. Saving and submitting convert the record list
 * into a request body, show a progress dialog in onStart, hide it in onComplete and toast the
 * result.
 */
package com.norbetro.online.viewmodel.report

import androidx.lifecycle.MutableLiveData
import com.norbetro.online.R
import com.norbetro.online.retrofit.RetrofitManager
import com.norbetro.online.retrofit.model.patrolreportupload.RectifyRecordModel
import com.norbetro.online.retrofit.request
import com.norbetro.online.viewmodel.base.BaseViewModel

class CruiseShopAuditViewModel : BaseViewModel() {
    /**
     * Holds the last draft list fetched by getVerifyDraft; postValue is used so the result can be
     * set from a background thread.
     */
    val verifyRecordDraftData = MutableLiveData<List<RectifyRecordModel>>()

    // 获取复核整改草稿
    fun getVerifyDraft(reportId: String) {
        request<List<RectifyRecordModel>> {
            loader {
                RetrofitManager.retrofitServiceKt.getVerifyDraftV2(reportId)
            }
            onSuccess {
                verifyRecordDraftData.postValue(it)
            }
            // On failure only a toast is shown, so verifyRecordDraftData keeps its previous value.
            onError { _, errorMsg -> showToast(errorMsg) }
        }
    }

    /**
     * 保存复审草稿
     */
    fun saveVerifyDraft(
        reportId: String,
        records: List<RectifyRecordModel>,
        currentStepInstanceId: String
    ) {
        request<String> {
            loader {
                val body = RetrofitManager.switchModelToBody(records)
                RetrofitManager.retrofitServiceKt.saveVerifyDraftV2(reportId, body, currentStepInstanceId)
            }
            onStart {
                showDialog(true)
            }
            onSuccess {
                showToast(R.string.str_save_success)
            }
            onError { _, errorMsg ->
                showToast(errorMsg)
            }
            // Hides the dialog opened in onStart.
            onComplete {
                showDialog(false)
            }
        }
    }

    /**
     * 提交复审记录
     */
    fun submitVerifyRecord(reportId: String, records: List<RectifyRecordModel>) {
        request<String> {
            loader {
                val body = RetrofitManager.switchModelToBody(records)
                RetrofitManager.retrofitServiceKt.sumbitVerifyRecord(reportId, body)
            }
            onStart {
                showDialog(true)
            }
            onSuccess {
                showToast(R.string.str_save_success)
            }
            onError { _, errorMsg ->
                showToast(errorMsg)
            }
            onComplete {
                showDialog(false)
            }
        }
    }
}
