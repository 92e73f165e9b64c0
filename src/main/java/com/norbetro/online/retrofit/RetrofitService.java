/*
 * Declares the HTTP API the app calls through Retrofit. Each abstract method maps one endpoint,
 * relative to the base URL the Retrofit instance is built with, to a request shape and a response
 * type, and Retrofit generates the implementation at runtime. Callers get a proxy from
 * Retrofit.create, call a method to obtain a Call (or an Observable for a few customer-filter
 * endpoints), then execute or enqueue it. The interface keeps no state beyond two path constants.
 * Several endpoints are declared more than once with different parameters or return types, so the
 * chosen method, not the path, decides how the response is decoded.
 */
package com.norbetro.online.retrofit;

import com.norbetro.online.cusflow.model.BoxPlotDataModel;
import com.norbetro.online.cusflow.model.resp.AreaRevenueResp;
import com.norbetro.online.cusflow.model.resp.CusFlowCountResp;
import com.norbetro.online.cusflow.model.resp.CusFlowTotalCountResp;
import com.norbetro.online.cusflow.model.resp.CusSalesAmountResp;
import com.norbetro.online.cusflow.model.resp.CusSalesCountResp;
import com.norbetro.online.cusflow.model.resp.CusUnitPriceResp;
import com.norbetro.online.cusflow.model.resp.SelfChooseModel;
import com.norbetro.online.cusflow.model.resp.StatisticsVisitedModel;
import com.norbetro.online.data.CapabilitBean;
import com.norbetro.online.data.CusFlowAreaCompareBean;
import com.norbetro.online.data.CusFlowAreaStoreRankBean;
import com.norbetro.online.data.CusFlowCompareBean;
import com.norbetro.online.data.NativeTreeRequestParam;
import com.norbetro.online.entity.AddHeadBody;
import com.norbetro.online.entity.CreateArchiveBody;
import com.norbetro.online.entity.CreateRevisitRecordBody;
import com.norbetro.online.entity.CustomerListSumModel;
import com.norbetro.online.entity.MemberTypeModel;
import com.norbetro.online.entity.SaleAssociatedModel;
import com.norbetro.online.entity.SelfTagModel;
import com.norbetro.online.entity.StandardTagModel;
import com.norbetro.online.model.CarModel;
import com.norbetro.online.model.CommonEnumModel;
import com.norbetro.online.model.CusFlowMultiUseModel;
import com.norbetro.online.model.CustomeFlowMutiRespModel;
import com.norbetro.online.model.CustomizedConfig;
import com.norbetro.online.model.DistrictShopModel;
import com.norbetro.online.model.HeadModel;
import com.norbetro.online.model.RegularVisitRecordModel;
import com.norbetro.online.model.RevisitConfigModel;
import com.norbetro.online.model.WeatherIconModel;
import com.norbetro.online.model.patrolprocess.PatrolProcessFormBean;
import com.norbetro.online.model.patrolprocess.PatrolProcessInstanceBean;
import com.norbetro.online.model.patrolprocess.PatrolProcessStepBean;
import com.norbetro.online.model.purchase.PosStatisticsModel;
import com.norbetro.online.retrofit.model.ALiTokenModel;
import com.norbetro.online.retrofit.model.AppUpDataInfo;
import com.norbetro.online.retrofit.model.AreaListModel;
import com.norbetro.online.retrofit.model.BrandModel;
import com.norbetro.online.retrofit.model.CashInsRepDetails;
import com.norbetro.online.retrofit.model.CashierExtraDetailsModel;
import com.norbetro.online.retrofit.model.CashierPollDetailsModel;
import com.norbetro.online.retrofit.model.CashierPollModel;
import com.norbetro.online.retrofit.model.CommentsModel;
import com.norbetro.online.retrofit.model.ContactListModel;
import com.norbetro.online.retrofit.model.CustomerConfirmModel;
import com.norbetro.online.retrofit.model.CustomerTrackModel;
import com.norbetro.online.retrofit.model.DealRecordDetailModel;
import com.norbetro.online.retrofit.model.DealRecordModel;
import com.norbetro.online.retrofit.model.DepartMentModel;
import com.norbetro.online.retrofit.model.DepartmentNodeModel;
import com.norbetro.online.retrofit.model.DeviceAlarmDetailsModel;
import com.norbetro.online.retrofit.model.DeviceAlarmModel;
import com.norbetro.online.retrofit.model.DeviceModelNew;
import com.norbetro.online.retrofit.model.DeviceOffLogStoreModel;
import com.norbetro.online.retrofit.model.EnterpriseConfig;
import com.norbetro.online.retrofit.model.EnumsModel;
import com.norbetro.online.retrofit.model.GalleryPicModel;
import com.norbetro.online.retrofit.model.HeatMapModel;
import com.norbetro.online.retrofit.model.LoginResp;
import com.norbetro.online.retrofit.model.MSGNotifyConfigModel;
import com.norbetro.online.retrofit.model.ModuleResult;
import com.norbetro.online.retrofit.model.NewsModel;
import com.norbetro.online.retrofit.model.OperationAlarmDetailModel;
import com.norbetro.online.retrofit.model.OperationAlarmTypeConfig;
import com.norbetro.online.retrofit.model.OperationAlarmTypeModel;
import com.norbetro.online.retrofit.model.OperationAlertModel;
import com.norbetro.online.retrofit.model.PageListContainer;
import com.norbetro.online.retrofit.model.PatrolScoreCustomSimpleNode;
import com.norbetro.online.retrofit.model.PatrolTemplateModel;
import com.norbetro.online.retrofit.model.PatrolTemplateNode;
import com.norbetro.online.retrofit.model.PhoneNumberModel;
import com.norbetro.online.retrofit.model.PlanCaptureModel;
import com.norbetro.online.retrofit.model.PosRecord;
import com.norbetro.online.retrofit.model.PosStatus;
import com.norbetro.online.retrofit.model.PosWarningRuleModel;
import com.norbetro.online.retrofit.model.PosWarningRuleTime;
import com.norbetro.online.retrofit.model.ShopStatisticsPersonModel;
import com.norbetro.online.retrofit.model.ShopStatisticsSssueModel;
import com.norbetro.online.retrofit.model.ShopStatisticsStoreModel;
import com.norbetro.online.retrofit.model.ShoppingMallModel;
import com.norbetro.online.retrofit.model.StoreModel;
import com.norbetro.online.retrofit.model.StoreRankInfoModel;
import com.norbetro.online.retrofit.model.StoreTagModel;
import com.norbetro.online.retrofit.model.TaskCommentModel;
import com.norbetro.online.retrofit.model.TaskListModel;
import com.norbetro.online.retrofit.model.TaskModel;
import com.norbetro.online.retrofit.model.TaskStatisticsModel;
import com.norbetro.online.retrofit.model.TaskStatus;
import com.norbetro.online.retrofit.model.TimeCaptureModel;
import com.norbetro.online.retrofit.model.UnreadMessageModel;
import com.norbetro.online.retrofit.model.UpdateInfo;
import com.norbetro.online.retrofit.model.UserInfoModel;
import com.norbetro.online.retrofit.model.VideoUploadListModel;
import com.norbetro.online.retrofit.model.appowner.AppBannerModel;
import com.norbetro.online.retrofit.model.appowner.AppHomeConfigModel;
import com.norbetro.online.retrofit.model.attendance.AttendanceConfig;
import com.norbetro.online.retrofit.model.attendance.AttendanceRecord;
import com.norbetro.online.retrofit.model.chart.AreaStaDataModel;
import com.norbetro.online.retrofit.model.chart.BuySaleStaModel;
import com.norbetro.online.retrofit.model.chart.CommonChartModel;
import com.norbetro.online.retrofit.model.chart.CusConvergeModel;
import com.norbetro.online.retrofit.model.chart.CusFlowStaModel;
import com.norbetro.online.retrofit.model.chart.CusProportionCombinModel;
import com.norbetro.online.retrofit.model.cloudvideopatrol.CustomerTrackVideoModel;
import com.norbetro.online.retrofit.model.cusflow.AccBatchFlowOverviewModel;
import com.norbetro.online.retrofit.model.cusflow.AccBusinessIndexChartModel;
import com.norbetro.online.retrofit.model.cusflow.AccFlowCusConstituteModel;
import com.norbetro.online.retrofit.model.cusflow.AccFlowTendencyModel;
import com.norbetro.online.retrofit.model.cusflow.AccFlowWanderModel;
import com.norbetro.online.retrofit.model.cusflow.AccInStoreAreaFlowModel;
import com.norbetro.online.retrofit.model.cusflow.AccInStoreAreaModel;
import com.norbetro.online.retrofit.model.cusflow.AccRealtimeIndexFlowModel;
import com.norbetro.online.retrofit.model.cusflow.AreaStoreRankModel;
import com.norbetro.online.retrofit.model.cusflow.BatchFlowDetailModel;
import com.norbetro.online.retrofit.model.cusflow.BatchScaleModel;
import com.norbetro.online.retrofit.model.cusflow.BatchTableModel;
import com.norbetro.online.retrofit.model.cusflow.BatchTendencyModel;
import com.norbetro.online.retrofit.model.cusflow.CusCapabilityModel;
import com.norbetro.online.retrofit.model.cusflow.CusFlowCompareAreaModel;
import com.norbetro.online.retrofit.model.cusflow.CusFlowCompareStoreModel;
import com.norbetro.online.retrofit.model.cusflow.CusFlowInfoModel;
import com.norbetro.online.retrofit.model.cusflow.CusOverAllModel;
import com.norbetro.online.retrofit.model.cusflow.CusUnitCompareModel;
import com.norbetro.online.retrofit.model.cusflow.CustomerConstituteModel;
import com.norbetro.online.retrofit.model.cusflow.HolidayFlowCompareModel;
import com.norbetro.online.retrofit.model.cusflow.HolidayFlowTendencyModel;
import com.norbetro.online.retrofit.model.cusflow.InStoreAreaModel;
import com.norbetro.online.retrofit.model.cusflow.IndividualRealtimeIndexFlowModel;
import com.norbetro.online.retrofit.model.cusflow.InstoreRankModel;
import com.norbetro.online.retrofit.model.cusflow.LiveDashBoardDataModel;
import com.norbetro.online.retrofit.model.cusflow.PosOrOutdoorSupportModel;
import com.norbetro.online.retrofit.model.cusflow.StoreBasics;
import com.norbetro.online.retrofit.model.cusflow.StoreRankModel;
import com.norbetro.online.retrofit.model.cusflow.StoreTendencyModel;
import com.norbetro.online.retrofit.model.heat.LineAnalysisModel;
import com.norbetro.online.retrofit.model.heat.MovingLineDataModel;
import com.norbetro.online.retrofit.model.heat.PolymerAreaModel;
import com.norbetro.online.retrofit.model.heat.PolymerHeatColorModel;
import com.norbetro.online.retrofit.model.heat.PolymerHeatModel;
import com.norbetro.online.retrofit.model.heat.VideoCycleTaskModel;
import com.norbetro.online.retrofit.model.heatmap.HeatMapRespModel;
import com.norbetro.online.retrofit.model.homepage.HomePageModuleModel;
import com.norbetro.online.retrofit.model.hotspot.AttentionLevelBean;
import com.norbetro.online.retrofit.model.member.BuyRecordModel;
import com.norbetro.online.retrofit.model.member.BuyRecordTotalModel;
import com.norbetro.online.retrofit.model.member.CustomerFilterTypeModel;
import com.norbetro.online.retrofit.model.member.CustomerMemberModel;
import com.norbetro.online.retrofit.model.member.MemberQueryModel;
import com.norbetro.online.retrofit.model.member.MemberStaticModel;
import com.norbetro.online.retrofit.model.member.PurchaseSumModel;
import com.norbetro.online.retrofit.model.member.RegularDetailsModel;
import com.norbetro.online.retrofit.model.member.RegularModel;
import com.norbetro.online.retrofit.model.member.ToStoreModel;
import com.norbetro.online.retrofit.model.member.VIPTypeListModel;
import com.norbetro.online.retrofit.model.member.YDSpecialTypeModel;
import com.norbetro.online.retrofit.model.memberanalysis.MemberAnalysSummaryModel;
import com.norbetro.online.retrofit.model.memberanalysis.RePurchaseRateModel;
import com.norbetro.online.retrofit.model.memberanalysis.RegisterRateModel;
import com.norbetro.online.retrofit.model.newreport.TaskSummaryReport;
import com.norbetro.online.retrofit.model.passenger.PFSModel;
import com.norbetro.online.retrofit.model.passenger.xyChartModel;
import com.norbetro.online.retrofit.model.patrolreportupload.PatrolReportUploadModel;
import com.norbetro.online.retrofit.model.patrolreportupload.PatrolScoreDetailsModel;
import com.norbetro.online.retrofit.model.patrolreportupload.RectifyRecordModel;
import com.norbetro.online.retrofit.model.patrolstatistic.PatrolActionCategory;
import com.norbetro.online.retrofit.model.patrolstatistic.PatrolActionDuration;
import com.norbetro.online.retrofit.model.patrolstatistic.PatrolActionFinishDetailModel;
import com.norbetro.online.retrofit.model.patrolstatistic.PatrolActionFinishOnTime;
import com.norbetro.online.retrofit.model.patrolstatistic.PatrolActionStatisticStatus;
import com.norbetro.online.retrofit.model.patrolstatistic.PatrolActionStoreCover;
import com.norbetro.online.retrofit.model.patrolstatistic.PatrolCoverDetail;
import com.norbetro.online.retrofit.model.patrolstatistic.PatrolLiablePersonModel;
import com.norbetro.online.retrofit.model.patrolstatistic.PatrolScoreImportanceModel;
import com.norbetro.online.retrofit.model.patrolstatistic.PatrolStepDetailModel;
import com.norbetro.online.retrofit.model.patrolstatistic.PatrolStepOverdueModel;
import com.norbetro.online.retrofit.model.patrolvideo.PatrolReportInfo;
import com.norbetro.online.retrofit.model.patrolvideo.PatrolVideoInfo;
import com.norbetro.online.retrofit.model.registics.LogisticsDetailBean;
import com.norbetro.online.retrofit.model.registics.LogisticsItem;
import com.norbetro.online.retrofit.model.settings.NotifyStateModel;
import com.norbetro.online.retrofit.model.trends.TrendsListModel;
import com.norbetro.online.viewmodel.CusFlowIndexModel;

