/*
 * Holds one snapshot of a store's customer-flow and sales figures. Each headline figure is a
 * nullable String, and most are paired with a List<Map<String, Any>> of detail rows. Two nullable
 * Booleans record whether outdoor traffic data and POS records exist. Every property is a mutable
 * var that defaults to null, so an instance can be built with no arguments and filled in later.
 */
package com.norbetro.online.retrofit.model.cusflow

/**
 * As a data class, equals, hashCode, toString and copy cover all eighteen properties. Copy is
 * shallow, so the detail lists and maps stay shared between copies. Numeric figures are Strings,
 * so callers must parse them and handle null.
 */
data class IndividualRealtimeIndexFlowModel(

    /**
     * 单客成交
     */
  var amountPerCustomer: String? = null,

    /**
     * 单客成交分析详情
     */
  var amountPerCustomerRes: List<Map<String, Any>>? = null,

    /**
     * 件单价
     */
  var amountPerTrade: String? = null,

    /**
     * 件单价分析详情
     */
  var amountPerTradeRes: List<Map<String, Any>>? = null,

    /**
     * 进店转化率
     */
  var indoorConversionsRate: String? = null,

    /**
     * <pre>
     * 进店转化率分析详情
    </pre> *
     */
  var indoorConversionsRateRes: List<Map<String, Any>>? = null,

    /**
     * 店内人数分析详情
     */
  var indoorRes: List<Map<String, Any>>? = null,

    /**
     * <pre>
     * 进店人数
    </pre> *
     */
  var indoorSum: String? = null,

    /**
     * <pre>
     * 是否有室外部署客流设备true有，false没有
    </pre> *
     */
  var outdoorDevice: Boolean? = null,

    /**
     * 店外客流
     */
  var outdoorRes: List<Map<String, Any>>? = null,

    /**
     * 店外客流总数
     */
  var outdoorSum: String? = null,

    /**
     * 是否有pos消费记录
     */
  var pos: Boolean? = null,

    /**
     * pos消费金额分析详情
     */
  var posAmountRes: List<Map<String, Any>>? = null,

    /**
     * pos消费金额总数
     */
  var posAmountSum: String? = null,

    /**
     * pos消费笔数分析详情
     */
  var posTradeRes: List<Map<String, Any>>? = null,

    /**
     * pos消费笔数总数
     */
  var posTradeSum: String? = null,

    /**
     * <pre>
     * 交易转化率
    </pre> *
     */
  var tradeConversionsRate: String? = null,

    /**
     * <pre>
     * 交易转化率分析详情
    </pre> *
     */
  var tradeConversionsRateRes: List<Map<String, Any>>? = null,


)
