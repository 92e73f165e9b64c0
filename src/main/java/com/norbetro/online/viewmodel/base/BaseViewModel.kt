/*
 * Base ViewModel that gives screens LiveData channels for loading-dialog, message, general and
 * key-value events. The helpers build a fresh BaseViewModelData and post it, so they can be called
 * from any thread. showDialog feeds loadingDialogData, and both showToast overloads feed msgData
 * with showMsg set.
 */
package com.norbetro.online.viewmodel.base

import androidx.annotation.StringRes
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

abstract class BaseViewModel : ViewModel() {
    val baseData = MutableLiveData<BaseViewModelData>()

    val msgData = MutableLiveData<BaseViewModelData>()

    val loadingDialogData = MutableLiveData<BaseViewModelData>()

    val transferData= MutableLiveData<HashMap<String, Any>>()


    fun showDialog(isShow: Boolean = true) {
        BaseViewModelData().apply {
            this.show = isShow
            loadingDialogData.postValue(this)
        }
    }

    /**
     * Sets only msgId, while msg keeps its empty default; the String overload does the opposite
     * and leaves msgId at 0.
     */
    fun showToast(@StringRes msgId: Int) {
        BaseViewModelData().apply {
            this.msgId = msgId
            showMsg = true
            msgData.postValue(this)
        }
    }

    fun showToast(msg: String) {
        BaseViewModelData().apply {
            this.msg = msg
            showMsg = true
            msgData.postValue(this)
        }
    }
}
