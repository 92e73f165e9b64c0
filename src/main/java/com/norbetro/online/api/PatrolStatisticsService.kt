/*
 * Declares the Retrofit interface for the patrol-result statistics calls, each returning an RxJava
 * Observable of the parsed response. Every call POSTs a HashMap of filter values as the request
 * body. The paged calls add page and size as query parameters and return a PagingData wrapper. The
 * others return a single aggregate object or a month-trend list.
 */
package com.norbetro.online.api

import com.norbetro.online.model.patrolstatistics.PatrolResultStatisticsOther
import com.norbetro.online.model.patrolstatistics.PatrolStatisticsCheckItem
import com.norbetro.online.model.patrolstatistics.PatrolStatisticsMainIndicators
import com.norbetro.online.model.patrolstatistics.PatrolStatisticsMonthResultTrend
import com.norbetro.online.model.patrolstatistics.PatrolStatisticsStoreProblem

import io.reactivex.Observable

import java.util.HashMap

import retrofit2.http.Body
import retrofit2.http.POST
import retrofit2.http.Query

/**
 * The count and detail calls share an item type, so the same model serves as the totals and as
 * each paged row. Examples are mainIndicators with mainIndicatorsDetail and otherPatrol with
 * otherPatrolDetail. The relative paths resolve against the Retrofit base URL.
 */
interface PatrolStatisticsService {
  //巡检质量-巡检结果-主要指标-统计
  @POST("patrol_result/statistics/count")
  fun mainIndicators(@Body params: HashMap<String, Any>): Observable<PatrolStatisticsMainIndicators>

  //巡检质量-巡检结果-主要指标-明细
  @POST("patrol_result/statistics/detail")
  fun mainIndicatorsDetail(@Body params: HashMap<String, Any>, @Query("page") page: Int, @Query("size") size: Int): Observable<PagingData<PatrolStatisticsMainIndicators>>

  //巡检质量-巡检结果-巡检结果月度趋势
  @POST("patrol_result/statistics/trend")
  fun monthResultTrend(@Body params: HashMap<String, Any>): Observable<MutableList<PatrolStatisticsMonthResultTrend>>

  //巡检质量-巡检结果-违规项排行
  @POST("patrol_result/statistics/check_item")
  fun checkItemRank(@Body params: HashMap<String, Any>, @Query("page") page: Int, @Query("size") size: Int): Observable<PagingData<PatrolStatisticsCheckItem>>

  //巡检质量-巡检结果-问题门店排行
  @POST("patrol_result/statistics/store_problem")
  fun storeProblemRank(@Body params: HashMap<String, Any>, @Query("page") page: Int, @Query("size") size: Int): Observable<PagingData<PatrolStatisticsStoreProblem>>

  //巡检质量-其他巡检-其他巡检
  @POST("patrol_result/statistics/other/inspect/count")
  fun otherPatrol(@Body params: HashMap<String, Any>): Observable<PatrolResultStatisticsOther>

  //巡检质量-其他巡检-其他巡检列表
  @POST("patrol_result/statistics/other/inspect/detail")
  fun otherPatrolDetail(@Body params: HashMap<String, Any>, @Query("page") page: Int, @Query("size") size: Int): Observable<PagingData<PatrolResultStatisticsOther>>

}
