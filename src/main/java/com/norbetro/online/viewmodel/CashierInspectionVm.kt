/*
 * Drives a cashier/POS inspection screen: it loads inspection details, warning-rule times, process
 * records, POS rules and report data, submits and updates reports, changes tag status and uploads
 * images through OssHelper. Results go to observers only through the MyMutableLiveData fields,
 * always by postValue, so every method can be called from any thread. Work runs in one of two
 * ways: Anko doAsync, mostly on the private single-thread executor, or viewModelScope coroutines
 * switching to Dispatchers.IO. Most network methods wrap their work in showDialog(true) and
 * showDialog(false).
 */
package com.norbetro.online.viewmodel

import androidx.lifecycle.viewModelScope
import com.norbetro.online.data.DataManager
import com.norbetro.online.jetpk.MyMutableLiveData
import com.norbetro.online.retrofit.RetrofitManager
import com.norbetro.online.retrofit.model.CashInspectUploadModel
import com.norbetro.online.retrofit.model.CashierExtraDetailsModel
import com.norbetro.online.retrofit.model.CashierPollDetailsModel
import com.norbetro.online.retrofit.model.CommonResp
import com.norbetro.online.retrofit.model.PosRecord
import com.norbetro.online.retrofit.model.PosWarningRuleModel
import com.norbetro.online.retrofit.model.PosWarningRuleTime
import com.norbetro.online.retrofit.model.patrolreportupload.PatrolReportUploadModel
import com.norbetro.online.util.OssHelper
import com.norbetro.online.viewmodel.base.BaseViewModel
import com.norbetro.online.widget.pic.IPicShowModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.jetbrains.anko.doAsync
import java.util.ArrayList
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

class CashierInspectionVm : BaseViewModel() {

    //线程池，处理网络耗时任务
    private val netWorkThreadPool: ExecutorService = Executors.newSingleThreadExecutor()

    override fun onCleared() {
        super.onCleared()
        // After shutdown, queued tasks still run, but the executor rejects any new submission.
        netWorkThreadPool.shutdown()
    }


    var cashierDetailData = MyMutableLiveData<CashierPollDetailsModel>()

    var cashierIdData = MyMutableLiveData<String>()

    var posWarinigRuleTimeData = MyMutableLiveData<PosWarningRuleTime>()
    var picNewData = MyMutableLiveData<String>()

    var uploadMsg = MyMutableLiveData<CommonResp<PatrolReportUploadModel>>()
    var cashierExtraMsg = MyMutableLiveData<CommonResp<CashierExtraDetailsModel>>()

    var uploadReportMsg = MyMutableLiveData<CommonResp<CashierExtraDetailsModel>>()

    var newTicketData = MyMutableLiveData<String>()

    var onTagChangeData = MyMutableLiveData<String>()

    var picDownloadData = MyMutableLiveData<List<IPicShowModel>>()

    var picUploadAns = MyMutableLiveData<List<IPicShowModel>>()

    var captureData = MyMutableLiveData<Int>()

    var posRecordsData = MyMutableLiveData<List<PosRecord>>()

    //pos规则数据
    val posRuleData = MyMutableLiveData<List<PosWarningRuleModel>>()

    /**
     * Set only by getCashierExtraData; getPosRules updates posRuleData but leaves this field
     * unchanged.
     */
    public var posRuleModelList: List<PosWarningRuleModel>? = null

    /**
     * 获取巡检详情数据
     * @param uuid 巡检单id
     */
    fun getDetailsInfo(uuid: String) {
        // A failed call is caught and the dialog is still hidden, but nothing is posted, so
        // observers of cashierDetailData only ever see successful, non-null data.
        doAsync(null, netWorkThreadPool) {
            showDialog(true)
            val posListDeatails = RetrofitManager.getRetrofitService().getPosListDeatails(uuid)
            var mes: CommonResp<CashierPollDetailsModel>? = null
            var ok = false
            try {
                mes = RetrofitManager.transFormer(posListDeatails.execute())
                ok = mes.isSucceed
            } catch (e: Exception) {
                ok = false
                e.printStackTrace()
            }
            showDialog(false)
            if (ok && mes != null) {
                var data = mes.data
                if (data != null) {
                    cashierDetailData.postValue(data)
                }
            }
        }

    }

