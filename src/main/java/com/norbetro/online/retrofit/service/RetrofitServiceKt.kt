/*
 * Declares the suspend Retrofit endpoints for to-do counts, patrol reports and their drafts,
 * comments, messages and alarms, task cycle statistics, customer flow ranking and store self-check
 * tasks. Each call returns a Response, so callers must check its status and body themselves.
 * Failures to reach the server are thrown from the suspending call. Paged lists take page and size
 * as query parameters and come back wrapped in PageListContainer. Most filters travel in a
 * prebuilt RequestBody that the caller assembles.
 */
package com.norbetro.online.retrofit.service

import com.norbetro.online.adapter.dashboard.CusFlowRankFormAdapter
import com.norbetro.online.model.comment.CommentSubmitData
import com.norbetro.online.model.comment.ReportCommentData
import com.norbetro.online.model.task.PersonnelDetailForShopTourModel
import com.norbetro.online.model.task.StoreDetailForShopTourModel
import com.norbetro.online.model.tasklist.CycleCountModel
import com.norbetro.online.model.tasklist.ShopTourDetailModel
import com.norbetro.online.model.tasklist.StoreSelfCheckCycleDetailModel
import com.norbetro.online.model.tasklist.StoreStatisticsForStore
import com.norbetro.online.model.tasklist.StoreStatisticsForUser
import com.norbetro.online.retrofit.model.CashInsRepDetails
import com.norbetro.online.retrofit.model.DeviceAlarmModel
import com.norbetro.online.retrofit.model.NewsModel
import com.norbetro.online.retrofit.model.OperationAlertModel
import com.norbetro.online.retrofit.model.PageListContainer
import com.norbetro.online.retrofit.model.RectifyRecordDraftModel
import com.norbetro.online.retrofit.model.StoreModel
import com.norbetro.online.retrofit.model.TaskListModel
import com.norbetro.online.retrofit.model.TaskModel
import com.norbetro.online.retrofit.model.VerifyDraftModel
import com.norbetro.online.retrofit.model.patrolreportupload.PatrolReportUploadModel
import com.norbetro.online.retrofit.model.patrolreportupload.RectifyRecordModel
import com.norbetro.online.viewmodel.CusFlowIndexModel

import okhttp3.RequestBody

import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.PATCH
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * getDraftList sends its filter as a plain map, which the Retrofit converter turns into the body,
 * unlike the prebuilt RequestBody most other calls take.
 */
interface RetrofitServiceKt {

    /**
     *  待办相关接口
     */
    @POST("patrol_reports/drafts/list")
    suspend fun getDraftList(
        @Query("page") page: Int,
        @Query("size") size: Int,
        @Body queryParam: HashMap<String, Any>
    ):Response<PageListContainer<PatrolReportUploadModel>>

    /**
     * The keys of the reply map come from the server, and a key it leaves out has no entry, so
     * callers should not assume any key is present.
     */
    @GET("tasks/statistic")
    suspend fun getTaskCount():Response<Map<String, Int>>

    @POST("tasks/store_self_check/page")
    suspend fun getStoreSelfCheckList(
        @Query("page") page: Int,
        @Query("size") size: Int,
        @Body body: RequestBody
    ):Response<PageListContainer<TaskModel>>

    /**
     * Retrofit URL-encodes the uuid before inserting it, so a value containing a slash stays one
     * path segment.
     */
    @GET("stores/{uuid}")
    suspend fun getStoreInfo(
        @Path("uuid") uuid: String
    ):Response<StoreModel>

    @PATCH("stores/{uuid}")
    suspend fun modifyStoreInfo(
        @Path("uuid") uuid: String,
        @Body store: RequestBody
    ):Response<StoreModel>

    /**
     * deleteTask and deleteShopTourTask use the same path. The Kotlin parameter is named uuid but
     * fills the id placeholder.
     */
    @DELETE("tasks/patrol_task/delete/{id}")
    suspend fun deleteTask(
        @Path("id") uuid: String
    ):Response<String>

    /**
     * Comments are paged per report, while getCommentCount reads totals for the same report id
     * without fetching any page.
     */
    @GET("comments/report/{reportId}")
    suspend fun getReportComments(
        @Path("reportId") reportId: String,
        @Query("page") page: Int,
        @Query("size") size: Int
    ):Response<PageListContainer<ReportCommentData>>

    @POST("comments/report")
    suspend fun submitComment(
        @Body param: CommentSubmitData
    ):Response<ReportCommentData>

    @DELETE("comments/report/delete/{id}")
    suspend fun deleteComment(@Path("id") commentId: String):Response<String>

    @GET("comments/report/count/{reportId}")
    suspend fun getCommentCount(@Path("reportId") reportId: String):Response<HashMap<String, Int>>

    /**
     * The instance id goes in the path, flowTaskId and patrolReportId go in the query, and the
     * step payload goes in the body; the strings are non-null, so each is always sent.
     */
    @POST("workflow/process/instance/{processInstanceId}/do_next")
    suspend fun doNextPatrolProcess(
        @Path("processInstanceId") processInstanceId: String,
        @Query("flowTaskId") flowTaskId: String,
        @Query("patrolReportId") patrolReportId: String,
        @Body body: RequestBody
    ):Response<String>

