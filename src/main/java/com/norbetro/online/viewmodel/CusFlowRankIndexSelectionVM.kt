/*
 * Supplies index groups for a selection screen through the data LiveData. initData fetches the
 * groups for an enterprise and marks the indices chosen earlier. initEmpty publishes a fixed
 * two-group list without any request.
 */
package com.norbetro.online.viewmodel

import androidx.lifecycle.MutableLiveData
import com.norbetro.online.retrofit.RetrofitManager
import com.norbetro.online.retrofit.request
import com.norbetro.online.viewmodel.base.BaseViewModel

open class CusFlowRankIndexSelectionVM : BaseViewModel() {

    /**
     * Replaced whole by each call to initData or initEmpty.
     */
    val data: MutableLiveData<List<CusFlowIndexModel>> = MutableLiveData()

    open fun initData(enterpriseId: String, selectedTypes: List<String>) {
        request<List<CusFlowIndexModel>> {
            loader {
                // Loads the groups for enterpriseId from the Retrofit service.
                RetrofitManager.getRetrofitServiceKt().getIndexType(enterpriseId)
            }

            // onStart shows the loading dialog and onComplete hides it; onError toasts the server
            // message.
            onStart {
                showDialog()
            }

            onSuccess {
                data.value = it
                data.value?.forEach {
                    it.index.forEach {
                        // Checks each index whose id is in selectedTypes, e.g. ["A"] checks the
                        // index with id A in every group.
                        if (selectedTypes.isNotEmpty()) {
                            for (id in selectedTypes) {
                                if (id == it.id) {
                                    it.isChecked = true
                                    // Stops scanning selectedTypes once this index has matched.
                                    break
                                }
                            }
                        } else {
                            // Nothing preselected: check the indoor count index by default
                            if (it.id == "INDOOR_COUNT") {
                                it.isChecked = true
                            }
                        }
                    }
                }
            }

            onError { errorCode, errorMsg ->
                showToast(errorMsg)
            }

            onComplete {
                showDialog(false)
            }
        }
    }
    
    /**
     * selectedTypes only sets the first label's third argument, which is true when the list is
     * empty.
     */
    open fun initEmpty(selectedTypes: List<String>) {
        val labelsData = arrayListOf(
                CusFlowIndexLabelModel("进店客流", "jd", selectedTypes.isEmpty()),
                CusFlowIndexLabelModel("过店客流", "gd"),
                CusFlowIndexLabelModel("出店客流", "cd"),
                CusFlowIndexLabelModel("进店转化率", "jdzh"))

        val labelsSale = arrayListOf(
                CusFlowIndexLabelModel("销售额", "xse"),
                CusFlowIndexLabelModel("交易笔数", "jybs"),
                CusFlowIndexLabelModel("交易件数", "jyjs"),
                CusFlowIndexLabelModel("成交转化率", "cjzhl"),
                CusFlowIndexLabelModel("客单数", "kds"))

        data.value = arrayListOf(
                CusFlowIndexModel("客流指标", labelsData),
                CusFlowIndexModel("销售指标", labelsSale))
    }

}
