/*
 * Wraps the customer-flow endpoints in blocking calls that each return a CommonResp or null. Every
 * method follows the same path: it builds a Retrofit Call from RetrofitManager.retrofitService
 * (two methods use multiVerService), runs it with execute() on the calling thread, and hands the
 * Response to RetrofitManager.transFormer. Some methods pass their arguments straight to the
 * service method. Others first collect them in a map and turn it into a request body with
 * RetrofitManager.switchModelToBody. Any exception thrown by execute() or transFormer is printed
 * and becomes a null return, so a null result looks the same whatever the cause.
 */
package com.norbetro.online.retrofit.api

import com.norbetro.online.retrofit.RetrofitManager
import com.norbetro.online.retrofit.model.AreaListModel
import com.norbetro.online.retrofit.model.CommonResp
import com.norbetro.online.retrofit.model.PageListContainer
import com.norbetro.online.retrofit.model.cusflow.AccBatchFlowOverviewModel
import com.norbetro.online.retrofit.model.cusflow.AccFlowCusConstituteModel
import com.norbetro.online.retrofit.model.cusflow.AccFlowTendencyModel
import com.norbetro.online.retrofit.model.cusflow.AccFlowWanderModel
import com.norbetro.online.retrofit.model.cusflow.BatchFlowDetailModel
import com.norbetro.online.retrofit.model.cusflow.IndividualRealtimeIndexFlowModel
import com.norbetro.online.retrofit.model.cusflow.StoreBasics
import com.norbetro.online.viewmodel.CusFlowIndexModel

/**
 * A stateless singleton with no fields. Because execute() blocks until the server answers or
 * fails, each method must be called from a background thread, not the Android main thread.
 */
object CusFlowApi {
    /**
     * 获取店铺树
     */
    fun getAccFlowStoreTree(): CommonResp<List<AreaListModel>>? {
        // The Call is created outside the try block. Only exceptions from execute() and
        // transFormer are caught here, and anything thrown while building the call reaches the
        // caller. Every method below uses this same layout.
        val accFlowStoreTree = RetrofitManager.retrofitService.getAccFlowStoreTree()
        try {
            // execute() sends the request synchronously. It returns the Response, or throws
            // IOException on network failure, which the catch below absorbs.
            val response = accFlowStoreTree.execute()
            return RetrofitManager.transFormer(response)
        } catch (e: Exception) {
            // The stack trace is only printed, not passed on. Control falls through to return
            // null, so callers must treat null as "request or conversion failed".
            e.printStackTrace()
        }
        return null
    }