    @GET("patrol_reports/count/status")
    suspend fun getPatrolTodoCount():Response<HashMap<String, Int>>

    @PATCH("patrol_reports/{uuid}/status")
    suspend fun patchRectifyAndAudit(
        @Path("uuid") uuid: String,
        @Body body: RequestBody
    ):Response<String>

    /**
     * Reading and saving the draft share one path and both decode a list of
     * RectifyRecordDraftModel.
     */
    @GET("patrol_reports/{reportId}/rectify_record_draft")
    suspend fun getRectifyRecordDraft(
        @Path("reportId") reportId: String
    ): Response<List<RectifyRecordDraftModel>>

    @POST("patrol_reports/{reportId}/rectify_record_draft")
    suspend fun saveRectifyRecordDraft(
        @Path("reportId") reportId: String,
        @Body body: RequestBody
    ):Response<List<RectifyRecordDraftModel>>

    @GET("patrol_reports/{uuid}")
    suspend fun getCashInsRepDetails(
        @Path("uuid") uuid: String
    ):Response<CashInsRepDetails>

    @GET("patrol_reports/{reportId}/verify_draft")
    suspend fun getVerifyDraft(
        @Path("reportId") reportId: String
    ):Response<VerifyDraftModel>

    /**
     * Saving a verify draft and submitting a verify record are separate endpoints: the draft path
     * sits under the report, the record path under verify_record.
     */
    @POST("patrol_reports/{reportId}/verify_draft")
    suspend fun saveVerifyDraft(
        @Path("reportId") reportId: String,
        @Body body: RequestBody
    ):Response<String>

    @POST("patrol_reports/verify_record/reports/{reportId}")
    suspend fun sumbitVerifyRecord(
        @Path("reportId") reportId: String,
        @Body body: RequestBody
    ):Response<String>

    /**
     * The V2 draft lives under verify_record and decodes as a list of RectifyRecordModel rather
     * than a VerifyDraftModel.
     */
    @GET("patrol_reports/verify_record/{reportId}/verify_draft_v2")
    suspend fun getVerifyDraftV2(
        @Path("reportId") reportId: String
    ):Response<List<RectifyRecordModel>>

    /**
     * Retrofit places values by annotation, not by parameter order, so currentStepInstanceId is
     * still appended to the URL although it is declared after the body.
     */
    @POST("patrol_reports/verify_record/{reportId}/verify_draft_v2")
    suspend fun saveVerifyDraftV2(
        @Path("reportId") reportId: String,
        @Body body: RequestBody,
        @Query("currentStepInstanceId") currentStepInstanceId: String
    ):Response<String>

    /**
     * Passing null for isRead omits the parameter, while true or false adds isRead=true or
     * isRead=false to the query.
     */
    @GET("message/page")
    suspend fun getNewsList(
        @Query("page") page: Int,
        @Query("size") size: Int,
        @Query("userId") userId: String,
        @Query("enterpriseId") enterpriseId: String,
        @Query("isRead") isRead: Boolean?
    ):Response<PageListContainer<NewsModel>>

    /**
     * The state is sent as a raw path segment, so it must be a value the server recognises; all
     * three segments are URL-encoded.
     */
    @PUT("message/{userId}/{msgId}/state/{state}")
    suspend fun sginRead(
        @Path("userId") userId: String,
        @Path("msgId") msgId: String,
        @Path("state") state: String
    ):Response<String>

    /**
     * page and size are not query parameters here, so any paging has to travel inside the body.
     */
    @POST("operation/alerts")
    suspend fun getOperationAlertList(
        @Body body: RequestBody,
        @Query("isRead") isRead: Boolean?
    ): Response<PageListContainer<OperationAlertModel>>

    /**
     * Operation alerts and device alarms each have their own read path, separate from sginRead.
     */
    @PUT("message/operationAlarm/read/{msgId}")
    suspend fun signReadWithOperationAlert(
        @Path("msgId") msgId: String
    ): Response<String>

    /**
     * page and size are nullable, so passing null for either drops that parameter from the URL.
     */
    @POST("device/alarms/msg/page")
    suspend fun getDeviceAlarmList(
        @Body body: RequestBody,
        @Query("page") page: Int?,
        @Query("size") size: Int?,
        @Query("isRead") isRead: Boolean?
    ):Response<PageListContainer<DeviceAlarmModel>>

    @PUT("message/deviceAlarm/read/{msgId}")
    suspend fun signReadWithDeviceAlarm(
        @Path("msgId") msgId: String
    ):Response<String>

    /**
     * Each of the three message delete calls posts a list of ids as the body, and an empty list is
     * still sent as a request.
     */
    @POST("message/operation/alert/delete")
    suspend fun deleteManagementMessage(
        @Body messages: List<String>
    ): Response<String>