import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.PATCH;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.Url;

public interface RetrofitService {
    String MEMBER_VISIT_RECORDS_URL = "/webapp/customers/arrive/records/";
    /**
     * Holds the same string as MEMBER_VISIT_RECORDS_URL, so either constant produces the same
     * request. Because of the trailing slash, text appended to it becomes one more path segment:
     * appending c1 gives /webapp/customers/arrive/records/c1.
     */
    String REGULAR_VISIT_RECORDS_URL = "/webapp/customers/arrive/records/";

    /**
     * The caller-built RequestBody is sent unchanged, with the media type it was created with, so
     * the encoding of the credentials is decided entirely by the caller. The body is converted to
     * LoginResp only on a 2xx status.
     */
    @POST("oauth/token")
    Call<LoginResp> login(@Body RequestBody param);

    /**
     * Puts the refresh token in the path and the password in the query string, while the POST
     * still carries the caller's body. For example, token t1 and password p give
     * oauth/token/t1?password=p. A null password drops the query parameter, but a null token
     * throws before any request is sent.
     */
    @POST("oauth/token/{refreshToken}")
    Call<LoginResp> refreshToken(@Path("refreshToken") String refreshToken, @Query("password") String password,
                                 @Body RequestBody param);

    /**
     * Has no path argument, so it always targets oauth/token itself. The overload below appends a
     * token segment instead; Retrofit treats the two as separate methods, so both can exist under
     * one name.
     */
    @DELETE("oauth/token")
    Call<String> logOut();

    /**
     * Sends DELETE to oauth/token/{token} with no body. The response text is converted to String
     * by the configured converter.
     */
    @DELETE("oauth/token/{token}")
    Call<String> logOut(@Path("token") String token);

    /**
     * The three report uploads differ only in path (patrol_reports, /self_check, /fullmark). All
     * three decode the saved report as PatrolReportUploadModel, so any change to that model
     * affects every upload response.
     */
    @POST("patrol_reports")
    Call<PatrolReportUploadModel> uploadNewReport(@Body RequestBody param);

    @POST("patrol_reports/self_check")
    Call<PatrolReportUploadModel> uploadSelfCheckReport(@Body RequestBody param);

    @POST("patrol_reports/fullmark")
    Call<PatrolReportUploadModel> uploadFullMarkReport(@Body RequestBody param);

    /**
     * Decodes the created task as TaskListModel. The single-person variant below returns the raw
     * response text as a String instead.
     */
    @POST("tasks/patrol_task")
    Call<TaskListModel> createTask(@Body RequestBody param);

    @POST("tasks/patrol_task/single_person/stores")
    Call<String> createTaskSinglePerson(@Body RequestBody param);

    /**
     * The id fills the path and status goes to the query, with no body. For example, id 7 and
     * status DONE give tasks/patrol_task/status/update/7?status=DONE. A null status sends the PUT
     * with no status parameter at all.
     */
    @PUT("tasks/patrol_task/status/update/{id}")
    Call<String> changePatrolTaskStatus( @Path("id") String id,@Query("status") String status);

    /**
     * Carries two independent status values. Either can be null, and a null one is omitted from
     * the URL, so one status can be updated while the other is left out of the request.
     */
    @PUT("tasks/store_self_check/status/update/{id}")
    Call<String> changeSelfCheckTaskStatus(@Path("id") String id,@Query("selfCheckStatus") String selfCheckStatus,@Query("patrolScoreStatus") String patrolScoreStatus);

    /**
     * Creation and editing below both use POST. An edit differs from a create only by the
     * identifier appended as an extra path segment under edit/. Both decode the stored task as
     * TaskModel.
     */
    @POST("tasks/patrol_task/create")
    Call<TaskModel> createPatrolTask(@Body RequestBody param);

    @POST("tasks/patrol_task/edit/{id}")
    Call<TaskModel> editPatrolTask(@Path("id") String id,@Body RequestBody param);

    /**
     * Mirrors createPatrolTask for the store_self_check task path and returns the same TaskModel
     * type, so one parser serves both task kinds.
     */
    @POST("tasks/store_self_check/create")
    Call<TaskModel> createSelfCheckTask(@Body RequestBody param);

    @POST("tasks/store_self_check/edit/{uuid}")
    Call<TaskModel> editSelfCheckTask(@Path("uuid") String uuid,@Body RequestBody param);

    /**
     * Uses PATCH on the report's own path. Only what the caller puts in the RequestBody is sent.
     */
    @PATCH("patrol_reports/{uuid}")
    Call<PatrolReportUploadModel> updateReport(@Path("uuid") String uuid, @Body RequestBody param);

    /**
     * The Java names finishEndTime and type are sent as endTime and patrolType, because the
     * annotation value is what reaches the server. groupIds and storeIds expand into one repeated
     * parameter per element: storeIds [s1, s2] gives storeIds=s1&storeIds=s2, and an empty list
     * adds nothing.
     */
    @GET("patrol_reports")
    Call<PageListContainer<PatrolReportUploadModel>> getNewOnceReportLists(@Query("page") Integer page,
                                                                           @Query("size") Integer size,
                                                                           @Query("keyword") String keyword,
                                                                           @Query("groupIds") List<String> groupIds,
                                                                           @Query("storeIds") List<String> storeIds,
                                                                           @Query("startTime") Long startTime,
                                                                           @Query("endTime") Long finishEndTime,
                                                                           @Query("status") String status,
                                                                           @Query("patrolType") String type);


    /**
     * isCheckDraft is a nullable Boolean. null omits it, and true sends isCheckDraft=true, as the
     * literal text true.
     */
    @GET("patrol_reports/{uuid}/details")
    Call<PatrolReportUploadModel> getOnceReportDetailsWithExtra(@Path("uuid") String uuid,@Query("isCheckDraft") Boolean isCheckDraft);

    /**
     * Sends paging in the URL and the filters as a HashMap body. The Retrofit instance's converter
     * serializes the map, so its keys become the body's field names exactly as the caller writes
     * them.
     */
    @POST("patrol_reports/post")
    Call<PageListContainer<PatrolReportUploadModel>> getPatrolReportList(@Query("page") Integer page, @Query("size") Integer size, @Body HashMap<String, Object> body);

    /**
     * Same GET path as getCashInsRepDetails and getReportDetails. The three differ only in the
     * type the response is converted into, so choose the method whose model matches the fields
     * needed.
     */
    @GET("patrol_reports/{uuid}")
    Call<PatrolReportUploadModel> getOnceReportDetails(@Path("uuid") String uuid);

    /**
     * POST variant of the task summary list, with filters in the body. The GET below takes the
     * same page and size but passes each filter as a separate query parameter.
     */
    @POST("patrol_reports/task/summary")
    Call<PageListContainer<TaskSummaryReport>> getJobSummaryReportList(@Query("page") Integer page, @Query("size") Integer size, @Body RequestBody param);

    /**
     * The Java names startTime and endTime are sent as finishStartTime and finishEndTime. storeIds
     * repeats once per element, while areaId and groupId carry a single value each.
     */
    @GET("patrol_reports/task/summary")
    Call<PageListContainer<TaskSummaryReport>> getJobSummaryReportLists(@Query("page") Integer page,
                                                                        @Query("size") Integer size,
                                                                        @Query("keyword") String keyword,
                                                                        @Query("areaId") String areaId,
                                                                        @Query("groupId") String groupId,
                                                                        @Query("storeIds") List<String> storeIds,
                                                                        @Query("finishStartTime") Long startTime,
                                                                        @Query("finishEndTime") Long endTime);

    @GET("patrol_reports/task/summary/{uuid}")
    Call<TaskSummaryReport> getJobSummaryReportDetails(@Path("uuid") String uuid);

    /**
     * PATCHes only the status sub-resource of a report. The result is the raw response text, so
     * the caller must interpret any success payload itself.
     */
    @PATCH("patrol_reports/{uuid}/status")
    Call<String> patchRectifyAndAudit(@Path("uuid") String uuid, @Body RequestBody param);

    /**
     * page and size are Strings here, so the caller formats them. The Java name keywork is sent as
     * keyword. filterEmpty is omitted when null.
     */
    @GET("patrol_templates")
    Call<PageListContainer<PatrolTemplateModel>> getPatrolTemplates(@Query("keyword") String keywork, @Query("name") String name, @Query("page") String page, @Query("size") String size, @Query("markStrategy") String markStrategy, @Query("filterEmpty") Boolean filterEmpty);

    /**
     * Identical to the overload above except for the added ver parameter. Passing null for ver
     * produces exactly the same URL as the shorter overload.
     */
    @GET("patrol_templates")
    Call<PageListContainer<PatrolTemplateModel>> getPatrolTemplates(@Query("keyword") String keywork, @Query("name") String name, @Query("page") String page, @Query("size") String size, @Query("markStrategy") String markStrategy, @Query("filterEmpty") Boolean filterEmpty, @Query("ver") String ver);

    /**
     * The filter body and the paging query are independent. Retrofit builds the request the same
     * way whatever order the parameters are declared in.
     */
    @POST("operation/alerts/all")
    Call<PageListContainer<OperationAlarmDetailModel>> getOperationAlarmsDetails(@Body RequestBody param, @Query("page") Integer page, @Query("size") Integer size);

    @POST("patrol_templates")
    Call<PatrolTemplateModel> newTemplate(@Body RequestBody param);

    @POST("patrol_templates/{uuid}/copy")
    Call<PatrolTemplateModel> copyPatrolTemplate(@Path("uuid") String uuid);

    @PATCH("patrol_templates/{uuid}")
    Call<PatrolTemplateModel> modifyPatrolTemplate(@Path("uuid") String uuid, @Body RequestBody param);

    @DELETE("patrol_templates/{uuid}")
    Call<String> deleteTemplate(@Path("uuid") String uuid);

    @PATCH("patrol_template_nodes/{uuid}")
    Call<PatrolTemplateNode> modifyTemplateNode(@Path("uuid") String uuid, @Body RequestBody param);

    /**
     * Returns Call<Object>, so the converter picks the Java types for whatever comes back. Callers
     * must inspect the result at runtime.
     */
    @DELETE("patrol_template_nodes/{uuid}")
    Call<Object> deletTemplateNode(@Path("uuid") String uuid);

    @GET("patrol_template_nodes/{uuid}")
    Call<PatrolTemplateNode> getTemplateNode(@Path("uuid") String uuid);

    /**
     * A null parentId or templateId leaves that parameter out entirely rather than sending an
     * empty value. The customized_tree variant below takes the same two parameters and returns the
     * same node type.
     */
    @GET("patrol_template_nodes/tree")
    Call<List<PatrolTemplateNode>> getPatrolTemplateNodeTree(@Query("parentId") String parentId, @Query("templateId") String templateId);

    @GET("patrol_template_nodes/customized_tree")
    Call<List<PatrolTemplateNode>> getCustomizedTemplateNodeTree(@Query("parentId") String parentId, @Query("templateId") String templateId);


    @GET("customers/members/{uuid}")
    Call<CustomerMemberModel> getMemberInfo(@Path("uuid") String uuid);

    /**
     * Returns the raw response text as a String, not a decoded member. A caller needing the new
     * member's data has to parse that text or fetch it with getMemberInfo.
     */
    @POST("customers/members")
    Call<String> AddMembers(@Body RequestBody param);

    /**
     * Creation and the update below share the vehicle/member path and differ only in HTTP method
     * (POST vs PATCH). Both serialize a CreateArchiveBody and decode a Boolean.
     */
    @POST("vehicle/member")
    Call<Boolean> createMemberArchive(@Body CreateArchiveBody param);

    @PATCH("vehicle/member")
    Call<Boolean> updateMemberInfo(@Body CreateArchiveBody param);

    /**
     * Takes the image data in the caller's RequestBody and the store in the query. A null storeId
     * sends the POST without that parameter.
     */
    @POST("customers/members/icons/detect/snap")
    Call<String> CheckHeadInfo(@Body RequestBody param, @Query("storeId") String storeId);

    @POST("users/owner/proposal")
    Call<String> UpLoadUserIdea(@Body RequestBody param);

    /**
     * Both userId and enterpriseId are nullable query values. A null one is omitted rather than
     * sent empty, so whether results are scoped by them depends only on what the caller passes.
     */
    @GET("message/page")
    Call<PageListContainer<NewsModel>> getNewsList(@Query("page") Integer page, @Query("size") Integer size, @Query("userId") String userId, @Query("enterpriseId") String enterpriseId);

    @GET("message/{uuid}")
    Call<NewsModel> getNewsDetails(@Path("uuid") String uuid);

    /**
     * The unread count arrives as a String. The caller must parse it into a number and deal with
     * non-numeric text.
     */
    @GET("message/unRead/count")
    Call<String> getNewsUnreadNumByUserId(@Query("userId") String userId);

    @DELETE("message/{msgId}")
    Call<String> deleteNewsById(@Path("msgId") String msgId);

    @PATCH("users/owner/password")
    Call<String> AlterUserPwd(@Body RequestBody param);

    @POST("users/owner")
    Call<String> AlterUserHead(@Body RequestBody param);

    @POST("users/password/reset")
    Call<String> resetPsswd(@Body RequestBody param);

    /**
     * A POST whose data is all in the query string: mobile, captcha and clientId. Retrofit sends
     * an empty body.
     */
    @POST("captcha/sms")
    Call<String> checkSms(@Query("mobile") String mobile, @Query("captcha") String captcha, @Query("clientId") String clientId);

