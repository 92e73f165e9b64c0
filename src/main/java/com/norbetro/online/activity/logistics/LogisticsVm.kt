/*
 * Drives the logistics screens' network calls: marking a status, fetching one detail, loading a
 * page of list items and uploading pictures. Each Retrofit call is blocking, so it runs on the IO
 * dispatcher, a single-thread executor or the caller's thread, with showDialog toggled around the
 * first two and the uploads. Exceptions are printed and swallowed, so callers get an empty
 * response, an empty list or a blank key instead.
 */
package com.norbetro.online.activity.logistics

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.norbetro.online.retrofit.RetrofitManager
import com.norbetro.online.retrofit.model.CommonResp
import com.norbetro.online.retrofit.model.registics.LogisticsDetailBean
import com.norbetro.online.retrofit.model.registics.LogisticsItem
import com.norbetro.online.util.OssHelper
import com.norbetro.online.viewmodel.base.BaseViewModel
import com.norbetro.online.widget.pic.IPicShowModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.jetbrains.anko.doAsync
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

class LogisticsVm : BaseViewModel() {
    /**
     * Gets "" after every mark attempt, whether the request succeeded or threw, so observers can
     * only treat it as a completion signal.
     */
    var markRespData = MutableLiveData<String>()

    fun markLogisticsStatus(uid: String, status: String) {
        viewModelScope.launch(Dispatchers.Main) {
            showDialog(true)
            withContext(Dispatchers.IO) {
                markLogisticsTag(uid, status)
            }
            showDialog(false)
        }
    }

    /**
     * Must be called from a coroutine; the dialog calls run on the caller's context and only the
     * request moves to IO.
     */
    suspend fun getLogisticsDetailSuspend(uid: String): CommonResp<LogisticsDetailBean> {
        showDialog(true)
        val result = withContext(Dispatchers.IO) {
            getLogisticsDetailRemote(uid)
        }
        showDialog(false)
        return result
    }

    private fun markLogisticsTag(uid: String, status: String) {
        val markLogisticsTag = RetrofitManager.retrofitService.markLogisticsTag(uid, status)
        try {
            markLogisticsTag.execute()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        markRespData.postValue("")
    }

    private fun getLogisticsDetailRemote(uid: String): CommonResp<LogisticsDetailBean> {
        val logisticsDetail = RetrofitManager.retrofitService.getLogisticsDetail(uid)
        // Stays the default-built response if execute or transFormer throws.
        var result = CommonResp<LogisticsDetailBean>()
        try {
            result = RetrofitManager.transFormer(logisticsDetail.execute())
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return result
    }

    /**
     * One thread, so uploads from several uploadPic calls run one after another; shutdown in
     * onCleared lets queued work finish but accepts no new tasks.
     */
    private val netWorkThreadPool: ExecutorService = Executors.newSingleThreadExecutor()

    override fun onCleared() {
        super.onCleared()
        netWorkThreadPool.shutdown()
    }

    /**
     * Blocks the calling thread, so call it off the main thread; a null body also yields an empty
     * list.
     */
    fun getLogisticsList(paramMap: Map<String, Any?>, page: Int, pageSize: Int): List<LogisticsItem> {
        val retrofitService = RetrofitManager.retrofitService
        try {
            val list = retrofitService.getLogisticsList(HashMap(paramMap), page, pageSize).execute()
            return list.body()?.content ?: emptyList()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return emptyList()
    }

    fun uploadPic(imgList: List<IPicShowModel>) {
        doAsync(executorService = netWorkThreadPool) {
            showDialog(true)
            for (pic in imgList) {
                val ossUrl = OssHelper.getInstance().uploadImg(pic.localPath)
                // A null upload result is stored as "", so the model's key is blank for that
                // picture.
                pic.setImgUploadKey(ossUrl ?: "")
            }
            showDialog(false)
        }
    }


}
