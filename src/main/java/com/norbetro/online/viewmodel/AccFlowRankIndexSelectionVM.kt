/*
 * Fetches the accurate indexes on the IO dispatcher while a dialog is shown, then marks which
 * indexes start checked and publishes the groups to data. On failure it shows the response's error
 * description as a toast instead.
 */
package com.norbetro.online.viewmodel

import androidx.lifecycle.viewModelScope
import com.norbetro.online.retrofit.api.CusFlowApi
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class AccFlowRankIndexSelectionVM : CusFlowRankIndexSelectionVM() {
    override fun initData(enterpriseId: String, selectedTypes: List<String>) {
        viewModelScope.launch {
            showDialog()
            // Only the request runs on IO; the coroutine resumes on viewModelScope's main
            // dispatcher to hide the dialog and set data.
            val resp = withContext(Dispatchers.IO){
                CusFlowApi.getAccurateIndexes()
            }
            showDialog(false)
            if (resp?.isSucceed() == true){
                // mark previously selected indexes, or the default one when nothing is selected
                resp.data?.forEach { model ->
                    model.index.forEach meaning@ { index ->
                        if (selectedTypes.isNotEmpty()) {
                            selectedTypes.forEach {
                                if (it == index.id) {
                                    index.isChecked = true
                                    // This leaves only the current index's lambda, skipping the
                                    // remaining selectedTypes once a match is found.
                                    return@meaning
                                }
                            }
                        }else{
                            if (index.id == "CUSTOMER_PERSON_NUM"){
                                index.isChecked = true
                            }
                        }
                    }
                }
                // Null data still publishes an empty list.
                data.value = resp.data ?: emptyList()
            }else{
                // A null response shows no toast.
                resp?.errorDescription?.let { showToast(it) }
            }
        }
    }

    override fun initEmpty(selectedTypes: List<String>) {
        //do nothing
    }

}
