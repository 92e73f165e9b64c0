/*
 * A singleton that wraps patrol report endpoints for upload, resubmission, detail lookup,
 * self-check upload, customized config and score details. Each method builds a Retrofit Call, runs
 * it synchronously with execute and passes the Response to RetrofitManager.transFormer. Any
 * exception makes the method return null. Methods taking a PatrolReportUploadModel first serialize
 * it into a request body with switchModelToBody.
 */
package com.norbetro.online.retrofit.api

import com.norbetro.online.model.CustomizedConfig
import com.norbetro.online.retrofit.RetrofitManager
import com.norbetro.online.retrofit.model.CommonResp
import com.norbetro.online.retrofit.model.patrolreportupload.PatrolReportUploadModel
import com.norbetro.online.retrofit.model.patrolreportupload.PatrolScoreDetailsModel

object PatrolReportApi {

    /**
     * 上传重传服务
     */
    fun uploadReport(id: String, body: PatrolReportUploadModel): CommonResp<PatrolReportUploadModel>? {
        // The id goes to updateReport as its own argument while the whole model becomes the body;
        // this method never reads an id from the body.
        val uploadReport = RetrofitManager.retrofitService.updateReport(id, RetrofitManager.switchModelToBody(body))
        val response: CommonResp<PatrolReportUploadModel>?
        try {
            response = RetrofitManager.transFormer(uploadReport.execute())
        } catch (e: Exception) {
            e.printStackTrace()
            return null
        }
        return response
    }

    /**
     * 获取单次巡检详情
     */
    fun getPatrolReport(reportId: String): CommonResp<PatrolReportUploadModel>? {
        val patrolReportBean = RetrofitManager.retrofitService.getOnceReportDetails(reportId)
        val response: CommonResp<PatrolReportUploadModel>?
        try {
            response = RetrofitManager.transFormer(patrolReportBean.execute())
        } catch (e: Exception) {
            e.printStackTrace()
            return null
        }
        return response
    }

    /**
     * 获取单次巡检详情，用于判断是否草稿箱是否有草稿数据
     */
    fun getPatrolReportWithExtra(reportId: String, isCheckDraft: Boolean): CommonResp<PatrolReportUploadModel>? {
        // Same lookup as getPatrolReport, but isCheckDraft is passed through to
        // getOnceReportDetailsWithExtra.
        val patrolReportBean = RetrofitManager.retrofitService.getOnceReportDetailsWithExtra(reportId, isCheckDraft)
        val response: CommonResp<PatrolReportUploadModel>?
        try {
            response = RetrofitManager.transFormer(patrolReportBean.execute())
        } catch (e: Exception) {
            e.printStackTrace()
            return null
        }
        return response
    }

    /**
     * 上传自查
     */
    fun uploadSelfCheckReport(body: PatrolReportUploadModel): CommonResp<PatrolReportUploadModel>? {
        val uploadReport = RetrofitManager.retrofitService.uploadSelfCheckReport(RetrofitManager.switchModelToBody(body))
        val response: CommonResp<PatrolReportUploadModel>?
        try {
            response = RetrofitManager.transFormer(uploadReport.execute())
        } catch (e: Exception) {
            e.printStackTrace()
            return null
        }
        return response
    }

    fun checkCustomizedConfig(): CommonResp<CustomizedConfig>? {
        val data = RetrofitManager.retrofitService.getCustomizedConfig()
        val response: CommonResp<CustomizedConfig>?
        try {
            response = RetrofitManager.transFormer(data.execute())
        } catch (e: Exception) {
            // Unlike the methods above, the exception is dropped without printing, so a failure
            // here leaves no stack trace in the log.
            return null
        }
        return response
    }

    //获取巡检中项目报表分制图+需要优先关注点图
    fun getPatrolScoreDetails(body: PatrolReportUploadModel) : CommonResp<PatrolScoreDetailsModel>? {
        // The full report model is posted as the body, so the score details are computed from its
        // contents rather than from a report id; failures are silently dropped as in
        // checkCustomizedConfig.
        val data = RetrofitManager.retrofitService.getPatrolScoreDetails(RetrofitManager.switchModelToBody(body))
        val response: CommonResp<PatrolScoreDetailsModel>?
        try {
            response = RetrofitManager.transFormer(data.execute())
        } catch (e: Exception) {
            return null
        }
        return response
    }
}
