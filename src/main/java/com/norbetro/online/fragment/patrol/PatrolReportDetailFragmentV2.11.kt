package com.norbetro.online.fragment.patrol

import android.util.Log
import androidx.lifecycle.lifecycleScope
import com.norbetro.online.base.BaseFragment
import com.norbetro.online.model.patrolprocess.PatrolProcessInstanceBean
import com.norbetro.online.model.report.RecordType
import com.norbetro.online.retrofit.RetrofitManager
import com.norbetro.online.retrofit.model.CommentsModel
import com.norbetro.online.retrofit.model.CommonResp
import com.norbetro.online.retrofit.model.PatrolTemplateModel
import com.norbetro.online.retrofit.model.UserInfoModel
import com.norbetro.online.retrofit.model.patrolreportupload.PatrolReportUploadModel
import com.norbetro.online.retrofit.model.patrolreportupload.RectifyRecordModel
import com.norbetro.online.util.SPHelper
import kotlinx.coroutines.launch

class PatrolReportDetailFragmentV2 : BaseFragment() {

    private var rePortId: String? = null

    private val rectifyResultList = ArrayList<CommentsModel>()

    var isCheckDraft = false

    /**
     * Both callbacks take nullable arguments, so implementers must handle a report or process
     * instance that failed to load.
     */
    interface ReportStatusListener {

        fun onReportLoaded(report: PatrolReportUploadModel?)

        fun onProcessInstanceLoaded(processInstance: PatrolProcessInstanceBean?, report: PatrolReportUploadModel?)
    }

    private fun reLoadPatrolData() {
        // The job lives in the fragment's lifecycleScope and is cancelled when that lifecycle is
        // destroyed.
        lifecycleScope.launch {
            reLoadPatrolDataBlock()
        }
    }

    /**
     * execute() is a synchronous Retrofit call that blocks the calling thread, and Android rejects
     * network calls on the main thread. The same holds for every fetch below. Any exception yields
     * null.
     */
    private fun getUserDetails(): UserInfoModel? {
        val userId = SPHelper.getStringValue("USERID", "")
        val getUserDetailsById = RetrofitManager.retrofitService.getUserDetailsById(userId)
        return try {
            val tag = "NorbeTro"
            val name = "PatrolReportDetailFragmentV2"
            Log.i(tag, "$name-getUserDetails: ${Thread.currentThread().id}")
            val userInfoModel = getUserDetailsById.execute().body()
            userInfoModel
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    /**
     * A null body and a failed call both give an empty list, so "no records" and "request failed"
     * look the same to callers.
     */
    private fun getRectifyRecords(): List<RectifyRecordModel> {
        val getRectifyRecords = RetrofitManager.retrofitService.getRectifyRecords(rePortId)
        return try {
            val tag = "NorbeTro"
            val name = "PatrolReportDetailFragmentV2"
            Log.i(tag, "$name-getRectifyRecords: ${Thread.currentThread().id}")
            val responseModel = getRectifyRecords.execute().body()
            val record = responseModel ?: emptyList()
            // Every returned record is tagged RECTIFY so it can be told apart from verify records
            // once they share one list.
            record.forEach {
                it.type = RecordType.RECTIFY
            }
            record
        } catch (e: Exception) {
            e.printStackTrace()
            emptyList()
        }
    }

    private fun getVerifyRecordData(): List<RectifyRecordModel> {
        val getVerifyRecords = RetrofitManager.retrofitService.getVerifyRecords(rePortId)
        return try {
            val tag = "NorbeTro"
            val name = "PatrolReportDetailFragmentV2"
            Log.i(tag, "$name-getVerifyRecordData: ${Thread.currentThread().id}")
            val responseModel = getVerifyRecords.execute().body()
            val record = responseModel ?: emptyList()
            // Every returned record is tagged VERIFY, the counterpart of the RECTIFY tag above.
            record.forEach {
                it.type = RecordType.VERIFY
            }
            record
        } catch (e: Exception) {
            e.printStackTrace()
            emptyList()
        }
    }

    private fun getCommentsData() {
        val typeList = arrayListOf(
            "VALIDATION_PASSED",
            "VALIDATION_REFUSED"
        )
        val comments = RetrofitManager
            .retrofitService.getComments(
                0,
                2000,
                rePortId, "", typeList
            )
        try {
            // Clearing before the call means a failed request leaves the list empty rather than
            // holding another fetch's results.
            rectifyResultList.clear()
            val found = comments.execute().body()
            rectifyResultList.addAll(found?.content?: emptyList())
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Null means the call threw; an unsuccessful reply still comes back as a result.
     */
    private fun getRePortDetails(): CommonResp<PatrolReportUploadModel>? {
        val onceReportDetailsWithExtra = RetrofitManager.retrofitService.getOnceReportDetails(rePortId)
        try {
            val execute = onceReportDetailsWithExtra.execute()
            val result = RetrofitManager.transFormer(execute)
            val tag = "NorbeTro"
            val name = "PatrolReportDetailFragmentV2"
            Log.i(tag, "$name-getRePortDetails: ${Thread.currentThread().id}")
            return result
        } catch (e: Exception) {
            e.printStackTrace()
            return null
        }
    }


    private fun getRePortDetailsWithExtra(): CommonResp<PatrolReportUploadModel>? {
        val onceReportDetailsWithExtra =
            RetrofitManager.retrofitService.getOnceReportDetailsWithExtra(rePortId, isCheckDraft)
        try {
            val execute = onceReportDetailsWithExtra.execute()
            val result = RetrofitManager.transFormer(execute)
            val tag = "NorbeTro"
            val name = "PatrolReportDetailFragmentV2"
            Log.i(tag, "$name-getRePortDetails: ${Thread.currentThread().id}")
            return result
        } catch (e: Exception) {
            e.printStackTrace()
            return null
        }
    }

    private fun getCategoryTemplates(): List<PatrolTemplateModel> {
        val customizedTemplates = RetrofitManager.retrofitService.getCustomizedTemplates()
        return try {
            val execute = customizedTemplates.execute()
            val result = RetrofitManager.transFormer(execute)
            // An unsuccessful result, a null data field and an exception all give an empty list.
            if (result.isSucceed) {
                val tag = "NorbeTro"
                val name = "PatrolReportDetailFragmentV2"
                Log.i(tag, "$name-getCategoryTemplates: ${Thread.currentThread().id}")
                result.data?: emptyList()
            } else {
                emptyList()
            }
        } catch (e: Exception) {
            e.printStackTrace()
            emptyList()
        }

    }

    companion object
}
