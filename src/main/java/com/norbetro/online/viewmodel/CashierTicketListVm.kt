/*
 * Fetches one page of POS records on Anko's default background executor and posts only the page's
 * content list to posDataList.
 */
package com.norbetro.online.viewmodel

import androidx.lifecycle.MutableLiveData

import com.norbetro.online.retrofit.RetrofitManager
import com.norbetro.online.retrofit.model.CashierPollModel
import com.norbetro.online.retrofit.model.CommonResp
import com.norbetro.online.retrofit.model.PageListContainer
import com.norbetro.online.viewmodel.base.BaseViewModel

import org.jetbrains.anko.doAsync

class CashierTicketListVm : BaseViewModel(){

    var posDataList = MutableLiveData<List<CashierPollModel>>()

    fun getPosList(paramMap: HashMap<String, Any>, page: Int, size: Int){
        doAsync {
            val remote = RetrofitManager.retrofitService.getPosListNew(paramMap, page, size)
            // Stays null when execute or transFormer throws.
            var origin: CommonResp<PageListContainer<CashierPollModel>>? = null
                try {
                    val exec = remote.execute()
                    origin = RetrofitManager.transFormer(exec)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                // Any exception, missing data or missing content posts an empty list, so observers
                // cannot tell a failure from an empty page.
                posDataList.postValue(origin?.data?.content ?: emptyList())
        }
    }
}
