/*
 * Holds one store's batch and customer counts for one data date; every field is nullable and
 * defaults to null.
 */
package com.norbetro.online.retrofit.model.cusflow

import java.io.Serializable

/**
 * Serializable, so an instance can go through Java object serialization; every field is a String
 * or Long.
 */
data class BatchFlowDetailModel(
    var batchFlowCount: Long? = null,

    var batchFlowCountOnce: Long? = null,

    var customerNumThree: Long? = null,

    var customerNumThreeUpon: Long? = null,

    var customerNumTwice: Long? = null,

    var customerPersonNum: Long? = null,

    var dataTime: String? = null,//数据日期

    var storeId: String? = null,//门店id

    var trafficIn: Long? = null
) : Serializable
