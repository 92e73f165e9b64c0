/*
 * Holds one record of nullable figures tied to a date string: amounts, flow and trade counts,
 * rates and name fields. Every property is a var defaulting to null, so the no-argument
 * constructor works and absent values stay null.
 */
package com.norbetro.online.retrofit.model.cusflow

/**
 * Data-class equality, copy and toString cover all thirty-two properties; totalFlow is Double
 * while chainTotalFlow and lastTotalFlow are Long, so comparing them needs conversion.
 */
data class AccBusinessIndexChartModel(
    var amountChain: Double?=null,
    var amountYoy: Double?=null,
    var chainTotalAmount: Double?=null,
    var chainTotalFlow: Long?=null,
    var chainTotalPosTrade: Long?=null,
    var chainTotalTradeConversionsRate: Double?=null,
    var cnName: Any?=null,
    var date: String?=null,
    var flowChain: Double?=null,
    var flowYoy: Double?=null,
    var lastTotalAmount: Double?=null,
    var lastTotalFlow: Long?=null,
    var lastTotalPosTrade: Long?=null,
    var lastTotalTradeConversionsRate: Double?=null,
    var location: Any?=null,
    var posTrade: Long?=null,
    var posTradeChain: Double?=null,
    var posTradeLast: Double?=null,
    var provinceAllName: Any?=null,
    var provinceName: Any?=null,
    var storeList: List<Any>?=null,
    var storeNums: Any?=null,
    var totalAmount: Double?=null,
    var totalFlow: Double?=null,
    var totalPosTrade: Double?=null,
    var totalTradeConversionsRate: Double?=null,
    var tradeConversionsRate: Double?=null,
    var tradeConversionsRateChain: Double?=null,
    var tradeConversionsRateLast: Double?=null,
    var totalAssociatedPurchaseRate : Double?=null,
    var totalAmountPerTrade : Double?=null,
    var usName: Any?=null
)
