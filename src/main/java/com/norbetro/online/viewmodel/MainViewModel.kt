/*
 * Requests business counts for module routes and exposes them as a map from route to count.
 * getModuleBusinessCount runs the blocking getModuleBusinessCountApi on Dispatchers.IO, then back
 * in viewModelScope turns the module list into a map. It posts that map only when the response
 * reports success.
 */
package com.norbetro.online.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope

import com.norbetro.online.retrofit.RetrofitManager
import com.norbetro.online.retrofit.model.CommonResp
import com.norbetro.online.retrofit.model.ModuleResult
import com.norbetro.online.viewmodel.base.BaseViewModel

import java.util.HashMap

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class MainViewModel : BaseViewModel() {
    val businessCountMap = MutableLiveData<Map<String, Int>>()

    fun getModuleBusinessCount() {
        viewModelScope.launch {
            val resp = withContext(Dispatchers.IO) {
                getModuleBusinessCountApi()
            }
            // A null response (the request threw) or an unsuccessful one posts nothing, so
            // observers keep their previous map.
            if (resp != null && resp.isSucceed()) {
                val countMap = HashMap<String, Int>()
                resp.data?.let { moduleCountList ->
                    for (module in moduleCountList) {
                        // Modules without a router are skipped, and a repeated router keeps the
                        // last count: two "TaskList" entries with counts 3 and then 5 give 5.
                        module.router?.let {
                            countMap[it] = module.count
                        }
                    }
                }
                businessCountMap.postValue(countMap)

            }
        }
    }

    internal fun getModuleBusinessCountApi(): CommonResp<List<ModuleResult>>? {
        // The request body is a list holding the single map {"router": "TaskList"}, so counts are
        // asked for that route only.
        val moduleList = mutableListOf<HashMap<String, String>>()
        moduleList.add(HashMap<String, String>().apply {
            put(
                "router", "TaskList"
            )
        })
        val apiService = RetrofitManager.getRetrofitService()
        val call = apiService.getModuleBusinessCount(RetrofitManager.switchModelToBody(moduleList))
        // Stays null when execute or transFormer throws, which is the case the caller checks for.
        var resp: CommonResp<List<ModuleResult>>? = null
        try {
            resp = RetrofitManager.transFormer(call.execute())
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return resp
    }


}
