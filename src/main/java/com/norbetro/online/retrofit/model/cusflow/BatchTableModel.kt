/*
 * Holds one table row of batch counts, customer flow, group sizes and optional weather.
 * getContentByKeyValue maps each column key to its display text.
 */
package com.norbetro.online.retrofit.model.cusflow

import com.norbetro.online.minterface.ICusTableData
import com.norbetro.online.util.FormatUtils

class BatchTableModel : ICusTableData {
    var time: String? = null
    /**
     * The TIME column shows this field, not time; nothing here derives it from time, so it must be
     * set on its own.
     */
    var formatTime: String? = null
    var weather: WeatherBean? = null//天气
    var batchNum: Double = 0.0//批次数
    var customerFlowNum: Double = 0.0//客流量
    var avgCustomerFlowNum: Double = 0.0
    var onePerson: Double = 0.0
    var twoPerson: Double = 0.0
    var threePerson: Double = 0.0
    var aboveThreePerson: Double = 0.0


    /**
     * Only main is read by this class; time, week and temp are carried but unused here.
     */
    class WeatherBean {
        var time: String? = null
        var week: String? = null
        var temp: String? = null
        var main: String? = null
    }

    override fun getContentByKeyValue(key: String): String {
        // All nine values are built on every call, though only one is returned. An unknown key, or
        // TIME while formatTime is null, gives ""; a missing weather gives "--".
        return hashMapOf(
            "TIME" to formatTime,
            "WEATHER" to (weather?.main ?: "--"),
            "BATCH_NUM" to FormatUtils.formatString(batchNum.toString(), 0),
            "CUSTOMER_FLOW_NUM" to FormatUtils.formatString(customerFlowNum.toString(), 0),
            "AVG_CUSTOMER_FLOW_NUM" to FormatUtils.formatString(avgCustomerFlowNum.toString(), 2),
            "ONE_PERSON_NUM" to FormatUtils.formatString(onePerson.toString(), 0),
            "TWO_PERSON_NUM" to FormatUtils.formatString(twoPerson.toString(), 0),
            "THREE_PERSON_NUM" to FormatUtils.formatString(threePerson.toString(), 0),
            "ABOVE_THREE_PERSON_NUM" to FormatUtils.formatString(aboveThreePerson.toString(), 0)
        )[key] ?: ""
    }
}