    /**
     * All five values travel as query parameters. A null account or enterpriseCode is dropped from
     * the URL, so the same method serves requests that need only a mobile number.
     */
    @GET("captcha/sms")
    Call<String> sendSms(@Query("action") String action, @Query("mobile") String mobile, @Query("account") String account, @Query("enterpriseCode") String enterpriseCode, @Query("clientId") String clientId);

    /**
     * page and size are Strings, and autoRegistDevice is a nullable Boolean. Each null argument is
     * omitted, so getStores(null, null, null, null, null, "0", "20", null) sends only page and
     * size.
     */
    @GET("stores?")
    Call<PageListContainer<StoreModel>> getStores(
            @Query("code") String code,
            @Query("address") String address,
            @Query("areaId") String areaId,
            @Query("name") String name,
            @Query("type") String type,
            @Query("page") String page,
            @Query("size") String size,
            @Query("autoRegistDevice") Boolean autoRegistDevice);

    /**
     * Unlike getStores, returns a plain List with no paging container, so the whole filtered set
     * comes back in one response.
     */
    @GET("stores/list")
    Call<List<StoreModel>> getStoreList(
            @Query("code") String code,
            @Query("address") String address,
            @Query("areaId") String areaId,
            @Query("areaIncludeChildren") Boolean areaIncludeChildren,
            @Query("enterpriseId") String enterpriseId,
            @Query("name") String name,
            @Query("status") String status,
            @Query("type") String type);

    @GET("stores/user/{userId}/auth_list")
    Call<List<StoreModel>> getStorByUserId(@Path("userId") String userId);

    @GET("users/owner")
    Call<UserInfoModel> getUserDetails();

    @GET("users/{userId}/details/simple")
    Call<UserInfoModel> getUserDetailsById(@Path("userId") String uuid);

    @GET("common_file/checkVersion")
    Call<AppUpDataInfo> getAppUpDataInfo();

    /**
     * The custom, common and grayscale checks below take progressively more query values. The
     * grayscale form also sends buildNumber, and all of them omit any null argument from the URL.
     */
    @GET("common_file/customer/checkVersion")
    Call<AppUpDataInfo> getAppUpDataInfoCustom(@Query("type") String type, @Query("appIdentify") String appIdentify);

    @GET("common_file/common/checkVersion")
    Call<UpdateInfo> checkUpdate(@Query("type") String type,
                                 @Query("appIdentify") String appIdentify,
                                 @Query("ver") String ver, @Query("enterpriseCode") String enterpriseCode);

    @GET("notification/common/grayscale/checkVersion")
    Call<UpdateInfo> checkUpdateGrayscale(@Query("type") String type,
                                 @Query("appIdentify") String appIdentify,
                                 @Query("ver") String ver, @Query("buildNumber") String buildNumber, @Query("enterpriseCode") String enterpriseCode);

    /**
     * Decodes into an untyped HashMap. The Java types of the values, such as which number class a
     * time becomes, are chosen by the converter, not by this declaration.
     */
    @GET("patrol_reports/last/time/{storeId}")
    Call<HashMap<String, Object>> getPatrolLastTime(@Path("storeId") String storeId);

    /**
     * Same GET as getEnumsInfoNew. This one decodes the response as a single EnumsModel, the other
     * as a List of CommonEnumModel, so only the one matching the response's shape converts.
     */
    @GET("common/enums")
    Call<EnumsModel> getEnumsInfo();

    @GET("common/enums")
    Call<List<CommonEnumModel>> getEnumsInfoNew();

    /**
     * status is a String array that repeats per element: {"A","B"} with page 0 and size 20 gives
     * tasks?page=0&size=20&status=A&status=B. The other filters are added only when not null.
     */
    @GET("tasks")
    Call<PageListContainer<TaskListModel>> getNewTaskLists(@Query("page") Integer page, @Query("size") Integer size, @Query("keyword") String keyword,
                                                           @Query("executor") String executor, @Query("status") String[] status, @Query("storeId") String storeId,
                                                           @Query("areaId") String areaId, @Query("groupId") String groupId, @Query("templateId") String templateId,
                                                           @Query("taskType") String taskType, @Query("taskSubType") String taskSubType,
                                                           @Query("startTime") Long startTime, @Query("endTime") Long endTime);

    /**
     * Takes exactly the same parameters as getNewTaskLists and sends them to tasks/rel/user
     * instead of tasks.
     */
    @GET("tasks/rel/user")
    Call<PageListContainer<TaskListModel>> getNewTaskListsV2(@Query("page") Integer page, @Query("size") Integer size, @Query("keyword") String keyword,
                                                             @Query("executor") String executor, @Query("status") String[] status, @Query("storeId") String storeId,
                                                             @Query("areaId") String areaId, @Query("groupId") String groupId, @Query("templateId") String templateId,
                                                             @Query("taskType") String taskType, @Query("taskSubType") String taskSubType,
                                                             @Query("startTime") Long startTime, @Query("endTime") Long endTime);



    @GET("tasks/count/status")
    Call<TaskStatus> getTaskStatus();

    /**
     * The trailing slash makes this URL different from the tasks path used by the list methods.
     * The result is decoded as an untyped Object.
     */
    @GET("tasks/")
    Call<Object> getTasks();

    @GET("patrol_reports/{uuid}")
    Call<CashInsRepDetails> getCashInsRepDetails(@Path("uuid") String uuid);

    /**
     * The Java parameter additionName is sent as size. The overload below adds commentType, a List
     * that repeats per element; passing null or an empty list there gives this same request.
     */
    @GET("comments")
    Call<PageListContainer<CommentsModel>> getComments(@Query("page") Integer page, @Query("size") Integer additionName, @Query("objectId") String objectId, @Query("content") String content);


    @GET("comments")
    Call<PageListContainer<CommentsModel>> getComments(@Query("page") Integer page, @Query("size") Integer additionName, @Query("objectId") String objectId, @Query("content") String content,@Query("commentType") List<String> commentType);

    @GET("tasks/{uuid}")
    Call<TaskListModel> getTaskDetail(@Path("uuid") String uuid);

    @PUT("tasks/{taskId}/transfer/{userId}")
    Call<String> putTaskCareOff(@Path("taskId") String taskId, @Path("userId") String userId);

    /**
     * Sends the same DELETE tasks/{uuid} request as deleteTask further down; only the
     * capitalisation of the method name differs.
     */
    @DELETE("tasks/{uuid}")
    Call<String> DeleteTask(@Path("uuid") String uuid);

    @PATCH("tasks/patrol_task/{uuid}")
    Call<TaskListModel> EditTask(@Path("uuid") String uuid, @Body RequestBody param);



    @GET("share/{uuid}")
    Call<String> getShareData(@Path("uuid") String uuid);

    @POST("share")
    Call<String> AddShare(@Body RequestBody param);

    @POST("trends")
    Call<String> Createdynamic(@Body RequestBody param);

    /**
     * The Java parameter userId is sent as keyword, so the value given there becomes the search
     * text.
     */
    @GET("trends")
    Call<PageListContainer<TrendsListModel>> GetynamicLists(@Query("page") Integer page, @Query("size") Integer size, @Query("keyword") String userId);

    @POST("trends/{uuid}/comment")
    Call<String> commentynamic(@Path("uuid") String uuid, @Body RequestBody param);

    /**
     * Puts the status in the path, while changePatrolTaskStatus puts it in the query. The two
     * therefore build differently shaped URLs for similar updates.
     */
    @PUT("tasks/{taskId}/status/{status}")
    Call<String> ChangeTaskStatus(@Path("taskId") String taskId, @Path("status") String status);

    /**
     * page is a primitive int and is always sent, even when 0. size is an Integer and is dropped
     * when null.
     */
    @POST("patrol_reports/pos/list")
    Call<PageListContainer<CashierExtraDetailsModel>> getPosReportList(@Query("page") int page, @Query("size") Integer size, @Body RequestBody param);



    /**
     * A null parentId omits the parameter, so the same call fetches either the level for a given
     * parent or the unparameterized tree.
     */
    @GET("areas/tree")
    Call<List<AreaListModel>> getAreabarrioLists(@Query("parentId") String parentId);

    /**
     * scoring is an array and groupIds a List; both repeat per element. sortType and sortField are
     * independent nullable values.
     */
    @GET("patrol_statistics/issue")
    Call<PageListContainer<ShopStatisticsSssueModel>> getShopStatisticsIssueList(@Query("page") Integer page,
            @Query("size") Integer size,
            @Query("scoring") String[] scoring,
            @Query("groupIds") List<String> groupIds,
            @Query("startTime") Long startTime,
            @Query("endTime") Long endTime,
            @Query("timeQueryType") String timeQueryType,
            @Query("sortType") String sortType,
            @Query("sortField") String sortField);

    /**
     * userIds expands like scoring does: {"u1","u2"} gives userIds=u1&userIds=u2. This endpoint
     * takes no sortField, only sortType.
     */
    @GET("patrol_statistics/inspector")
    Call<PageListContainer<ShopStatisticsPersonModel>> getShopStatisticsPersonList(@Query("page") Integer page,
            @Query("size") Integer size,
            @Query("userIds") String[] userIds,
            @Query("groupIds") List<String> groupIds,
            @Query("startTime") Long startTime,
            @Query("endTime") Long endTime,
            @Query("timeQueryType") String timeQueryType,
            @Query("sortType") String sortType);


    @GET("patrol_statistics/store")
    Call<PageListContainer<ShopStatisticsStoreModel>> getShopStatisticsStoreList(@Query("page") Integer page,
                                                                                 @Query("size") Integer size,
                                                                                 @Query("storeIds") String[] storeIds,
                                                                                 @Query("groupIds") List<String> groupIds,
                                                                                 @Query("startTime") Long startTime,
                                                                                 @Query("endTime") Long endTime,
                                                                                 @Query("timeQueryType") String timeQueryType,
                                                                                 @Query("sortType") String sortType,
                                                                                 @Query("sortField") String sortField);

    /**
     * createByMyself is a nullable Boolean, so null leaves it out and false sends
     * createByMyself=false. The status array repeats per element.
     */
    @GET("tasks")
    Call<PageListContainer<TaskListModel>> getTaskLists(@Query("page") Integer page, @Query("size") Integer size, @Query("createByMyself") Boolean createByMyself, @Query("status") String[] status, @Query("keyword") String keyword);

    @GET("passenger_flows/chart/line/summary")
    Call<xyChartModel> getPassengerInfo();

    /**
     * Uploading a message and listing messages share the image_patrol/{imageId}/msg path and
     * differ only in HTTP method. The upload decodes one DealRecordModel, the list a paged
     * container of them.
     */
    @POST("image_patrol/{imageId}/msg")
    Call<DealRecordModel> UpLoadPicData(@Path("imageId") String imageId,
                                        @Body RequestBody param);

    @GET("image_patrol/{imageId}/msg")
    Call<PageListContainer<DealRecordModel>> getDealRecords(@Path("imageId") String imageId,
                                                            @Query("page") Integer page,
                                                            @Query("size") Integer size);

    /**
     * Two path placeholders are filled in order: imageId img1 and msgId m2 give
     * image_patrol/img1/msg/m2.
     */
    @GET("image_patrol/{imageId}/msg/{msgId}")
    Call<DealRecordDetailModel> getImageDetails(@Path("imageId") String imageId,
                                                @Path("msgId") String msgId);

    @POST("users/register")
    Call<UserInfoModel> register(@Body RequestBody param);

    /**
     * The static api-version: v3 header is added to this request alone, as it is on the other v3
     * methods below. The rest of the interface declares no such header.
     */
    @Headers("api-version: v3")
    @POST("customer_flow/analyse/instorept_rankinglist")
    Call<InstoreRankModel> getInStoreRank(@Body RequestBody param);

    @GET("turnover/chart/summary")
    Call<xyChartModel> getTurnoverChartInfo();

    @GET("app/notification/config")
    Call<List<NotifyStateModel>> getNotificationConfig(@Query("appVersion") String appVersion);

    /**
     * Serializes the NotifyStateModel with the configured converter. Every field the converter
     * writes is sent in the PATCH body.
     */
    @PATCH("app/notification/config/edit")
    Call<String> modifyNotificationSetting(@Body NotifyStateModel param);

    /**
     * Sends the key as a query value, percent-encoded by Retrofit where needed. The response is
     * the raw text of the body.
     */
    @GET("patrol_reports/image_path")
    Call<String> getUrlByOss(@Query("key") String key);

    /**
     * Same path as getOperationAlarmsTypeDetails. This one decodes typed OperationAlarmTypeModel
     * items, the other untyped maps.
     */
    @POST("operation/alerts/statistics/type")
    Call<List<OperationAlarmTypeModel>> getOperationAlarmsType(@Body RequestBody param);

    @GET("operation/alerts/config")
    Call<PageListContainer<OperationAlarmTypeConfig>> getOperationAlarmsConfig(@Query("page")Integer page,@Query("size") Integer size);

    /**
     * Each trend point arrives as an untyped map, so the keys and value types come straight from
     * the response through the converter.
     */
    @POST("operation/alerts/statistics/trend")
    Call<List<Map<String, Object>>> getOperationAlarmsTrend(@Body RequestBody param);

    @POST("operation/alerts")
    Call<PageListContainer<OperationAlertModel>> getOperationAlertList(@Body RequestBody param);

    @POST("user_action/users/app/state")
    Call<String> appState(@Body RequestBody param);

    @GET("vehicle/standard/tag")
    Call<List<StandardTagModel>> getStandardTags();

    @GET("vehicle/self/tag")
    Call<List<SelfTagModel>> getSelfTags();

    /**
     * The Java names startPage and pagesize are sent as page and size. Both are primitive ints and
     * always sent. A null enterpriseId, deviceId or name is dropped.
     */
    @GET("channels")
    Call<Object> getChannels(@Query("enterpriseId") String enterpriseId, @Query("deviceId") String deviceId, @Query("name") String name, @Query("page") int startPage, @Query("size") int pagesize);

