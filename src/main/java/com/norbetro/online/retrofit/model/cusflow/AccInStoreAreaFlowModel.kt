/*
 * Groups four metrics, each as a single figure beside a list of InStoreAreaFlowItem entries:
 * wander time, customer count, indoor conversion rate and pass times; counts are Long, the others
 * Double, all null by default.
 */
package com.norbetro.online.retrofit.model.cusflow

data class AccInStoreAreaFlowModel(
    var avgWanderTime: Double? = null,
    var avgWanderTimeList: List<InStoreAreaFlowItem>? = null,
    var customerPersonNum: Long? = null,
    var customerPersonNumList: List<InStoreAreaFlowItem>? = null,
    var indoorConversionRate: Double? = null,
    var indoorConversionRateList: List<InStoreAreaFlowItem>? = null,
    var totalPassTimes: Long? = null,
    var totalPassTimesList: List<InStoreAreaFlowItem>? = null
)