    /**
     * 获取对比类型
     */
    fun getAccFlowSettings(): CommonResp<Map<String, Any>>? {
        // Takes no arguments, and the result is an untyped Map<String, Any>. Callers must cast
        // each value to the type they expect.
        val accFlowStoreTree = RetrofitManager.retrofitService.getAccFlowSettings()
        try {
            val response = accFlowStoreTree.execute()
            return RetrofitManager.transFormer(response)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return null
    }

    /**
     * 获取业务区域
     */
    fun getAccFlowBusinessPosTree(): CommonResp<List<AreaListModel>>? {
        // The body holds one key, businessType, whose value is a list with one fixed code. The
        // server therefore receives an array even though it has a single element.
        val map: MutableMap<String, Any> = HashMap()
        map["businessType"] = listOf("BM00019")
        // switchModelToBody turns the map into the request body before the try block, so a failure
        // during that conversion is not caught here.
        val accFlowStoreTree = RetrofitManager.retrofitService.getAccFlowBusinessPosTree(
            RetrofitManager.switchModelToBody(map)
        )
        try {
            val response = accFlowStoreTree.execute()
            return RetrofitManager.transFormer(response)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return null
    }


    /**
     * 获取精准客流指标统计类型
     */
    fun getAccurateIndexes(): CommonResp<List<CusFlowIndexModel>>? {
        // The service method is named getAccFlowIndexType. Its result is typed with
        // CusFlowIndexModel from the viewmodel package, so this API layer depends on that class.
        val accFlowIndexType = RetrofitManager.retrofitService.getAccFlowIndexType()
        try {
            val response = accFlowIndexType.execute()
            return RetrofitManager.transFormer(response)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return null
    }

    /**
     * 获取精准客流指标数据
     */
    fun getIndexData(
        startTime: Long,
        endTime: Long,
        timeType: String,
        groupId: String? = null,
        storeIds: String? = null,
        businessType: String? = null
    ): CommonResp<Map<String, Any>>? {
        // The arguments are forwarded positionally in the order the service declares them. The
        // three nullable filters are passed through as given, including nulls.
        val accFlowIndexData = RetrofitManager.retrofitService.getAccFlowIndexData(
            startTime, endTime, timeType, groupId, storeIds, businessType
        )
        try {
            val response = accFlowIndexData.execute()
            return RetrofitManager.transFormer(response)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return null
    }

    /**
     * @param startTime 开始时间
     * @param endTime   结束时间
     * @param timeType  时间维度
     * @param groupId   集团id，gatherDimension为2时传
     * @param storeIds  门店ids，gatherDimension为1时传
     * @return 结果
     */
    fun getIndexDetails(
        startTime: Long,
        endTime: Long,
        timeType: String,
        groupId: String? = null,
        storeIds: String? = null,
        page: Int,
        size: Int = 20,
        businessType: String? = null
    ): CommonResp<PageListContainer<Map<String, Any>?>>? {
        // page has no default but size defaults to 20. For example, getIndexDetails(s, e, t, page
        // = 2) asks the service for page 2 with 20 rows, and the rows may be null maps inside the
        // PageListContainer.
        val accFlowIndexDetails =
            RetrofitManager.retrofitService.getAccFlowIndexDetails(
                startTime,
                endTime,
                timeType,
                groupId,
                storeIds,
                page,
                size,
                businessType
            )
        try {
            val response = accFlowIndexDetails.execute()
            return RetrofitManager.transFormer(response)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return null
    }

    /**
     * 获取精准客流指标趋势数据
     */
    fun getAccurateTendency(
        startTime: Long,
        endTime: Long,
        timeType: String,
        indexType: String,
        isMonth: Boolean,
        groupId: String? = null,
        storeIds: String? = null,
        businessType: String? = null
    ): CommonResp<AccFlowTendencyModel>? {
        // The service takes isMonth after storeIds, not after indexType as in this method's
        // parameter list. timeType and indexType are both Strings, so swapping them would still
        // compile but send the wrong values. Keep this order in step with the service declaration.
        val accFlowTendency =
            RetrofitManager.retrofitService.getAccFlowTendency(
                startTime,
                endTime,
                timeType,
                indexType,
                groupId,
                storeIds,
                isMonth,
                businessType
            )
        try {
            val response = accFlowTendency.execute()
            return RetrofitManager.transFormer(response)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return null
    }

    /**
     * 获取精准客流徘徊数据
     */
    fun getAccurateWander(
        currentStartTime: Long,
        currentEndTime: Long,
        lastStartTime: Long,
        lastEndTime: Long,
        timeType: String,
        groupId: String? = null,
        storeIds: String? = null
    ): CommonResp<AccFlowWanderModel>? {
        // Sends two time windows, the current one and the previous one, as four separate bounds
        // plus the filters. Unlike the neighbouring accurate-flow calls, there is no businessType
        // argument.
        val accFlowWander = RetrofitManager.retrofitService.getAccFlowWander(
            currentStartTime, currentEndTime, lastStartTime, lastEndTime, timeType, groupId, storeIds
        )
        try {
            val response = accFlowWander.execute()
            return RetrofitManager.transFormer(response)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return null
    }

    /**
     * 获取精准客流新老列表
     */
    fun getAccFlowNewInStoreIndexDetails(
        startTime: Long,
        endTime: Long,
        timeType: String,
        groupId: String? = null,
        storeIds: String? = null,
        businessType: String? = null
    ): CommonResp<List<Map<String, Any>?>>? {
        // Entries in the returned list are typed Map<String, Any>?, so each element must be
        // null-checked before its keys are read.
        val accFlowNewInStoreIndexDetails =
            RetrofitManager.retrofitService.getAccFlowNewInStoreIndexDetails(
                startTime, endTime, timeType, groupId, storeIds, businessType
            )
        try {
            val response = accFlowNewInStoreIndexDetails.execute()
            return RetrofitManager.transFormer(response)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return null
    }

    /**
     * 指标排名列表
     *
     * @param startTime    开始时间
     * @param endTime      结束时间
     * @param timeType     固定时间维度、日、周、节假日、月、季、年、时段， 见时间维度
     * @param sortType     排序指标（goStorePeoples-进店客流）
     * @param isDesc       排序方式（1-降序）
     * @param storeIds     门店ids
     * @param groupId      集团id
     * @param page         页码
     * @param size         每页数量
     * @return 结果
     */
    fun getIndexRankDetails(
        startTime: String,
        endTime: String,
        timeType: String,
        sortType: String,
        isDesc: Int,
        storeIds: List<String>? = null,
        groupId: String? = null,
        page: Int,
        size: Int = 20,
        businessType: String? = null
    ): CommonResp<PageListContainer<Map<String, Any>>>? {
        // Unlike the query-style methods, the filters go into a body built from this map, while
        // page and size go as separate service arguments.
        val map: MutableMap<String, Any?> = HashMap()
        // Null storeIds and groupId are still put into the map as explicit null values. Whether
        // they reach the server as nulls or are dropped depends on switchModelToBody.
        map["storeIds"] = storeIds
        map["groupId"] = groupId
        // startTime and endTime are Strings here, not the Long timestamps the other methods take.
        // Callers must format them before calling.
        map["startTime"] = startTime
        map["endTime"] = endTime
        map["timeType"] = timeType
        map["sortType"] = sortType
        map["isDesc"] = isDesc
        // A single businessType is wrapped in a one-element list, while null stays null. For
        // example, "A" becomes ["A"], so the body field is either an array or null, never a bare
        // string.
        map["businessType"] = if (null == businessType) null else listOf(businessType)
        val accFlowRankDetails =
            RetrofitManager.retrofitService.getAccFlowRankDetails(page, size, RetrofitManager.switchModelToBody(map))
        try {
            val response = accFlowRankDetails.execute()
            return RetrofitManager.transFormer(response)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return null
    }

    /**
     * 获取实时客流指标数据
     *
     * @param startTime 开始时间
     * @param endTime   结束时间
     * @param timeType  时间维度
     * @param isChain   是否对比 true-是 ,false-否
     * @param isMonth   是否只显示当月的数据,true-是，false-否
     * @param groupId   集团id，gatherDimension为2时传
     * @param storeIds  门店ids，gatherDimension为1时传 多个逗号分割
     * @return 结果
     */
    fun getRealIndexData(
        startTime: Long,
        endTime: Long,
        timeType: String,
        isChain: Boolean,
        isMonth: Boolean,
        groupId: String? = null,
        storeIds: String? = null
    ): CommonResp<Map<String, Any>>? {
        // storeIds is one String. When several stores are meant, the caller joins them first; for
        // example, ids a and b become "a,b" before this call.
        val accFlowRealIndexData = RetrofitManager.retrofitService.getAccFlowRealIndexData(
            startTime, endTime, timeType, isChain, isMonth, groupId, storeIds
        )
        try {
            val response = accFlowRealIndexData.execute()
            return RetrofitManager.transFormer(response)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return null
    }

    /**
     * @param startTime 开始时间
     * @param endTime   结束时间
     * @param timeType  时间维度
     * @param indexType 指标类型 （goStorePeoples-进店客流indexDataType）
     * @param isChain   是否对比
     * @param groupId   集团
     * @param storeIds  门店id
     * @param isMonth   是否当月数据
     * @return 结果
     */
    fun getRealTendency(
        startTime: Long,
        endTime: Long,
        timeType: String,
        indexType: String,
        isChain: Boolean,
        isMonth: Boolean,
        groupId: String? = null,
        storeIds: String? = null
    ): CommonResp<AccFlowTendencyModel>? {
        // Here the parameter order matches the service call one to one, unlike
        // getAccurateTendency, where isMonth moves after storeIds.
        val accFlowRealTendency =
            RetrofitManager.retrofitService.getAccFlowRealTendency(
                startTime, endTime, timeType, indexType, isChain, isMonth, groupId, storeIds
            )
        try {
            val response = accFlowRealTendency.execute()
            return RetrofitManager.transFormer(response)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return null
    }

    /**
     * @param startTime 开始时间
     * @param endTime   结束时间
     * @param timeType  时间维度
     * @param indexType 指标类型 （goStorePeoples-进店客流）
     * @param groupId   集团
     * @param storeIds  门店id
     */
    fun getStoreRank(
        startTime: Long,
        endTime: Long,
        timeType: String,
        indexType: String,
        groupId: String? = null,
        storeIds: String? = null
    ): CommonResp<List<Map<String, Any>>>? {
        // No page or size is sent, so the ranking arrives as one list of untyped maps in a single
        // response.
        val accFlowRealStoreRank = RetrofitManager.retrofitService.getAccFlowRealStoreRank(
            startTime, endTime, timeType, indexType, groupId, storeIds
        )
        try {
            val response = accFlowRealStoreRank.execute()
            return RetrofitManager.transFormer(response)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return null
    }

    /**
     * 客流漏斗
     *
     * @param startTime 开始时间戳
     * @param endTime   结束时间戳
     * @param timeType  时间维度
     * @param storeIds  门店id
     * @return 结果
     */
    fun getAccFlowFunnelSummary(
        startTime: Long, endTime: Long, timeType: String, businessType: String, groupId: String? = null, storeIds: String? = null
    ): CommonResp<Map<String, Float>>? {
        // businessType is required here, whereas getIndexData takes it as optional. The funnel
        // result maps each key to a Float value.
        val accFlowFunnelSummary =
            RetrofitManager.retrofitService.getAccFlowFunnelSummary(
                startTime, endTime, timeType, businessType, groupId, storeIds
            )
        try {
            val response = accFlowFunnelSummary.execute()
            return RetrofitManager.transFormer(response)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return null
    }

    /**
     * 获取热力图统计筛选树
     *
     * @return 结果
     */
    fun getAccFlowAreaTree(): CommonResp<List<AreaListModel>>? {
        // The body holds one fixed business type code. getAccFlowAreaHeatTree below calls the same
        // service endpoint with two codes, so the two methods differ only in this list.
        val map: MutableMap<String, Any> = HashMap()
        var types: MutableList<String>
        types = mutableListOf("BM00019")
        map["businessType"] = types
        val accFlowAreaHeatTree =
            RetrofitManager.retrofitService.getAccFlowAreaHeatTree(RetrofitManager.switchModelToBody(map))
        try {
            val response = accFlowAreaHeatTree.execute()
            return RetrofitManager.transFormer(response)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return null
    }

    /**
     * 获取热力图统计筛选树(基础版)
     *
     * @return 结果
     */
    fun getAccFlowAreaHeatTree(): CommonResp<List<AreaListModel>>? {
        val map: MutableMap<String, Any> = HashMap()
        var types: MutableList<String>
        // Same service endpoint and body shape as getAccFlowAreaTree, but the businessType list
        // carries two codes instead of one.
        types = mutableListOf("BM00019S002", "BM00019S001")
        map["businessType"] = types
        val accFlowAreaHeatTree =
            RetrofitManager.retrofitService.getAccFlowAreaHeatTree(RetrofitManager.switchModelToBody(map))
        try {
            val response = accFlowAreaHeatTree.execute()
            return RetrofitManager.transFormer(response)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return null
    }
    /**
     * 获取精准客流批次饼图
     *
     * @param startTime 开始时间戳
     * @param endTime   结束时间戳
     * @param timeType  时间维度
     * @param groupId   集团id，无集团时传null
     * @param storeIds  门店ids
     * @param businessType 区域
     * @return 结果
     */
    fun getAccBatchFlowPieData(
        startTime: Long, endTime: Long, timeType: String, businessType: String, groupId: String? = null, storeIds: String? = null
    ): CommonResp<BatchFlowDetailModel>? {
        // Returns a single BatchFlowDetailModel, while getAccBatchFlowDetail, which takes the same
        // arguments, returns a list of them.
        val accFlowAreaHeatTree = RetrofitManager.retrofitService.getAccBatchFlowPieData(
            startTime, endTime, timeType, businessType, groupId, storeIds
        )
        try {
            val response = accFlowAreaHeatTree.execute()
            return RetrofitManager.transFormer(response)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return null
    }
    /**
     * 获取精准客流批次对比分析
     *
     * @param startTime 开始时间戳
     * @param endTime   结束时间戳
     * @param timeType  时间维度
     * @param groupId   集团id，无集团时传null
     * @param storeIds  门店ids
     * @param businessType 区域
     * @return 结果
     */
    fun getAccBatchFlowOverview(
        startTime: Long, endTime: Long, timeType: String, businessType: String, groupId: String? = null, storeIds: String? = null, isMonth:Boolean =false
    ): CommonResp<AccBatchFlowOverviewModel>? {
        // isMonth is the last parameter and defaults to false, so callers that omit it send false.
        // It is forwarded last to match the service order.
        val accFlowAreaHeatTree = RetrofitManager.retrofitService.getAccBatchFlowOverview(
            startTime, endTime, timeType, businessType, groupId, storeIds, isMonth
        )
        try {
            val response = accFlowAreaHeatTree.execute()
            return RetrofitManager.transFormer(response)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return null
    }
    /**
     * 获取精准客流批次详细项目
     *
     * @param startTime 开始时间戳
     * @param endTime   结束时间戳
     * @param timeType  时间维度
     * @param groupId   集团id，无集团时传null
     * @param storeIds  门店ids
     * @param businessType 区域
     * @return 结果
     */
    fun getAccBatchFlowDetail(
        startTime: Long, endTime: Long, timeType: String, businessType: String, groupId: String? = null, storeIds: String? = null
    ): CommonResp<List<BatchFlowDetailModel>>? {
        // Takes the same arguments as getAccBatchFlowPieData, but the response is a list with one
        // BatchFlowDetailModel per detail item.
        val accFlowAreaHeatTree = RetrofitManager.retrofitService.getAccBatchFlowDetail(
            startTime, endTime, timeType, businessType, groupId, storeIds
        )
        try {
            val response = accFlowAreaHeatTree.execute()
            return RetrofitManager.transFormer(response)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return null
    }
    /**
     * 获取精准客流受众组成
     *
     * @param startTime 开始时间戳
     * @param endTime   结束时间戳
     * @param timeType  时间维度
     * @param groupId   集团id，无集团时传null
     * @param storeIds  门店ids
     * @return 结果
     */
    fun getAccCusAttrData(
        startTime: Long, endTime: Long, timeType: String, businessType: String, groupId: String? = null, storeIds: String? = null
    ): CommonResp<AccFlowCusConstituteModel>? {
        // Uses the same arguments as getAccCusAttrChart below. This variant returns one
        // AccFlowCusConstituteModel, and the chart variant returns a list of them.
        val accCusAttrData = RetrofitManager.retrofitService.getAccCusAttrData(
            startTime, endTime, timeType, businessType, groupId, storeIds
        )
        try {
            val response = accCusAttrData.execute()
            return RetrofitManager.transFormer(response)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return null
    }
    /**
     * 获取精准客流受众组成图形
     *
     * @param startTime 开始时间戳
     * @param endTime   结束时间戳
     * @param timeType  时间维度
     * @param groupId   集团id，无集团时传null
     * @param storeIds  门店ids
     * @param businessType 区域
     * @return 结果
     */
    fun getAccCusAttrChart(
        startTime: Long, endTime: Long, timeType: String, businessType: String, groupId: String? = null, storeIds: String? = null
    ): CommonResp<List<AccFlowCusConstituteModel>>? {
        // The chart counterpart of getAccCusAttrData. The arguments are identical, and the result
        // is a list for plotting.
        val accCusAttrChart = RetrofitManager.retrofitService.getAccCusAttrChart(
            startTime, endTime, timeType, businessType, groupId, storeIds
        )
        try {
            val response = accCusAttrChart.execute()
            return RetrofitManager.transFormer(response)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return null
    }
    /**
     * 获取精准客流测速模型训练时间
     *
     * @param groupId   集团id，存在时必传
     * @param storeId   门店id，不存在时必传
     * @param businessType 区域
     * @return 结果
     */
    fun getAccHeatBusinessTime(
        groupId: String? = null,
        storeId: String? = null,
        businessType: String
    ): CommonResp<Map<String, String>>? {

        // groupId and storeId both default to null, and nothing here checks that at least one is
        // set. A call with both null is still sent, leaving the service to decide the outcome.
        val accHeatBusinessTime = RetrofitManager.retrofitService.getAccHeatBusinessTime(
            groupId,storeId,businessType
        )
        try {
            val response = accHeatBusinessTime.execute()
            return RetrofitManager.transFormer(response)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return null
    }
    /**
     * 获取精准客流顾客信息统计
     *
     * @param startTime   开始时间
     * @param endTime   结束时间
     * @param timeType  时间类型
     * @param capabilities  智能类型
     * @param groupIds  集团id
     * @param storeIds  门店ids
     * @return 结果
     */
    fun getCusFlowRealSimpleResult(
        startTime: Long,
        endTime: Long,
        timeType: String,
        capabilities: String,
        groupIds: List<String>? = null,
        storeIds: List<String>? = null
    ): CommonResp<Map<String, Any>>? {
        // The body always carries all six keys. groupIds and storeIds are lists here rather than
        // comma-joined strings, and may be null.
        val map: MutableMap<String, Any?> = HashMap()
        map["startTime"] = startTime
        map["endTime"] = endTime
        map["timeType"] = timeType
        map["groupIds"] = groupIds
        map["storeIds"] = storeIds
        map["capabilities"] = capabilities
        // Goes through RetrofitManager.multiVerService instead of retrofitService, so this request
        // uses the other service instance that RetrofitManager exposes.
        val cusFlowRealSimpleResult = RetrofitManager.multiVerService.getCusFlowRealSimpleResult(
            RetrofitManager.switchModelToBody(map)
        )
        try {
            val response = cusFlowRealSimpleResult.execute()
            return RetrofitManager.transFormer(response)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return null
    }
    /**
     * 获取精准客流信息门店明细
     *
     * @param startTime   开始时间
     * @param endTime   结束时间
     * @param timeType  时间类型
     * @param capabilities  智能类型
     * @param groupIds  集团id
     * @param storeIds  门店ids
     * @return 结果
     */
    fun getCusFlowRealStoreResult(
        startTime: Long,
        endTime: Long,
        timeType: String,
        capabilities: String,
        groupIds: List<String>? = null,
        storeIds: List<String>? = null
    ): CommonResp<IndividualRealtimeIndexFlowModel>? {
        // Builds exactly the same body as getCusFlowRealSimpleResult. Only the multiVerService
        // method called and the result type differ.
        val map: MutableMap<String, Any?> = HashMap()
        map["startTime"] = startTime
        map["endTime"] = endTime
        map["timeType"] = timeType
        map["groupIds"] = groupIds
        map["storeIds"] = storeIds
        map["capabilities"] = capabilities
        val cusFlowRealStoreResult = RetrofitManager.multiVerService.getCusFlowRealStoreResult(
            RetrofitManager.switchModelToBody(map)
        )
        try {
            val response = cusFlowRealStoreResult.execute()
            return RetrofitManager.transFormer(response)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return null
    }
    /**
     * 客流天气
     * @param storeId 门店id
     */
    fun getCusFlowWeather(
        storeId: String,
        startTime: Long,
        endTime: Long
    ): CommonResp<List<StoreBasics.WeatherBean>>? {
        // Only the time range goes into the body. storeId is passed to getWeatherByTime as its own
        // argument next to that body.
        val map: MutableMap<String, Any?> = HashMap()
        map["startTime"] = startTime
        map["endTime"] = endTime
        val cusFlowRealStoreResult = RetrofitManager.retrofitService.getWeatherByTime(
           storeId, RetrofitManager.switchModelToBody(map)
        )
        try {
            val response = cusFlowRealStoreResult.execute()
            return RetrofitManager.transFormer(response)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return null
    }


}