    @GET("channels/{uuid}")
    Call<Object> getChannelDetail(@Path("uuid") String sn);

    @GET("channels/device/{uuid}")
    Call<Object> getChannelsByDeviceId(@Path("uuid") String uuid);

    /**
     * Every filter and the paging are Strings. A null one is left out of the URL, so paging values
     * must be formatted by the caller.
     */
    @GET("departments?")
    Call<PageListContainer<DepartMentModel>> getDepartments(@Query("code") String code, @Query("parentId") String parentId, @Query("description") String description, @Query("name") String name, @Query("page") String page, @Query("size") String size);

    @DELETE("departments/{uuid}")
    Call<Object> deletDepartment(@Path("uuid") String uuid);

    @GET("departments/{uuid}")
    Call<Object> getDepartmentDetail(@Path("uuid") String uuid);

    @DELETE("channels/{uuid}")
    Call<Object> deletChannel(@Path("uuid") String uuid);

    @POST("departments")
    Call<Object> newDepartment(@Body RequestBody departmentModel);

    @PATCH("departments/{uuid}")
    Call<Object> modifyDepartment(@Path("uuid") String uuid, @Body RequestBody param);

    @PATCH("channels/{uuid}")
    Call<Object> modifyChannel(@Path("uuid") String uuid, @Body RequestBody param);

    /**
     * The Java names additionName and funcCode are sent as storeId and authorityCode.
     */
    @GET("users/summary/stores")
    Call<PageListContainer<ContactListModel>> getStoreIdToPersonList(@Query("storeId") String additionName, @Query("authorityCode") String funcCode);

    /**
     * simpleQuery and fillRole are primitives and always sent. For example, "50", false, true
     * gives users/summary?size=50&simpleQuery=false&fillRole=true.
     */
    @GET("users/summary")
    Call<PageListContainer<ContactListModel>> getUserContact(@Query("size") String pageSize, @Query("simpleQuery") boolean simpleQuery, @Query("fillRole") boolean fillRole);
    @GET("roles")
    Call<PageListContainer<UserInfoModel.RolesBean>> getContactRoleList(@Query("page") Integer page, @Query("size") Integer size, @Query("querySystem") Boolean querySystem);

    /**
     * The mixed and plain variants below both post a caller-built body and return the same paged
     * ContactListModel type. Only the path differs.
     */
    @POST("users/summary/stores/mixed")
    Call<PageListContainer<ContactListModel>> getUsersByMixedStors(@Body RequestBody departmentModel);

    @POST("users/summary/stores")
    Call<PageListContainer<ContactListModel>> getUsersByStors(@Body RequestBody departmentModel);

    @GET("logistics/overlay/{uuid}/details")
    Call<LogisticsDetailBean> getLogisticsDetail(@Path("uuid") String id);

    /**
     * The status is sent under the query name status, taken from the Java parameter tagStatus. A
     * null value sends the PUT with no status at all.
     */
    @PUT("logistics/overlay/{uuid}/status")
    Call<String> markLogisticsTag(@Path("uuid") String uuid, @Query("status") String tagStatus);

    /**
     * Filters go in a HashMap body. nextPage and size are primitive ints and always appear in the
     * URL.
     */
    @POST("logistics/overlay/page")
    Call<PageListContainer<LogisticsItem>> getLogisticsList(@Body HashMap<String, Object> body, @Query("page") int nextPage, @Query("size") int size);

    @GET("tasks/patrol_task/detail/{id}")
    Call<TaskModel> getPatrolTaskDetails(@Path("id") String id);

    @GET("tasks/store_self_check/detail/{uuid}")
    Call<TaskModel> getSelfCheckTaskDetails(@Path("uuid") String id);

    /**
     * The path placeholder is StoreUid and the Java parameter uuid fills it. Placeholder names are
     * case-sensitive, so the name inside the braces must match the annotation exactly.
     */
    @DELETE("stores/{StoreUid}")
    Call<Object> deletStore(@Path("StoreUid") String uuid);

    @GET("user/home_page/modules/{type}")
    Call<HomePageModuleModel> getHomePageModules(@Path("type") String type);

    /**
     * Store create, modify and delete decode to Object. getStoreDetail below is the typed way to
     * read the result back as a StoreModel.
     */
    @POST("stores")
    Call<Object> addStore(@Body RequestBody departmentModel);

    @PATCH("stores/{StoreUid}")
    Call<Object> modifyStore(@Path("StoreUid") String uuid, @Body RequestBody param);

    @GET("stores/{StoreUid}")
    Call<StoreModel> getStoreDetail(@Path("StoreUid") String uuid);

    @GET("passenger_flow_configs/outdoor/exist?")
    Call<PosOrOutdoorSupportModel> getOutdoorSupportAble(@Query("enterpriseCode") String enterpriseCode);

    @GET("pos/exist? ")
    Call<PosOrOutdoorSupportModel> getPosSupportAble(@Query("enterpriseCode") String enterpriseCode);


    /**
     * Posts the caller's body and decodes a single CusOverAllModel. The Java parameter name
     * departmentModel has no effect on the request.
     */
    @POST("customer_flow/overall")
    Call<CusOverAllModel> getQueryPassengeroverall(@Body RequestBody departmentModel);

    /**
     * Takes a typed NativeTreeRequestParam, which the converter serializes. Unlike the RequestBody
     * methods, the body format here is decided by the Retrofit instance, not by the caller.
     */
    @POST("stores/native/tree")
    Call<List<AreaListModel>> getNativeTree(@Body NativeTreeRequestParam departmentModel);

    /**
     * Shares its name with the vehicle/member PATCH but targets customers/members/{uuid}. The
     * argument types select the overload: a CreateArchiveBody goes to one endpoint, a RequestBody
     * plus id to the other.
     */
    @PATCH("customers/members/{uuid}")
    Call<String> updateMemberInfo(@Body RequestBody param, @Path("uuid") String memberId);

    @GET("stores/module_rel/no_auth")
    Call<List<Map<String, Object>>> getNoAuthModuleStores();

    /**
     * startPage and PageSize are primitive ints, always sent as page and size. A null storeId is
     * omitted.
     */
    @GET("stores/area/all")
    Call<PageListContainer<InStoreAreaModel>> getStoreAreas(@Query("page") int startPage, @Query("size") int PageSize, @Query("storeId") String storeId);

    /**
     * Times are Strings here rather than Longs. groupIds and storeIds are single Strings, so
     * several identifiers go in one value in whatever joined form the caller builds.
     */
    @GET("image_patrol/summary")
    Call<String> getSummaryInfos(@Query("deviceId") String deviceId, @Query("endTime") String endTime, @Query("groupIds") String groupIds,
                                 @Query("logicalDelete") Boolean logicalDelete, @Query("planName") String planName, @Query("startTime") String startTime,
                                 @Query("status") Boolean status, @Query("storeIds") String storeIds);

    /**
     * groupIds is a List and repeats per element, unlike getSummaryInfos, where group ids are one
     * String. Times are nullable Longs sent as decimal text.
     */
    @GET("image_patrol")
    Call<PageListContainer<TimeCaptureModel>> getPlanLists(@Query("planName") String planName, @Query("deviceId") String deviceId, @Query("startTime") Long startTime, @Query("endTime") Long endTime, @Query("groupIds") List<String> groupIds, @Query("page") Integer page, @Query("size") Integer size);

    /**
     * Combines the lastElId query with page and size. Each of the three is omitted independently
     * when null.
     */
    @GET("image_patrol/{snapPlanId}")
    Call<PageListContainer<PlanCaptureModel>> getPlanPicLists(@Path("snapPlanId") String snapPlanId, @Query("createdStartTime") Long createdStartTime, @Query("createdEndTime") Long createdEndTime,
                                                              @Query("inspectStatus") String inspectStatus, @Query("lastElId") String lastElId, @Query("page") Integer page, @Query("size") Integer size);

    @POST("stores/collection/{storeId}")
    Call<String> shopCollection(@Path("storeId") String uuid);

    @DELETE("stores/collection/{storeId}")
    Call<String> cancelShopCollection(@Path("storeId") String uuid);

    @GET("stores/collections")
    Call<List<StoreModel>> getShopCollectionList();

    /**
     * groupIds and storeIds are single Strings, not repeated lists. batchId and cycleTaskId are
     * independent filters, each omitted when null.
     */
    @GET("videos/upload_tasks")
    Call<PageListContainer<VideoUploadListModel>> getUploadVideoLists(@Query("cycleTaskId") String cycleTaskId, @Query("keyword") String keyword, @Query("groupIds") String groupIds,
                                                                      @Query("storeIds") String storeIds, @Query("startTime") Long startTime, @Query("endTime") Long endTime,
                                                                      @Query("status") String status, @Query("page") Integer page, @Query("size") Integer size, @Query("batchId") String batchId);

    /**
     * Two path placeholders choose the chart dimension and date grouping, and the caller's body
     * carries the filters. The price chart below uses the same pattern and the same PFSModel
     * result.
     */
    @POST("turnover/chart/dimensions/{xaxisDisplayType}/{dateType}")
    Call<PFSModel> getCustomernumberAndbarchart(@Path("xaxisDisplayType") String xaxisDisplayType, @Path("dateType") String dateType, @Body RequestBody param);

    @GET("tasks/patrol_task/creator/lately")
    Call<TaskModel> getLatelyPatrolTaskRecord(@Query("taskSubType") String taskSubType);

    @GET("tasks/store_self_check/creator/lately")
    Call<TaskModel> getLatelySelfCheckRecord();

    @POST("turnover/chart/passenger/price/{xaxisDisplayType}/{dateType}")
    Call<PFSModel> getUnitpriceAndPFInfo(@Path("xaxisDisplayType") String xaxisDisplayType, @Path("dateType") String dateType, @Body RequestBody param);

    /**
     * isFinished is a primitive boolean, so it is always sent and false cannot be left out. The
     * time bounds and paging are nullable.
     */
    @GET("videos/batch_tasks")
    Call<PageListContainer<VideoCycleTaskModel>> getVideoCycletasksLists(@Query("enterpriseCode") String enterpriseCode, @Query("groupIds") String groupIds, @Query("storeIds") String storeIds,
                                                                         @Query("startTime") Long startTime, @Query("endTime") Long endTime, @Query("isFinished") boolean isFinished,
                                                                         @Query("page") Integer page, @Query("size") Integer size);


    /**
     * Posts the caller's body and returns the computed PatrolScoreDetailsModel.
     */
    @POST("patrol_reports/calculate_score")
    Call<PatrolScoreDetailsModel> getPatrolScoreDetails(@Body RequestBody param);

    @GET("rectify_record/reports/{uuid}")
    Call<List<RectifyRecordModel>> getRectifyRecords(@Path("uuid") String uuid);

    /**
     * Serializes the List of objects as the request body through the configured converter, so each
     * element's fields become whatever the converter produces for its runtime type.
     */
    @POST("rectify_record/batch")
    Call<String> uploadRectifyRecords(@Body List<Object> recordList);

    @GET("patrol_reports/verify_record/reports/{reportId}")
    Call<List<RectifyRecordModel>> getVerifyRecords(@Path("reportId") String reportId);


    /**
     * Same parameters as getCustomizedPatrolScoreRoot. The two differ only in the
     * customized_summary path and return the same node type.
     */
    @GET("patrol_template_nodes/summary")
    Call<List<PatrolScoreCustomSimpleNode>> getPatrolScoreRoot(@Query("name") String name, @Query("parentId") String parentId, @Query("score") String score, @Query("templateId") String templateId, @Query("markStrategy") String markStrategy);

    @GET("patrol_template_nodes/customized_summary")
    Call<List<PatrolScoreCustomSimpleNode>> getCustomizedPatrolScoreRoot(@Query("name") String name, @Query("parentId") String parentId, @Query("score") String score, @Query("templateId") String templateId, @Query("markStrategy") String markStrategy);

    @GET("patrol_templates/customized")
    Call<List<PatrolTemplateModel>> getCustomizedTemplates();

    @GET("patrol_reports/customized/config")
    Call<CustomizedConfig> getCustomizedConfig();

    /**
     * A POST with only path and query data. Retrofit sends an empty body. page and size are
     * primitive ints and always sent.
     */
    @POST("tasks/patrol_task/cycle/statistics/{taskId}")
    Call<PageListContainer<TaskStatisticsModel>> getPatrolTaskCycleStatistics(@Path("taskId") String taskId, @Query("page") int page, @Query("size") int size);

    @POST("tasks/store_self_check/cycle/statistics/{uuid}")
    Call<PageListContainer<TaskStatisticsModel>> getSelfCheckTaskCycleStatistics(@Path("uuid") String uuid, @Query("page") int page, @Query("size") int size);

    /**
     * Posts the caller's body and decodes the response as a Boolean.
     */
    @POST("user_action/users/analysis")
    Call<Boolean> uploadAnayData(@Body RequestBody param);


    @POST("device/alarms/statistics/detail")
    Call<PageListContainer<DeviceAlarmDetailsModel>> getDeviceAlarmsDetails(@Body RequestBody param, @Query("page")Integer page, @Query("size") Integer size);

    @GET("passenger_flow_configs/enterprise")
    Call<HashMap<String, Object>> getAvatarState();

    @GET("stores/area/all/list")
    Call<List<InStoreAreaModel>> getAllStoreAreas();

    @GET("store_tag")
    Call<PageListContainer<StoreTagModel>> getStoreTags(@Query("page") int prentPage, @Query("size") int pageSize);

    @POST("store_tag/all")
    Call<List<StoreTagModel>> getAllStoreTags(@Body RequestBody param);

    /**
     * The PATCH here and the PUT below use the same devices/bind path and both decode a
     * DeviceModelNew. The chosen HTTP method is the only difference on the wire.
     */
    @PATCH("devices/bind")
    Call<DeviceModelNew>bindStoreDevice(@Body RequestBody param);