    @POST("message/device/alarm/delete")
    suspend fun deleteDeviceMessage(
        @Body messages: List<String>
    ): Response<String>

    @POST("message/delete/batch")
    suspend fun deleteBusinessMessage(
        @Body messages: List<String>
    ): Response<String>

    @POST("tasks/patrol_task/cycle/{cycleTaskId}/count")
    suspend fun getPatrolTaskCycleCount(
        @Path("cycleTaskId") cycleTaskId: String
    ):Response<CycleCountModel>

    /**
     * The per-user breakdown returns one unpaged list, while the per-store breakdown below is
     * paged.
     */
    @POST("tasks/store_self_check/cycle/statistics/detail/user")
    suspend fun getStoreStatisticsDataForUser(
        @Body body: RequestBody
    ):Response<List<StoreStatisticsForUser>>

    @POST("tasks/store_self_check/cycle/statistics/detail/store")
    suspend fun getStoreStatisticsDataForStore(
        @Query("page") page: Int,
        @Query("size") size: Int,
        @Body body: RequestBody
    ):Response<PageListContainer<StoreStatisticsForStore>>

    /**
     * Query names must match the server exactly, including the capitalised SortField, and isDesc
     * and capabilities are sent as integers. The reply is an outer list whose elements are
     * themselves lists of FormModel.
     */
    @GET("customerflow_reports/customerFlow/rank")
    suspend fun getCustomerFlowRank(
        @Query("groupIds") groupIds: String,
        @Query("startTime") startTime: String,
        @Query("endTime") endTime: String,
        @Query("indexType") indexType: String,
        @Query("page") page: Int,
        @Query("size") size: Int,
        @Query("SortField") sortField: String,
        @Query("isDesc") isDesc: Int,
        @Query("capabilities") capabilities: Int,
        @Query("timeType") timeType: String
    ): Response<List<List<CusFlowRankFormAdapter.FormModel>>>

    /**
     * Returns a plain list of CusFlowIndexModel for one enterprise id.
     */
    @GET("customerflow_reports/customerFlow/getIndexType")
    suspend fun getIndexType(
        @Query("enterpriseId") enterpriseId: String
    ): Response<List<CusFlowIndexModel>>

    /**
     * 巡店相关接口
     */

    @POST("tasks/post")
    suspend fun getShopTourTaskLists(
        @Query("page") page: Int,
        @Query("size") size: Int,
        @Body body: RequestBody
    ):Response<PageListContainer<TaskListModel>>

    /**
     * This paged patrol task list decodes ShopTourDetailModel, whereas getShopTourTaskLists just
     * above posts to tasks/post and decodes TaskListModel.
     */
    @POST("tasks/patrol_task/page")
    suspend fun getShopTourList(
        @Query("page") page: Int,
        @Query("size") size: Int,
        @Body body: RequestBody
    ):Response<PageListContainer<ShopTourDetailModel>>

    @POST("tasks/patrol_task/cycle/statistics/detail/user")
    suspend fun getPatrolTaskCycleStatisticDetailForUser(
        @Body query: RequestBody
    ):Response<List<PersonnelDetailForShopTourModel>>

    /**
     * The per-user patrol cycle detail reuses StoreSelfCheckCycleDetailModel, the same type the
     * self-check cycle detail call decodes.
     */
    @POST("tasks/patrol_task/cycle/detail/user")
    suspend fun getShopTourCycleDetailForUesr(
        @Body body: RequestBody
    ):Response<StoreSelfCheckCycleDetailModel>

    /**
     * This paged per-store patrol cycle statistics call matches getStoreStatisticsDataForStore,
     * which serves self-check cycles.
     */
    @POST("tasks/patrol_task/cycle/statistics/detail/store")
    suspend fun getPatrolTaskCycleStatisticsDetailForStore(
        @Query("page") page: Int,
        @Query("size") size: Int,
        @Body body: RequestBody
    ):Response<PageListContainer<StoreDetailForShopTourModel>>

    /**
     * This uses the same path as deleteTask.
     */
    @DELETE("tasks/patrol_task/delete/{id}")
    suspend fun deleteShopTourTask(
        @Path("id") id: String
    ):Response<String>

    /**
     *  店巡自检相关接口
     */

    @POST("tasks/store_self_check/cycle/detail/user")
    suspend fun getStoreSelfCheckCycleDetailForUesr(
        @Body body: RequestBody
    ):Response<StoreSelfCheckCycleDetailModel>

    /**
     * Like getPatrolTaskCycleCount, this POST carries only the path id and decodes a
     * CycleCountModel.
     */
    @POST("tasks/store_self_check/cycle/{uuid}/count")
    suspend fun getStoreSelfCheckCycleCount(
        @Path("uuid") uuid: String
    ):Response<CycleCountModel>

    /**
     * Self-check tasks are deleted through their own path, not the patrol_task delete path used by
     * deleteTask.
     */
    @DELETE("tasks/store_self_check/delete/{uuid}")
    suspend fun deleteStoreSelfCheckTask(
        @Path("uuid") uuid: String
    ):Response<String>
}