    fun getPosRuleTime() {
        doAsync(null, netWorkThreadPool) {
            showDialog(true)
            val posWaringRuleTime = RetrofitManager.getRetrofitService().getPosWaringRuleTime()
            // If the call throws, the freshly built CommonResp is kept and its data is posted, so
            // observers receive a value even on failure.
            var mes = CommonResp<PosWarningRuleTime>()
            try {

                mes = RetrofitManager.transFormer(posWaringRuleTime.execute())
            } catch (e: Exception) {
                e.printStackTrace()
            }
            showDialog(false)
            posWarinigRuleTimeData.postValue(mes.data)
        }
    }

    fun getPosProcessRecords(recordId: String) {
        // Runs without a loading dialog and outside the serial executor, so it can overlap with
        // other requests.
        doAsync {
            val posProcessRecords = RetrofitManager.getRetrofitService().getPosProcessRecords(recordId)
            try {
                val body = posProcessRecords.execute().body()
                // A null body is posted as an empty list; an exception posts nothing.
                posRecordsData.postValue(body ?: emptyList())
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * 提交点检结果
     *
     */
    fun uploadNewReport(data: CashInspectUploadModel) {
        doAsync(null, netWorkThreadPool) {
            showDialog(true)
            var retrofitService = RetrofitManager.getRetrofitService()
            // On failure this default response is posted unchanged, so observers of uploadMsg
            // always get a value and must check its success state themselves.
            var mag = CommonResp<PatrolReportUploadModel>()
            var uploadNewReport = retrofitService.uploadNewReport(RetrofitManager.switchModelToBody(data))
            try {
                val execute = uploadNewReport.execute()
                mag = RetrofitManager.transFormer(execute)
            } catch (e: Exception) {
                e.printStackTrace()
            }
            showDialog(false)
            uploadMsg.postValue(mag)

        }
    }

    /**
     * 获取点检单的详情
     */
    fun getCashierExtraData(reportId: String?, storeIds: List<String>, status: Boolean = true) {
        // The rules query and the report query run in parallel on IO; both are awaited before
        // anything is posted, so posRuleData is always posted just before cashierExtraMsg.
        viewModelScope.launch {
            showDialog(true)
            val posRulesTask = async(Dispatchers.IO) {
                getPosRulesInternal(storeIds, status)
            }
            // Without a reportId no report is fetched; a response carrying only respCode 200 is
            // built locally so observers still get a success code.
            val cashierExtraData = if (reportId == null)
                CommonResp<CashierExtraDetailsModel>().apply {
                    respCode = 200
                }
            else {
                val posReportTask = async(Dispatchers.IO) {
                    queryPosReportInternal(reportId)
                }
                posReportTask.await()
            }
            posRuleModelList = posRulesTask.await()
            posRuleData.postValue(posRuleModelList)
            cashierExtraMsg.postValue(cashierExtraData)
            showDialog(false)
        }
    }

    /**
     * Blocking call with no thread switch; getCashierExtraData runs it inside
     * async(Dispatchers.IO).
     */
    fun getPosRulesInternal(storeIds: List<String>, status: Boolean = true): List<PosWarningRuleModel> {
        return DataManager.getInstance().getPosWarningRules(storeIds, status)
    }

    /**
     * Unlike queryPosReport, a failure returns an empty CommonResp instead of null, so
     * getCashierExtraData always posts something to cashierExtraMsg.
     */
    fun queryPosReportInternal(reportId: String): CommonResp<CashierExtraDetailsModel> {
        val call = RetrofitManager.getRetrofitService().queryPosReport(reportId)
        return try {
            RetrofitManager.transFormer(call.execute())
        } catch (e: Exception) {
            e.printStackTrace()
            CommonResp<CashierExtraDetailsModel>()
        }
    }

    /**
     * A failed call yields null and nothing is posted, leaving cashierExtraMsg at its previous
     * value.
     */
    fun queryPosReport(reportId: String) {
        viewModelScope.launch {
            showDialog(true)
            val resp = withContext(Dispatchers.IO) {
                val call = RetrofitManager.getRetrofitService().queryPosReport(reportId)
                try {
                    RetrofitManager.transFormer(call.execute())
                } catch (e: Exception) {
                    e.printStackTrace()
                    null
                }
            }
            showDialog(false)
            if (resp != null) {
                cashierExtraMsg.postValue(resp)
            }
        }
    }

    /**
     * Shares uploadReportMsg with updatePosReport, so an observer cannot tell from the LiveData
     * alone which of the two calls produced a response.
     */
    fun newPosReport(
        data: CashierExtraDetailsModel
    ) {
        viewModelScope.launch {
            showDialog(true)
            val resp = withContext(Dispatchers.IO) {
                val body = RetrofitManager.switchModelToBody(data)
                val call = RetrofitManager.getRetrofitService().newPosReport(body)
                try {
                    RetrofitManager.transFormer(call.execute())
                } catch (e: Exception) {
                    e.printStackTrace()
                    null
                }
            }
            showDialog(false)
            if (resp != null) {
                uploadReportMsg.postValue(resp)
            }
        }
    }

    fun updatePosReport(
        reportId: String,
        data: CashierExtraDetailsModel
    ) {
        viewModelScope.launch {
            showDialog(true)
            val resp = withContext(Dispatchers.IO) {
                val body = RetrofitManager.switchModelToBody(data)
                val call = RetrofitManager.getRetrofitService().uploadPosReport(reportId, body)
                try {
                    RetrofitManager.transFormer(call.execute())
                } catch (e: Exception) {
                    e.printStackTrace()
                    null
                }
            }
            showDialog(false)
            if (resp != null) {
                uploadReportMsg.postValue(resp)
            }
        }
    }

    /**
     * 状态修改
     */
    fun changeTagStatus(uid: String, status: String) {
        // A null body is posted as the string "false"; an exception posts nothing, while the
        // dialog is still hidden.
        doAsync(null, netWorkThreadPool) {
            showDialog(true)
            val putChageStatus = RetrofitManager.getRetrofitService().putChageStatus(uid, status)
            try {
                var body = putChageStatus.execute().body()
                if (body == null) {
                    body = "false"
                }
                onTagChangeData.postValue(body)
            } catch (e: Exception) {
                e.printStackTrace()
            }
            showDialog(false)
        }
    }

    /**
     * No download happens here: a non-empty list is handed to observers unchanged, and an empty
     * one is dropped.
     */
    fun downloadPics(imgList: List<IPicShowModel>) {
        if (imgList.isNotEmpty()) {
            picDownloadData.postValue(imgList)
        }
    }

    /**
     * Images are uploaded one after another, and each item's key is set in place to the returned
     * key or to "" when the upload returned null; the same list is then posted, so observers see
     * partly failed uploads as items with empty keys.
     */
    fun uploadPic(imgList: List<IPicShowModel>) {
        doAsync(null, netWorkThreadPool) {
            showDialog(true)
            for (localPath in imgList) {
                localPath.setImgUploadKey(OssHelper.getInstance().uploadImg(localPath.localPath) ?: "")
            }
            picUploadAns.postValue(imgList)
            showDialog(false)
        }

    }

    /**
     * All or nothing: keys are assigned only when every upload returned a key, so index i in
     * localPicList matches imgList[i]. For example, with 3 images where 1 upload returns null, the
     * sizes are 3 and 2, no key is set and an empty list is posted.
     */
    fun addUploadPic(imgList: List<IPicShowModel>) {
        if (imgList.isEmpty()) return
        doAsync(null, netWorkThreadPool) {
            showDialog(true)
            val localPicList = ArrayList<String>()
            for (localPath in imgList) {
                val s = OssHelper.getInstance().uploadImg(localPath.localPath)
                s?.let {
                    localPicList.add(it)
                }

            }
            if (imgList.size == localPicList.size) {
                for (i in 0 until localPicList.size) {
                    imgList[i].setImgUploadKey(localPicList[i])
                }
                picUploadAns.postValue(imgList)
            } else {
                picUploadAns.postValue(emptyList())
            }
            showDialog(false)
        }
    }

    /**
     * Unlike getCashierExtraData, this shows no dialog and does not update posRuleModelList.
     */
    fun getPosRules(storeIds: List<String>, status: Boolean = true) {
        doAsync {
            val posWarningRules = DataManager.getInstance().getPosWarningRules(storeIds, status)
            posRuleData.postValue(posWarningRules)
        }
    }

}