    @PUT("devices/bind")
    Call<DeviceModelNew> bindDevice(@Body RequestBody param);

    /**
     * A PUT carrying only the sn query value, so the body is empty. A null sn sends devices/unbind
     * with no parameters.
     */
    @PUT("devices/unbind")
    Call<Object>unbindDevice(@Query("sn") String sn);

    /**
     * The same two-segment dimension pattern as the turnover charts, decoded as CusFlowStaModel.
     * getHotAreaChart below reuses that model for a different endpoint.
     */
    @POST("passenger_flows/chart/bar/dimensions/{xaxisDisplayType}/{dateType}")
    Call<CusFlowStaModel> getCusFlowStaData(@Path("xaxisDisplayType") String xaxisDisplayType, @Path("dateType") String dateType, @Body RequestBody param);

    @POST("hotspot/chart")
    Call<CusFlowStaModel> getHotAreaChart(@Body RequestBody param);

    @POST("passenger_flows/chart/line/converges/{xaxisDisplayType}")
    Call<CusConvergeModel> getCusConvergeData(@Path("xaxisDisplayType") String xaxisDisplayType, @Body RequestBody param);

    @POST("passenger_flows/chart/pie/proportions")
    Call<CusProportionCombinModel> getCusProportionData(@Body RequestBody param);

    /**
     * Paged through the page and size query values. getToStoreListsDataDeepQuery below posts to
     * the same path without them, so any paging for that call must travel in its body.
     */
    @POST("customers/page")
    Call<PageListContainer<ToStoreModel>> getToStoreListsData(@Body RequestBody departmentModel, @Query("page") Integer page, @Query("size") Integer size);

    @POST("customers/page")
    Call<PageListContainer<ToStoreModel>> getToStoreListsDataDeepQuery(@Body RequestBody departmentModel);

    /**
     * Same path as getVipTypeTotalCount, which adds an optional parentId and decodes
     * VIPTypeListModel. Calling that one with a null parentId sends this same request.
     */
    @GET("customers/members/types")
    Call<List<MemberTypeModel>> getMemberType();

    @GET("vehicle/store/vehicle/all")
    Call<List<CarModel>> getStoreVehicleAll();

    @GET("vehicle/store/vehicle/page")
    Call<PageListContainer<CarModel>> getStoreVehicle(@Query("storeId") String storeId,@Query("page") Integer page, @Query("size") Integer size);

    /**
     * The total arrives as a String, which the caller must parse.
     */
    @GET("customers/count")
    Call<String> getVipTotal();

    @GET("departments/tree")
    Call<List<DepartmentNodeModel>> getDepartmentTree();

    /**
     * The Java parameter pageSize is sent as display, and startPage and pagesize as page and size.
     * The overload below adds playUrlProtocol and filterByUserPerm; passing null for both gives
     * the same URL as this one.
     */
    @GET("devices?")
    Call<PageListContainer<DeviceModelNew>>  getDevices(@Query("key") String key,@Query("display") Boolean pageSize,
                                                        @Query("name") String name,@Query("sn") String sn,
                                                        @Query("serviceType") String serviceType,@Query("storeId") String storeId,
                                                        @Query("status") String status,@Query("storeServer") String storeServer,
                                                        @Query("enterpriseId") String enterpriseId,
                                                        @Query("page") String startPage,
                                                        @Query("size") String pagesize);
    @GET("devices?")
    Call<PageListContainer<DeviceModelNew>>  getDevices(@Query("key") String key,@Query("display") Boolean pageSize,
                                                        @Query("name") String name,@Query("sn") String sn,
                                                        @Query("serviceType") String serviceType,@Query("storeId") String storeId,
                                                        @Query("status") String status,@Query("storeServer") String storeServer,
                                                        @Query("enterpriseId") String enterpriseId,
                                                        @Query("page") String startPage,
                                                        @Query("size") String pagesize,@Query("playUrlProtocol")String playUrlProtocol, @Query("filterByUserPerm") Boolean filterByUserPerm);

    @GET("devices/sn/{sn}")
    Call<DeviceModelNew>  findDeviceBySn(@Path("sn") String sn, @Query("playUrlProtocol") String playUrlProtocol);

    /**
     * The Integer display value is turned into text for the path: uuid d1 and display 1 give
     * devices/d1/display/1. A null display throws before sending. The PUT sends an empty body.
     */
    @PUT("devices/{uuid}/display/{display}")
    Call<Object> updateDisplay(@Path("uuid") String uuid,@Path("display") Integer display);
    @PATCH("devices/{uuid}")
    Call<String> modifyDeviceName(@Path("uuid") String uuid, @Body RequestBody device);

    /**
     * The Observable overloads need an RxJava call adapter factory registered on the Retrofit
     * builder, or calling them fails. Each subscription sends a new request, and a non-2xx status
     * reaches onError instead of onNext.
     */
    @GET("customers/filter/types")
    Observable<List<CustomerFilterTypeModel>> getCustomerFilterTypes();

    @GET("customers/filter/specialType")
    Observable<YDSpecialTypeModel> getCustomerSpecialType();

    /**
     * Sends the same GET as getCustomerSpecialType but returns a plain Call, for callers that do
     * not use RxJava.
     */
    @GET("customers/filter/specialType")
    Call<YDSpecialTypeModel> getCustomerSpecialTypeNormal();

    /**
     * A POST with only a path value, so the body is empty. The response text is emitted as a
     * single String by the Observable.
     */
    @POST("customers/recovery/{customerId}")
    Observable<String> cancleFilter(@Path("customerId") String customerId);

    /**
     * excludeTypeId travels in the query next to the path id. A null excludeTypeId sends the POST
     * with just the customer id.
     */
    @POST("customers/exclude/{customerId}")
    Observable<String> filterCustomer(@Path("customerId") String customerId, @Query("excludeTypeId") String excludeTypeId);
    /**
     * Filters go in the body and paging in the query. Both page and size are nullable and dropped
     * when null.
     */
    @POST("device/alarms/msg/page")
    Call<PageListContainer<DeviceAlarmModel>> getDeviceAlarmList(@Body RequestBody param, @Query("page") Integer page, @Query("size") Integer size);
    /**
     * storeId and deviceId fill the path. The time bounds and channel are nullable queries, so
     * channel null leaves it out.
     */
    @GET("hotspot/heatmap/{storeId}/{deviceId}")
    Call<HeatMapModel> getHeatMapUrl(@Path("storeId") String storeId, @Path("deviceId") String deviceId, @Query("startTime") Long startTime, @Query("endTime") Long endTime, @Query("channel") Integer channel);

    /**
     * The background image, area colour and area list configs below are all keyed by the same
     * deviceId and channel path pair. The Integer channel becomes path text, and null throws.
     */
    @GET("hotspot/configs/bgimg/devices/{deviceId}/{channel}")
    Call<PolymerHeatModel> getPolymerHeatMapUrl(@Path("deviceId") String deviceId, @Path("channel") Integer channel);
    @GET("hotspot/configs/area/color/devices/{deviceId}/{channel}")
    Call<PolymerHeatColorModel> getPolymerHeatColor(@Path("deviceId") String deviceId, @Path("channel") Integer channel);
    @GET("hotspot/configs/areas/devices/{deviceId}/{channel}")
    Call<List<PolymerAreaModel>> getPolymerAreaData(@Path("deviceId") String deviceId, @Path("channel") Integer channel);

    @POST("patrol_reports/drafts")
    Call<PageListContainer<PatrolReportUploadModel>> getDraftList(@Query("page") Integer page, @Query("size") Integer size, @Body HashMap<String, Object> body);

    /**
     * Sends the identifiers as a JSON-style list body through the converter. An empty list still
     * sends a request, with an empty array.
     */
    @POST("patrol_reports/drafts/delete/batch")
    Call<String> deleteDraftList( @Body List<String> uuids);
    @POST("patrol_reports/delete/batch")
    Call<String> deleteReports( @Body List<String> uuids);
    /**
     * urlType and lang fill the path. The seven query values are all Strings, including width,
     * height and the dates, so the caller formats them.
     */
    @GET("customerflow_reports/attention/iframeUrl/{urlType}/{lang}")
    Call<HeatMapRespModel> getHeatMapUrlV2(@Path("urlType") String urlType, @Path("lang") String lang, @Query("type") String type,
                                           @Query("width") String width, @Query("height") String height, @Query("beginDate") String start,
                                           @Query("endDate") String end,@Query("siteKey") String siteKey,@Query("attenAttribute") String  attenAttribute);

    @GET("videos/patrol/report/group")
    Call<PageListContainer<PatrolReportInfo>> getReportContainsVideo( @Query("page") int startPage,@Query("size") int pageSize);

    @GET("videos/patrol/report/detail")
    Call<PageListContainer<PatrolVideoInfo>> getVideosInReport( @Query("reportId") String reportId,@Query("page") int startPage,@Query("size") int pageSize);

    @GET("comments/patrol_task")
    Call<List<TaskCommentModel>> getPatrolComments(@Query("objectId") String reportId);

    /**
     * commentType is an array that repeats per element. The Java name taskId is sent as objectId.
     */
    @GET("comments/store_self_check")
    Call<List<TaskCommentModel>> getSelfCheckComments(@Query("commentType") String[] commentType,@Query("objectId") String taskId);

    @POST("customers/{storeId}/getWeatherByTime")
    Call<List<StoreBasics.WeatherBean>> getWeatherByTime(@Path("storeId")String storeId,@Body RequestBody param);

    @Headers("api-version: v3")
    @POST("customer_flow/real/store_basicstatistics")
    Call<StoreBasics> getStoreBasics(@Body RequestBody param);
    @Headers("api-version: v3")
    @POST("customer_flow/real/customer_constitute")
    Call<CustomerConstituteModel> getCustomerConstitute(@Body RequestBody param);
    @Headers("api-version: v3")
    @POST("customer_flow/real/store_rank")
    Call<StoreRankModel> getStoreRank(@Body RequestBody param);
    /**
     * The same endpoint is declared three times with different return types:
     * IndividualRealtimeIndexFlowModel, LiveDashBoardDataModel and an untyped Map. The caller
     * picks how the response is decoded by picking the method.
     */
    @Headers("api-version: v3")
    @POST("customer_flow/real/overall_indicators_store_result")
    Call<IndividualRealtimeIndexFlowModel> getCusFlowRealStoreResult(@Body RequestBody param);
    @Headers("api-version: v3")
    @POST("customer_flow/real/overall_indicators_store_result")
    Call<LiveDashBoardDataModel> getCusFlowOverallResult(@Body RequestBody param);
    @Headers("api-version: v3")
    @POST("customer_flow/real/overall_indicators_store_result")
    Call<Map<String, Object>> getCusFlowRealSimpleResult(@Body RequestBody param);
    /**
     * Paging goes in the query while the filters go in the body. The v3 header is attached as on
     * the other customer_flow methods.
     */
    @Headers("api-version: v3")
    @POST("customer_flow/analyse/store_rankinglist")
    Call<AreaStoreRankModel> getStoreRankOfArea(@Query("page") Integer page, @Query("size") Integer size, @Body RequestBody param);
    @Headers("api-version: v3")
    @POST("customer_flow/analyse/tendency_chart")
    Call<StoreTendencyModel> getCusFlowTendency(@Body RequestBody param);

    /**
     * Same path as getUsersByStors. This one posts a HashMap serialized by the converter and
     * decodes SaleAssociatedModel items rather than ContactListModel.
     */
    @POST("users/summary/stores")
    Call<PageListContainer<SaleAssociatedModel>> getSaleAssociated(@Body HashMap<String, Object> paramJson);
    @GET("common/weather/icons")
    Call<List<WeatherIconModel>> getWeatherIcons();


    /**
     * typeIds is sent as typeIdList and tagIds as tagIds, each repeating per element. Every other
     * filter is nullable and omitted when null.
     */
    @GET("vehicle/member/all")
    Call<PageListContainer<CustomerMemberModel>> getCustomerList(@Query("typeIdList") String[] typeIds,
                                                                 @Query("tagIds") String[] tagIds,@Query("name") String name,
                                                                 @Query("storeId") String storeId,@Query("enterpriseUserId") String enterpriseUserId,
                                                                 @Query("mobile") String mobile,@Query("sex") String sex,
                                                                 @Query("startTime") Long startTime, @Query("endTime") Long endTime, @Query("status") String status, @Query("page") Integer page, @Query("size") Integer size);

    /**
     * Takes the same type, store and time filters as getCustomerList, minus paging and tags, and
     * returns the counts model.
     */
    @GET("vehicle/member/count/sex")
    Call<CustomerListSumModel> getCustomerTotalCount(@Query("typeIdList") String[] typeIds,
                                                                 @Query("storeId") String storeId,@Query("enterpriseUserId") String enterpriseUserId,@Query("sex") String sex,
                                                                 @Query("startTime") Long startTime, @Query("endTime") Long endTime);

    @GET("vehicle/member/purchase/record/sum")
    Call<PurchaseSumModel> getCustomerPurchaseSum(@Query("memberId") String memberId,
                                             @Query("startTime") Long startTime,
                                             @Query("endTime") Long endTime);

    @GET("vehicle/member/purchase/record")
    Call<PageListContainer<BuyRecordModel>> getCustomerPurchaseRecords(
            @Query("memberId") String memberId,
            @Query("startTime") Long startTime,
            @Query("endTime") Long endTime, @Query("page") Integer page, @Query("size") Integer size);

    /**
     * Three path segments build the target: u1, m1 and READ give message/u1/m1/state/READ. The PUT
     * carries an empty body.
     */
    @PUT("message/{userId}/{msgId}/state/{state}")
    Call<String> sginRead(@Path("userId") String userId, @Path("msgId") String msgId, @Path("state") String state);


