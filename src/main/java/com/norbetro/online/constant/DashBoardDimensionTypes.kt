/*
 * Lists dashboard metric codes as string constants, several of which differ from their Kotlin
 * names: SALES_AMOUNT is "POS_AMOUNT" and BATCH_SUM_AVG is "AVG_CUSTOMER_FLOW_NUM". Compare
 * against the constant, not the name. checkTypeEnable decides whether a metric is usable given two
 * availability flags.
 */
package com.norbetro.online.constant

object DashBoardDimensionTypes {
    const val TIME = "TIME"
    const val WEATHER = "WEATHER"

    /**
     * 客流量
     */
    const val CUSTOMER_FLOW = "CUSTOMER_FLOW_NUM"

    /**
     * 营业额
     */
    const val SALES_AMOUNT = "POS_AMOUNT"

    /**
     * 批次数
     */
    const val BATCH_SUM = "BATCH_NUM"

    /**
     * 成交单数
     */
    const val POS_TRADE = "POS_TRADE"

    /**
     * 客单价
     */
    const val AMOUNT_PER_CUSTOMER = "AMOUNT_PERCUSTOMER"

    /**
     * 每笔销售额
     */
    const val AMOUNT_PER_TRADE = "AMOUNT_PERTRADE"

    /**
     * 各区域人数
     */
    const val CUSTOMER_PER_AREA = "CUSTOMER_PER_AREA"

    /**
     * 入店
     */
    const val INDOOR_FLOW = "IN_DOOR"

    /**
     * 经过
     */
    const val OUTDOOR_FLOW = "OUT_DOOR"

    /**
     * 成交转化率
     */
    const val TRADE_CONVERSION = "TRADE_CONVERSIONS_RATE"

    /**
     * 进店转化率
     */
    const val INDOOR_CONVERSION = "IN_DOOR_CONVERSIONS_RATE"

    /**
     * 单人数
     */
    const val ONE_PERSON_NUM = "ONE_PERSON_NUM"

    /**
     * 双人数
     */
    const val TWO_PERSON_NUM = "TWO_PERSON_NUM"

    /**
     * 3人数
     */
    const val THREE_PERSON_NUM = "THREE_PERSON_NUM"

    /**
     * 3人以上
     */
    const val ABOVE_THREE_PERSON_NUM = "ABOVE_THREE_PERSON_NUM"

    /**
     * 平均客流量
     */
    const val BATCH_SUM_AVG = "AVG_CUSTOMER_FLOW_NUM"

    /**
     * Sales metrics need pos, and passing-traffic metrics need outDoor. Every other code,
     * including unknown ones, is enabled. Example: checkTypeEnable(SALES_AMOUNT, false, true) is
     * false, while checkTypeEnable(TIME, false, false) is true.
     */
    fun checkTypeEnable(type: String, pos: Boolean,outDoor:Boolean): Boolean {
        return when (type) {
            TRADE_CONVERSION,AMOUNT_PER_TRADE, AMOUNT_PER_CUSTOMER, SALES_AMOUNT, POS_TRADE -> pos
            OUTDOOR_FLOW,INDOOR_CONVERSION ->outDoor
            else -> true
        }
    }

}