    /**
     * storeIds repeats per element, but groupIds is a single String, so the two filters are
     * encoded differently.
     */
    @GET("videos/upload_tasks/track/page")
    Call<PageListContainer<CustomerTrackModel>> getCustomerTrackingLists(@Query("storeIds") String[] storeIds, @Query("groupIds") String groupIds, @Query("startTime") Long startTime, @Query("endTime") Long endTime, @Query("customerType")String customerType, @Query("status") String status, @Query("page") Integer page, @Query("size") Integer size);

    @GET("videos/upload_tasks/find/trackTask/{trackTaskId}")
    Call<List<CustomerTrackVideoModel>> getTrackCustomerVideoList(@Path("trackTaskId") String trackTaskId);

    /**
     * Posts a HashMap body through the converter and decodes a list of rule summaries.
     */
    @POST("pos/warning/rule/summary")
    Call<List<PosWarningRuleModel>> getPosWarningRules(@Body HashMap<String, Object> warningRules);

    @GET("pos/count/status?")
    Call<PosStatus> getPosStatus(@Query("purchaseStartTime") Long purchaseStartTime, @Query("purchaseEndTime") Long purchaseEndTime);

    /**
     * The status travels as a query value on a PUT with no body. A null status sends the PUT with
     * only the path id.
     */
    @PUT("pos/records/purchase/{uuid}/status")
    Call<String> putChageStatus(@Path("uuid") String uuid,@Query("status") String status);

    @GET("pos/records/purchase/{uuid}/details")
    Call<CashierPollDetailsModel> getPosListDeatails(@Path("uuid") String uuid);

    /**
     * All filters are query values. The Java names type and deavisesn are sent as tagStatus and
     * deviceSn. getPosListNew below reaches the same path with POST and a map body instead.
     */
    @GET("pos/records/purchase/page")
    Call<PageListContainer<CashierPollModel>> getPosList(@Query("storeIds") String storeIds, @Query("purchaseStartTime") Long startTime, @Query("purchaseEndTime")Long endTime, @Query("status")Boolean status, @Query("inspectStatus") Boolean inspectStatus, @Query("tagStatus") Boolean type, @Query("searchWords") String searchWords, @Query("deviceSn") String deavisesn, @Query("page") Integer page, @Query("size") Integer size);

    @POST("pos/records/purchase/page")
    Call<PageListContainer<CashierPollModel>> getPosListNew(@Body HashMap<String, Object> warningRules, @Query("page") Integer page, @Query("size") Integer size);

    /**
     * Create, read and update below share the patrol_reports/pos root: POST without an id, GET and
     * PATCH with one. All decode CashierExtraDetailsModel.
     */
    @POST("patrol_reports/pos")
    Call<CashierExtraDetailsModel> newPosReport(@Body RequestBody param);

    @GET("patrol_reports/pos/{uuid}")
    Call<CashierExtraDetailsModel> queryPosReport(@Path("uuid") String uuid);

    @PATCH("patrol_reports/pos/{uuid}")
    Call<CashierExtraDetailsModel> uploadPosReport(@Path("uuid") String uuid, @Body RequestBody param);

    @GET("pos/warning/rule/play/time")
    Call<PosWarningRuleTime> getPosWaringRuleTime();

    @GET("vehicle/visit/config/revisit")
    Call<List<RevisitConfigModel>> getRevisitConfig();

    /**
     * Serializes a CreateRevisitRecordBody and decodes a Boolean. The delete below decodes a
     * Boolean as well.
     */
    @POST("vehicle/member/returnVisit/record")
    Call<Boolean> addRevisitRecord(@Body CreateRevisitRecordBody param);

    @DELETE("vehicle/member/returnVisit/record/{id}")
    Call<Boolean> deleteRevisitRecord(@Path("id") String id);

    @POST("turnover/chart/storeArea")
    Call<AreaStaDataModel> getAreaStaData(@Body RequestBody param);

    @POST("turnover/chart/buySale/num/{xaxisDisplayType}/{dateType}")
    Call<BuySaleStaModel> getBuySaleStaData(@Path("xaxisDisplayType") String xaxisDisplayType, @Path("dateType") String dateType,@Body RequestBody param);

    @POST("areas/shopping_mall/page")
    Call<PageListContainer<ShoppingMallModel>> getAreaShoppingMallList(@Body RequestBody verifyParamList, @Query("page") int prentPage, @Query("size") int pageSize);

    /**
     * Takes a scrollId plus size instead of a page number. Both the header and the raw HashMap
     * body apply only to this request. getRegularListV2 reaches the same path but decodes
     * RegularModel items.
     */
    @Headers("api-version: v2")
    @POST("customers/arrive/page")
    Call<PageListContainer<ToStoreModel>> getCustomerArrivalListV2(@Query("scrollId") String scrollId, @Query("size") int size, @Body HashMap departmentModel);

    /**
     * The totals come back as a HashMap of String to String, so numeric values need parsing by the
     * caller.
     */
    @Headers("api-version: v2")
    @POST("customers/total")
    Call<HashMap<String,String>> getCustomersTotal(@Body HashMap departmentModel);

    @Headers("api-version: v2")
    @POST("vehicle/customer/total")
    Call<HashMap<String,String>> getVehicleCustomersTotal(@Body HashMap departmentModel);

    @Headers("api-version: v2")
    @POST("vehicle/customer/arrive/page")
    Call<PageListContainer<RegularModel>> getRegularV2(@Query("scrollId") String scrollId, @Query("size") int size, @Body HashMap departmentModel);

    @POST("flow_direction/count")
    Call<List<MovingLineDataModel>> getlineAnalyData(@Body RequestBody verifyParamList);

    /**
     * Arrow configuration is keyed by device and channel in the path, like the other hotspot
     * config lookups.
     */
    @GET("hotspot/configs/flow_direction/devices/{deviceId}/{channel}")
    Call<LineAnalysisModel> getlineAnalysisArrows(@Path("deviceId") String deviceId, @Path("channel") Integer channel);

    /**
     * The three holiday calls under customerflow_reports below mirror the three under accurate.
     * Each pair takes the same body and returns the same type, and only the path root differs.
     */
    @POST("customerflow_reports/holiday/newCompare")
    Call<HolidayFlowCompareModel> getCusHolidayCompareFlow(@Body RequestBody verifyParamList);

    @POST("customerflow_reports/holiday/holidayByStore")
    Call<HolidayFlowTendencyModel> getCusHolidayFlowByStore(@Body RequestBody verifyParamList);

    @POST("customerflow_reports/holiday/avgDayHolidayFlow")
    Call<List<Map<String,Object>>> getCusHolidayAvgDayFlow(@Body RequestBody verifyParamList);

    @POST("accurate/holiday/newCompare")
    Call<HolidayFlowCompareModel> getAccHolidayCompareFlow(@Body RequestBody verifyParamList);

    @POST("accurate/holiday/holidayByStore")
    Call<HolidayFlowTendencyModel> getAccHolidayFlowByStore(@Body RequestBody verifyParamList);

    @POST("accurate/holiday/avgDayHolidayFlow")
    Call<List<Map<String,Object>>> getAccHolidayAvgDayFlow(@Body RequestBody verifyParamList);

    @GET("vehicle/member/{uuid}")
    Call<CustomerMemberModel> getVehicleMemberInfo(@Path("uuid") String uuid);

    @GET("vehicle/customer/{customerId}")
    Call<RegularModel> getCustomerInfo(@Path("customerId") String uuid);

    /**
     * Serializes an AddHeadBody and adds page and size as nullable queries.
     */
    @POST("customers/arrive/records/snaps")
    Call<PageListContainer<HeadModel>> getMemberHeads(@Body AddHeadBody param,@Query("page") Integer page,@Query("size") Integer size);

    /**
     * Relative path customers/arrive/records resolves under the base URL's path. The two constants
     * carry a /webapp prefix from the host root instead, so they reach the same path only when the
     * base URL path is /webapp/.
     */
    @GET("customers/arrive/records/{customerId}")
    Call<PageListContainer<RegularDetailsModel>> getRegularReCordsData(@Path("customerId") String customerId,@Query("page") Integer page,@Query("size") Integer size);

    @GET("customers/members/types")
    Call<List<VIPTypeListModel>> getVipTypeTotalCount(@Query("parentId") String parentId);

    @POST("customers/members/page")
    Call<PageListContainer<CustomerMemberModel>> getMemberListsData(@Body RequestBody param,@Query("page") Integer page,@Query("size") Integer size);

    @GET("customers/member/waitRevisit/all")
    Call<PageListContainer<CustomerMemberModel>> getWaitRevisitToday(@Query("page") int startPage, @Query("size") int pageSize, @Query("groupId") String groupId);

    /**
     * customerType is an array that repeats per element. arriveCount is a String and is sent as
     * given.
     */
    @GET("vehicle/customer")
    Call<PageListContainer<RegularModel>> getRegularList(@Query("arriveCount") String arriveCount,
                                                         @Query("customerType") String[] customerType,
                                                         @Query("name") String name,
                                                         @Query("storeId") String storeId,
                                                         @Query("startTime") Long startTime,
                                                         @Query("endTime") Long endTime,
                                                         @Query("page") Integer page,@Query("size") Integer size);

    @POST("user/home_page/modules/business/count")
    Call<List<ModuleResult>> getModuleBusinessCount(@Body RequestBody param);

    @GET("member/analysis/summary")
    Call<MemberAnalysSummaryModel> getMemberAnalysSummary();

    @GET("member/analysis/chart/bar/ageSex")
    Call<CommonChartModel> getMemberAnalysAgeSex();

    /**
     * The dateType path segment selects the grouping for the age trend, repurchase and register
     * charts below. Each posts the caller's body.
     */
    @POST("member/analysis/chart/bar/age/trend/{dateType}")
    Call<CommonChartModel> getMemberAnalysAgeTrend(@Path("dateType") String dateType,@Body RequestBody param);

    @POST("member/analysis/chart/bar/repurchase/{dateType}")
    Call<RePurchaseRateModel> getMemberAnalysRepurchaseRate(@Path("dateType") String dateType,@Body RequestBody param);

    @POST("member/analysis/chart/bar/register/{dateType}")
    Call<RegisterRateModel> getMemberAnalysRegisterRate(@Path("dateType") String dateType,@Body RequestBody param);

    @GET("customers/members/count")
    Call<MemberStaticModel> getMemberTotalCount();

    /**
     * Posts a typed MemberQueryModel. getMemberTotalCount above fetches the same result type with
     * a GET and no filters.
     */
    @POST("customers/members/count/sex")
    Call<MemberStaticModel> getMemberTotalCountV2(@Body MemberQueryModel body);

    @GET("patrol_reports/task/{taskId}")
    Call<PatrolReportUploadModel> getShopGatherReport(@Path("taskId") String taskId);

    /**
     * Identical to the overload above except for taskType. Passing null for it produces the same
     * URL.
     */
    @GET("patrol_reports/task/{taskId}")
    Call<PatrolReportUploadModel> getShopGatherReport(@Path("taskId") String taskId,@Query("taskType") String taskType);

    /**
     * Shares its name with the overload below, which takes only a task id and reads
     * patrol_reports/p_task/{taskId}. The argument list selects the endpoint and whether the
     * result is paged.
     */
    @GET("patrol_reports")
    Call<PageListContainer<PatrolReportUploadModel>> getShopReportList(@Query("groupId") String groupId, @Query("storeId") String storeId, @Query("startTime") Long startTime, @Query("endTime") Long endTime, @Query("keyword") String keyword, @Query("subType") String subType, @Query("status") String status, @Query("page") Integer page, @Query("size") Integer size);

    @GET("patrol_reports/p_task/{taskId}")
    Call<List<PatrolReportUploadModel>>  getShopReportList(@Path("taskId") String taskId);

    @PATCH("user/home_page/modules")
    Call<String> saveConfig(@Body RequestBody param);

    /**
     * The two menu saves below differ only in the /new suffix. sortByIndex is a nullable Boolean
     * and is dropped when null.
     */
    @POST("menus/owner/new")
    Call<String> saveUserMenuConfigNew(@Body RequestBody param, @Query("sortByIndex") Boolean sortByIndex);
    @POST("menus/owner")
    Call<String> saveUserMenuConfig(@Body RequestBody param, @Query("sortByIndex") Boolean sortByIndex);

    @GET("customers/{customerId}")
    Call<ToStoreModel> getCustomerDetailById(@Path("customerId") String customerId);

    /**
     * A POST with no body part. The uuid path segment alone identifies the report.
     */
    @POST("patrol_reports/{uuid}/export")
    Call<String> ExportEcexl(@Path("uuid") String uuid);

    @GET("workflow/process/step/can_reject")
    Call<Boolean> canRejectPatrolProcessStep(@Query("processInstanceId") String processInstanceId, @Query("stepId") String stepId);

    @POST("patrol_reports/page")
    Call<PageListContainer<PatrolReportUploadModel>> cashierListInfo(@Query("page") int page, @Query("size") Integer size, @Body RequestBody param);

    @GET("report_images/upload/config")
    Call<Map<String, Object>> checkGalleyUploadConfig();

    @GET("enterprise/existed/store/module/expire")
    Call<Map<String, Object>> checkStoreExpireModule();

    @DELETE("workflow/process/instance/delete/{processInstanceId}")
    Call<Boolean> deletePatrolProcessInstance(@Path("processInstanceId") String processInstanceId);

    /**
     * Sends the same DELETE tasks/{uuid} request as DeleteTask.
     */
    @DELETE("tasks/{uuid}")
    Call<String> deleteTask(@Path("uuid") String uuid);

    /**
     * Same endpoint as doNextPatrolProcess. The Void return discards any response body, so use
     * this one when the next-step result is not needed.
     */
    @POST("workflow/process/instance/{processInstanceId}/do_next")
    Call<Void> doNextPatrolNoData(@Path("processInstanceId") String processInstanceId, @Query("flowTaskId") String flowTaskId,
                                  @Query("patrolReportId") String patrolReportId, @Body RequestBody param);

    @POST("workflow/process/instance/{processInstanceId}/do_next")
    Call<PatrolProcessInstanceBean> doNextPatrolProcess(@Path("processInstanceId") String processInstanceId, @Query("flowTaskId") String flowTaskId,
                                                        @Query("patrolReportId") String patrolReportId, @Body RequestBody param);

    @GET("users/enterprise/{enterpriseCode}")
    Call<String> enterpriseCodeLevel(@Path("enterpriseCode") String enterpriseCode);

    @GET("enterprise/configure")
    Call<EnterpriseConfig> enterpriseConfigure();

    /**
     * Same path and header as getMultiData. This one decodes CustomeFlowMutiRespModel and the
     * other CusFlowMultiUseModel.
     */
    @Headers("api-version: v3")
    @POST("customers/statistics/dimensions/multi")
    Call<CustomeFlowMutiRespModel> fetchMultiData(@Body RequestBody param);

    @POST("report_images/post")
    Call<PageListContainer<GalleryPicModel>> fetchStorePicData(@Query("page") Integer page, @Query("size") Integer size, @Body RequestBody param);

    @GET("storages/aliyun/token")
    Call<ALiTokenModel> getALiToken();

    /**
     * startTime and endTime are primitive longs, so they are always sent and 0 goes out as 0. The
     * String filters are dropped when null. storeIds is one String value, not a repeated list.
     */
    @GET("accurate/batchflow/detail")
    Call<List<BatchFlowDetailModel>> getAccBatchFlowDetail(@Query("startTime") long startTime, @Query("endTime") long endTime,
                                                           @Query("timeType") String timeType, @Query("businessType") String businessType,
                                                           @Query("groupId") String groupId, @Query("storeIds") String storeIds);

    /**
     * Takes the same filters as getAccBatchFlowDetail plus isMonth. isMonth is a primitive boolean
     * and is always sent.
     */
    @GET("accurate/batchflow/overview")
    Call<AccBatchFlowOverviewModel> getAccBatchFlowOverview(@Query("startTime") long startTime, @Query("endTime") long endTime,
                                                            @Query("timeType") String timeType, @Query("businessType") String businessType,
                                                            @Query("groupId") String groupId, @Query("storeIds") String storeIds,
                                                            @Query("isMonth") boolean isMonth);

    @GET("accurate/batchflow/pieView")
    Call<BatchFlowDetailModel> getAccBatchFlowPieData(@Query("startTime") long startTime, @Query("endTime") long endTime,
                                                      @Query("timeType") String timeType, @Query("businessType") String businessType,
                                                      @Query("groupId") String groupId, @Query("storeIds") String storeIds);

    @POST("accurate/business/analysis/index/info")
    Call<Map<String, Object>> getAccBusinessIndexInfo(@Body RequestBody param);

    @POST("accurate/business/analysis/index/info/table")
    Call<List<AccBusinessIndexChartModel>> getAccBusinessIndexTable(@Body RequestBody param);

    @GET("accurate/customer/attributes/chart")
    Call<List<AccFlowCusConstituteModel>> getAccCusAttrChart(@Query("startTime") long startTime, @Query("endTime") long endTime,
                                                             @Query("timeType") String timeType, @Query("businessType") String businessType,
                                                             @Query("groupId") String groupId, @Query("storeIds") String storeIds);

    @GET("accurate/customer/attributes/data")
    Call<AccFlowCusConstituteModel> getAccCusAttrData(@Query("startTime") long startTime, @Query("endTime") long endTime,
                                                      @Query("timeType") String timeType, @Query("businessType") String businessType,
                                                      @Query("groupId") String groupId, @Query("storeIds") String storeIds);

    @POST("accurate/area/heat/tree")
    Call<List<AreaListModel>> getAccFlowAreaHeatTree(@Body RequestBody param);

    @POST("accurate/business/analysis/pos/tree")
    Call<List<AreaListModel>> getAccFlowBusinessPosTree(@Body RequestBody param);

    /**
     * Decodes the response as a map of String to Double. Each value must be numeric for conversion
     * to succeed.
     */
    @POST("accurate/accFlow/day_avg")
    Call<Map<String, Double>> getAccFlowDayAvg(@Body RequestBody param);

    /**
     * Values decode to Float, so large counts lose precision compared with the Double and Long
     * maps used elsewhere.
     */
    @GET("accurate/manage/funnel/summary")
    Call<Map<String, Float>> getAccFlowFunnelSummary(@Query("startTime") long startTime, @Query("endTime") long endTime,
                                                     @Query("timeType") String timeType, @Query("businessType") String businessType,
                                                     @Query("groupId") String groupId, @Query("storeIds") String storeIds);

    @GET("accurate/accFlow/indel/survey")
    Call<Map<String, Object>> getAccFlowIndexData(@Query("startTime") long startTime, @Query("endTime") long endTime,
                                                  @Query("timeType") String timeType, @Query("groupId") String groupId,
                                                  @Query("storeIds") String storeIds, @Query("businessType") String businessType);

    /**
     * page and size are primitive ints here and always sent. businessType comes after them and is
     * omitted when null.
     */
    @GET("accurate/accFlow/indel/surveyTable")
    Call<PageListContainer<Map<String, Object>>> getAccFlowIndexDetails(@Query("startTime") long startTime, @Query("endTime") long endTime,
                                                                        @Query("timeType") String timeType, @Query("groupId") String groupId,
                                                                        @Query("storeIds") String storeIds, @Query("page") int page,
                                                                        @Query("size") int size, @Query("businessType") String businessType);

    @GET("accurate/accFlow/detail/getIndexType")
    Call<List<CusFlowIndexModel>> getAccFlowIndexType();

    @GET("accurate/newInStore/flow/indel/surveyTable")
    Call<List<Map<String, Object>>> getAccFlowNewInStoreIndexDetails(@Query("startTime") long startTime, @Query("endTime") long endTime,
                                                                     @Query("timeType") String timeType, @Query("groupId") String groupId,
                                                                     @Query("storeIds") String storeIds, @Query("businessType") String businessType);

    @POST("accurate/accFlow/detail/table")
    Call<PageListContainer<Map<String, Object>>> getAccFlowRankDetails(@Query("page") int page, @Query("size") int size, @Body RequestBody param);

    /**
     * isChain and isMonth are nullable Booleans, unlike the primitive isMonth of
     * getAccBatchFlowOverview. Either can be left out by passing null.
     */
    @GET("accurate/accFlow/real/survey")
    Call<Map<String, Object>> getAccFlowRealIndexData(@Query("startTime") long startTime, @Query("endTime") long endTime,
                                                      @Query("timeType") String timeType, @Query("isChain") Boolean isChain,
                                                      @Query("isMonth") Boolean isMonth, @Query("groupId") String groupId,
                                                      @Query("storeIds") String storeIds);

    @GET("accurate/accFlow/real/storeRank")
    Call<List<Map<String, Object>>> getAccFlowRealStoreRank(@Query("startTime") long startTime, @Query("endTime") long endTime,
                                                            @Query("timeType") String timeType, @Query("indexType") String indexType,
                                                            @Query("groupId") String groupId, @Query("storeIds") String storeIds);

    @GET("accurate/accFlow/real/surveyLine")
    Call<AccFlowTendencyModel> getAccFlowRealTendency(@Query("startTime") long startTime, @Query("endTime") long endTime,
                                                      @Query("timeType") String timeType, @Query("indexType") String indexType,
                                                      @Query("isChain") Boolean isChain, @Query("isMonth") Boolean isMonth,
                                                      @Query("groupId") String groupId, @Query("storeIds") String storeIds);

    @GET("accurate/newInStore/flow/index/getSetting")
    Call<Map<String, Object>> getAccFlowSettings();

    @GET("accurate/accFlow/tree")
    Call<List<AreaListModel>> getAccFlowStoreTree();

    @GET("accurate/accFlow/indel/surveyLine")
    Call<AccFlowTendencyModel> getAccFlowTendency(@Query("startTime") long startTime, @Query("endTime") long endTime,
                                                  @Query("timeType") String timeType, @Query("indexType") String indexType,
                                                  @Query("groupId") String groupId, @Query("storeIds") String storeIds,
                                                  @Query("isMonth") Boolean isMonth, @Query("businessType") String businessType);

    /**
     * Takes two time windows, current and last, as four primitive longs that are always sent, so
     * both periods must be supplied.
     */
    @GET("accurate/accFlow/indel/wander")
    Call<AccFlowWanderModel> getAccFlowWander(@Query("currentStartTime") long currentStartTime, @Query("currentEndTime") long currentEndTime,
                                              @Query("lastStartTime") long lastStartTime, @Query("lastEndTime") long lastEndTime,
                                              @Query("timeType") String timeType, @Query("groupId") String groupId,
                                              @Query("storeIds") String storeIds);

    @GET("accurate/area/heat/business_time")
    Call<Map<String, String>> getAccHeatBusinessTime(@Query("groupId") String groupId, @Query("storeId") String storeId,
                                                     @Query("businessType") String businessType);

    @GET("accurate/newInStore/flow/getStoreAreaId")
    Call<List<AccInStoreAreaModel>> getAccInStoreAreas(@Query("storeIds") String storeIds, @Query("businessType") String businessType);

    @GET("accurate/newInStore/flow/indel/survey")
    Call<AccInStoreAreaFlowModel> getAccInStoreFlowIndexData(@Query("startTime") long startTime, @Query("endTime") long endTime,
                                                             @Query("timeType") String timeType, @Query("businessType") String businessType,
                                                             @Query("floorId") String floorId);

    @GET("accurate/newInStore/flow/getAllStoreAreaNewIndelSurvey")
    Call<List<AccInStoreAreaModel>> getAccInStoreIndelSurvey(@Query("startTime") long startTime, @Query("endTime") long endTime,
                                                             @Query("timeType") String timeType, @Query("businessType") String businessType,
                                                             @Query("storeIds") String storeIds);

    @GET("accurate/realtime/passflow/index/flow")
    Call<AccRealtimeIndexFlowModel> getAccRealtimeIndexFlow(@Query("startTime") long startTime, @Query("endTime") long endTime,
                                                            @Query("timeType") String timeType, @Query("businessType") String businessType,
                                                            @Query("groupId") String groupId, @Query("storeIds") String storeIds);

    /**
     * type is an array that repeats per element. version and navigationStatus are single values,
     * each dropped when null.
     */
    @GET("menus/owner/v2")
    Call<List<AppHomeConfigModel>> getAppHomeConfig(@Query("version") String version, @Query("type") String[] type,
                                                    @Query("navigationStatus") String navigationStatus);

    @GET("store_groups/findAllByAreaType")
    Call<List<BrandModel>> getAreaByType(@Query("areaType") String areaType);

    @GET("attendance/records/last")
    Call<AttendanceRecord> getAttendanceLastRecord(@Query("storeId") String storeId);

    @POST("attendance/records")
    Call<PageListContainer<AttendanceRecord>> getAttendanceRecords(@Body RequestBody param, @Query("page") int page, @Query("size") int size);

    @GET("attendance/settings")
    Call<AttendanceConfig> getAttendanceSettings();

    @GET("banners")
    Call<List<AppBannerModel>> getBannerData();

    /**
     * Times are Strings in this batch family. desc is a primitive boolean, so the sort direction
     * is always sent. page and size are primitive ints.
     */
    @GET("customer_flow/batch/details")
    Call<PageListContainer<BatchTableModel>> getBatchDetail(@Query("timeType") String timeType, @Query("inStorePtId") String inStorePtId,
                                                            @Query("storeId") String storeId, @Query("groupId") String groupId,
                                                            @Query("startTime") String startTime, @Query("endTime") String endTime,
                                                            @Query("sortField") String sortField, @Query("desc") boolean desc,
                                                            @Query("page") int page, @Query("size") int size);

    @GET("customer_flow/batch/tendency_chart")
    Call<BatchTendencyModel> getBatchFlowTendency(@Query("timeType") String timeType, @Query("inStorePtId") String inStorePtId,
                                                  @Query("storeId") String storeId, @Query("groupId") String groupId,
                                                  @Query("startTime") String startTime, @Query("endTime") String endTime);

    @GET("customer_flow/batch/scale")
    Call<BatchScaleModel> getBatchScale(@Query("timeType") String timeType, @Query("inStorePtId") String inStorePtId,
                                        @Query("storeId") String storeId, @Query("groupId") String groupId,
                                        @Query("startTime") String startTime, @Query("endTime") String endTime);

    @GET("customers/members/purchase/records/{memberId}")
    Call<PageListContainer<BuyRecordModel>> getBuyRecordsData(@Path("memberId") String memberId, @Query("page") Integer page, @Query("size") Integer size);

    @GET("customers/members/purchase/records/{memberId}/total")
    Call<BuyRecordTotalModel> getBuyTotalData(@Path("memberId") String memberId);

    /**
     * Covered and not-covered details take the same body and paging and return the same
     * PatrolCoverDetail page. Only the path differs.
     */
    @POST("patrol_action_statistics/store_cover/covered")
    Call<PageListContainer<PatrolCoverDetail>> getCoverdDetail(@Body RequestBody param, @Query("page") int page, @Query("size") int size);

    /**
     * Decodes into a HashMap whose values are lists of CusFlowCompareAreaModel. The keys come from
     * the response through the converter.
     */
    @POST("customerflow_reports/customer_flow/compare/tendency")
    Call<HashMap<String, List<CusFlowCompareAreaModel>>> getCusFlowAreaCompareData(@Body CusFlowAreaCompareBean param);

    @POST("customerflow_reports/customer_flow/compare/storeRank")
    Call<HashMap<String, List<CusFlowCompareAreaModel>>> getCusFlowAreaStoreRank(@Body CusFlowAreaStoreRankBean param);

    @GET("customerflow_reports/attention/analyse/store/{storeId}")
    Call<List<AttentionLevelBean>> getCusFlowAttention(@Path("storeId") String storeId, @Query("startTime") Long startTime,
                                                       @Query("endTime") Long endTime, @Query("timeType") String timeType,
                                                       @Query("attenAttribute") String attenAttribute);

    @POST("flow/statistics/boxplot/visited")
    Call<List<BoxPlotDataModel>> getCusFlowBoxplot(@Body RequestBody param);

    @POST("flow/visited/list/date")
    Call<List<CusFlowCountResp>> getCusFlowByDate(@Body RequestBody param);

    @POST("flow/visited/list/store")
    Call<List<CusFlowCountResp>> getCusFlowByStore(@Body RequestBody param);

    /**
     * The paged form of getCusFlowByStore still returns a plain List. Paging lives only in the
     * primitive page and size query values.
     */
    @POST("flow/visited/list/store/page")
    Call<List<CusFlowCountResp>> getCusFlowByStoreByPages(@Body RequestBody param, @Query("page") int page, @Query("size") int size);

    @POST("customerflow_reports/customer_flow/compare/tendency/storeIndex")
    Call<List<CusFlowCompareStoreModel>> getCusFlowCompareData(@Body CusFlowCompareBean param);

    @POST("flow/visited/count")
    Call<CusFlowTotalCountResp> getCusFlowCount(@Body RequestBody param);

    @POST("flow/statistics/purchase_rate")
    Call<List<CusSalesAmountResp>> getCusFlowPurchaseRate(@Body RequestBody param);

    @POST("flow/statistics/visited/unit_price")
    Call<List<CusUnitPriceResp>> getCusFlowUnitPrice(@Body RequestBody param);

    @POST("flow/statistics/visited")
    Call<StatisticsVisitedModel> getCusFlowVisited(@Body RequestBody param);

    @POST("customerflow_reports/customers/compare/group/customer_constitute")
    Call<HashMap<String, CusUnitCompareModel>> getCusUnitAreaCompareData(@Body RequestBody param);

    @POST("customerflow_reports/customers/compare/group/store_constitute")
    Call<List<CusUnitCompareModel>> getCusUnitStoreCompareData(@Body RequestBody param);

    @POST("customers/page/new")
    Call<PageListContainer<ToStoreModel>> getCustomerArrivalList(@Body HashMap<String, Object> body, @Query("page") Integer page, @Query("size") Integer size);

    @GET("customers/confirmicons")
    Call<CustomerConfirmModel> getCustomerConfirmIcons(@Query("memberId") String memberId);

    /**
     * Decodes into a map of String to Long.
     */
    @POST("customers/holidays/flow_avg")
    Call<Map<String, Long>> getCustomerHolidaysAvgFlow(@Body RequestBody param);

    @POST("device/alarms/statistics/store/rank")
    Call<List<Map<String, Object>>> getDeviceAlarmsStoreRank(@Body RequestBody param);

    @POST("device/alarms/statistics/trend")
    Call<List<Map<String, Object>>> getDeviceAlarmsTrend(@Body RequestBody param);

    @POST("device/alarms/statistics/type")
    Call<List<Map<String, Object>>> getDeviceAlarmsType(@Body RequestBody param);

    @POST("devices/offline_log/store_count")
    Call<PageListContainer<DeviceOffLogStoreModel>> getDeviceOfflineLogStoreCount(@Body RequestBody param, @Query("page") Integer page, @Query("size") Integer size);

    @POST("devices/offline_log/statistics/store_rank")
    Call<List<StoreRankInfoModel>> getDeviceOfflineLogStoreRank(@Body RequestBody param);

    @POST("devices/offline_log/statistics/device_type")
    Call<List<Map<String, Object>>> getDeviceOfflineLogTypeStat(@Body RequestBody param);

    @GET("store_groups/all/tree")
    Call<List<DistrictShopModel>> getDistrictModel();

    @POST("flow/statistics/area_revenue")
    Call<List<AreaRevenueResp>> getFlowAreaRevenue(@Body RequestBody param);

    @POST("flow/statistics/area_visited")
    Call<List<AreaRevenueResp>> getFlowAreaVisited(@Body RequestBody param);

    @GET("flow/groups")
    Call<List<SelfChooseModel>> getFlowGroups();

    @POST("customer_flow")
    Call<ArrayList<CusFlowInfoModel>> getFlowInfo(@Body RequestBody param);

    @GET("customerflow_reports/manage/funnel/summary")
    Call<Map<String, Object>> getIndividualFunnelSummary(@Query("startTime") long startTime, @Query("endTime") long endTime,
                                                         @Query("timeType") String timeType, @Query("groupId") String groupId,
                                                         @Query("storeIds") String storeIds);

    @GET("message/getOwnerConfig")
    Call<MSGNotifyConfigModel> getMSGNotificationConfig(@Query("appVersion") String appVersion);

    @GET
    Call<PageListContainer<RegularVisitRecordModel>> getMemberVisitRecords(@Url String url, @Query("memberId") String memberId,
                                                                           @Query("startTime") Long startTime, @Query("endTime") Long endTime,
                                                                           @Query("page") Integer page, @Query("size") Integer size);

    @GET("customers/members/tags")
    Call<List<SelfTagModel>> getMembersTags();

    @Headers("api-version: v3")
    @POST("customers/statistics/dimensions/multi")
    Call<CusFlowMultiUseModel> getMultiData(@Body RequestBody param);

    /**
     * realType fills the path segment. page and size are primitive ints and always sent. The raw
     * HashMap body is serialized by the converter.
     */
    @Headers("api-version: v3")
    @POST("customers/statistics/dimensions/store/{realType}")
    Call<PageListContainer<HashMap<String, Object>>> getMultiDataStore(@Path("realType") String realType, @Query("page") int page,
                                                                       @Query("size") int size, @Body HashMap body);

    @POST("patrol_action_statistics/store_cover/not_covered")
    Call<PageListContainer<PatrolCoverDetail>> getNotCoverDetail(@Body RequestBody param, @Query("page") int page, @Query("size") int size);

    @POST("operation/alerts/statistics/store_rank")
    Call<List<StoreRankInfoModel>> getOperationAlarmsStoreRank(@Body RequestBody param);

    @POST("operation/alerts/statistics/type")
    Call<List<Map<String, Object>>> getOperationAlarmsTypeDetails(@Body RequestBody param);

    @POST("patrol_action_statistics/status")
    Call<List<PatrolActionStatisticStatus>> getPatrolActioinStatus(@Body RequestBody param);

    @POST("patrol_action_statistics/duration")
    Call<PageListContainer<PatrolActionDuration>> getPatrolActionDuration(@Body RequestBody param, @Query("page") int page, @Query("size") int size);

    @POST("patrol_action_statistics/step/by_status")
    Call<List<Map<String, Object>>> getPatrolActionStepByStatus(@Body RequestBody param);

    @POST("patrol_action_statistics/step/detail")
    Call<PageListContainer<PatrolStepDetailModel>> getPatrolActionStepDetail(@Body RequestBody param, @Query("page") int page, @Query("size") int size);

    @POST("patrol_action_statistics/step/overdue")
    Call<PageListContainer<PatrolStepOverdueModel>> getPatrolActionStepOverdue(@Body RequestBody param, @Query("page") int page, @Query("size") int size);

    /**
     * Same endpoint as getPatrolActionStepOverdue. Items decode as untyped maps here instead of
     * PatrolStepOverdueModel.
     */
    @POST("patrol_action_statistics/step/overdue")
    Call<PageListContainer<Map<String, Object>>> getPatrolActionStepOverdueList(@Body RequestBody param, @Query("page") int page, @Query("size") int size);

    @POST("patrol_action_statistics/store_cover")
    Call<PatrolActionStoreCover> getPatrolActionStoreCovers(@Body RequestBody param);

    @POST("patrol_action_statistics/type")
    Call<PatrolActionCategory> getPatrolActionType(@Body RequestBody param);

    @POST("patrol_action_statistics/type/detail")
    Call<PageListContainer<PatrolActionCategory>> getPatrolActionTypeDetail(@Body RequestBody param, @Query("page") int page, @Query("size") int size);

    @POST("patrol_action_statistics/finish_on_time")
    Call<PatrolActionFinishOnTime> getPatrolFinishOnTime(@Body RequestBody param);

    @POST("patrol_action_statistics/finish_on_time/detail")
    Call<PageListContainer<PatrolActionFinishDetailModel>> getPatrolFinishOnTimeDetail(@Body RequestBody param, @Query("page") int page, @Query("size") int size);

    @POST("patrol_result/statistics/importance/count")
    Call<List<PatrolScoreImportanceModel>> getPatrolStatImportanceCount(@Body RequestBody param);

    @POST("patrol_result/statistics/liable/person")
    Call<PageListContainer<PatrolLiablePersonModel>> getPatrolStatLiablePerson(@Body RequestBody param, @Query("page") int page, @Query("size") int size);

    @GET("patrol_templates/{uuid}")
    Call<PatrolTemplateModel> getPatrolTemplateDetail(@Path("uuid") String uuid);

    @GET("users/mobile/{enterpriseAccount}/{account}")
    Call<PhoneNumberModel> getPhoneNumberByAccount(@Path("enterpriseAccount") String enterpriseAccount, @Path("account") String account);

    @GET("pos/process/records")
    Call<List<PosRecord>> getPosProcessRecords(@Query("purchaseRecordId") String purchaseRecordId);

    @POST("pos/statis/summary")
    Call<PosStatisticsModel> getPosStatisSummary(@Body RequestBody param);

    @Headers("api-version: v2")
    @POST("customers/arrive/page")
    Call<PageListContainer<RegularModel>> getRegularListV2(@Query("scrollId") String scrollId, @Query("size") int size, @Body HashMap body);

    /**
     * Like getMemberVisitRecords, the full path comes from the url argument, but only paging is
     * appended, with no member or time filters.
     */
    @GET
    Call<PageListContainer<RegularVisitRecordModel>> getRegularVisitRecords(@Url String url, @Query("page") Integer page, @Query("size") Integer size);

    @GET("patrol_reports/{uuid}")
    Call<PatrolReportUploadModel> getReportDetails(@Path("uuid") String uuid);

    @POST("flow/sales/amount")
    Call<List<CusSalesAmountResp>> getSalesAmount(@Body RequestBody param);

    /**
     * Paging goes in the query, yet the result is a plain List rather than a paged container, so
     * no total count comes back with it.
     */
    @POST("flow/sales/amount/page")
    Call<List<CusSalesAmountResp>> getSalesAmountByPage(@Body RequestBody param, @Query("page") int page, @Query("size") int size);

    @POST("flow/sales/amount/boxplot")
    Call<List<BoxPlotDataModel>> getSalesBoxplot(@Body RequestBody param);

    @POST("flow/sales/count")
    Call<CusSalesCountResp> getSalesCount(@Body RequestBody param);

    /**
     * Posts a typed CapabilitBean serialized by the converter and decodes a list of capability
     * rows.
     */
    @POST("customerflow_reports/customers/compare/storeAndGroup/capability")
    Call<List<CusCapabilityModel>> getStoreOrAreaCapability(@Body CapabilitBean param);

    @GET("report_images")
    Call<PageListContainer<GalleryPicModel>> getStorePicData(@Query("keyword") String keyword, @Query("executor") String executor,
                                                             @Query("startReportTime") Long startReportTime, @Query("endReportTime") Long endReportTime,
                                                             @Query("reportImageType") String reportImageType, @Query("page") Integer page,
                                                             @Query("size") Integer size);

    @GET("message/unReadType/count")
    Call<UnreadMessageModel> getUnreadTypeCount(@Query("appVersion") String appVersion);

    /**
     * Three path segments carry the id, type and new status. The POST has no body part and sends
     * an empty body.
     */
    @POST("message/config/update/{msgId}/{type}/{status}")
    Call<String> modifyMSGNotificationConfig(@Path("msgId") String msgId, @Path("type") String type, @Path("status") String status);

    @GET("workflow/process/form_data/{processInstanceId}")
    Call<PatrolProcessFormBean> queryPatrolProcessForm(@Path("processInstanceId") String processInstanceId);

    /**
     * version is an optional query value, dropped when null.
     */
    @GET("workflow/process/instance/{processInstanceId}")
    Call<PatrolProcessInstanceBean> queryPatrolProcessInstance(@Path("processInstanceId") String processInstanceId, @Query("version") String version);

    @GET("workflow/process/progress/{processInstanceId}/rectify_user")
    Call<List<UserInfoModel>> queryProcessRectifiers(@Path("processInstanceId") String processInstanceId);

    @GET("workflow/process/step_instance")
    Call<List<PatrolProcessStepBean>> queryProcessSchedule(@Query("processInstanceId") String processInstanceId);

    @PUT("message/read/all")
    Call<String> readAllMessages(@Query("type") String type);

    @POST("message/device_abnormal")
    Call<Void> remindStoreManagers(@Body RequestBody param);

    /**
     * Both identifiers are query values on a POST with no body part, so Retrofit sends an empty
     * body.
     */
    @POST("workflow/process/step/retract")
    Call<PatrolProcessInstanceBean> retractPatrolProcessStep(@Query("processInstanceId") String processInstanceId, @Query("stepId") String stepId);

    /**
     * Sign-in and sign-out below both return Call<Void>. Retrofit discards the response body, so
     * success is known only from the status code.
     */
    @POST("attendance/signin")
    Call<Void> signInAttendance(@Body RequestBody param);

    @POST("attendance/signout")
    Call<Void> signOutAttendance(@Body RequestBody param);

    @PUT("message/deviceAlarm/read/{msgId}")
    Call<String> signReadWithDeviceAlarm(@Path("msgId") String msgId);

    @PUT("message/operationAlarm/read/{msgId}")
    Call<String> signReadWithOperationAlert(@Path("msgId") String msgId);

    /**
     * All three values travel in the query string. The body is empty, and the started instance is
     * decoded as PatrolProcessInstanceBean.
     */
    @POST("workflow/process/instance/start")
    Call<PatrolProcessInstanceBean> startPatrolProcess(@Query("storeId") String storeId, @Query("taskId") String taskId, @Query("subType") String subType);

}
