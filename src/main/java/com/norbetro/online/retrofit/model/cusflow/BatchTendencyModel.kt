/*
 * Holds batch, customer-flow and average totals with their per-time item lists, served by a
 * dashboard type key: "BATCH_NUM" or the names of two TCusDashboard entries. Each of the three
 * lookups maps a key to its series, and any other key falls back to an empty list, "--" or 0.0.
 */
package com.norbetro.online.retrofit.model.cusflow

import com.norbetro.online.minterface.ICusDashboardData
import com.norbetro.online.minterface.ICusData
import com.norbetro.online.util.FormatUtils

class BatchTendencyModel: ICusData{
    var batchSum= 0.0

    var avg= 0.0

    var customerFlowSum = 0.0

    var batchItems : List<ItemBen>? = null
    var customerFlowItems : List<ItemBen>? = null
    var avgItems : List<ItemBen>? = null

    override fun getDataListByType(type: String): List<ICusDashboardData> {
        val list = when (type) {
            "BATCH_NUM" -> batchItems
            TCusDashboard.CUSTOMER_FLOW_NUM.name -> customerFlowItems
            TCusDashboard.AVG_CUSTOMER_FLOW_NUM.name -> avgItems
            else -> null
        }
        // A null list, whether from an unknown key or an unset field, becomes an empty list.
        return list as List<ICusDashboardData>? ?: listOf()
    }

    override fun getDataByType(type: String): String {
        // All three strings are formatted on every call; batch and flow totals get 0 decimal
        // places, the average 2.
        val map = hashMapOf(
            "BATCH_NUM" to FormatUtils.formatString(batchSum.toString(), 0),
            TCusDashboard.CUSTOMER_FLOW_NUM.name to FormatUtils.formatString(customerFlowSum.toString(), 0),
            TCusDashboard.AVG_CUSTOMER_FLOW_NUM.name to FormatUtils.formatString(avg.toString(), 2)
        )
        return map[type] ?: "--"
    }

    override fun getValueByType(type: String): Double {
        return when (type) {
            "BATCH_NUM" -> batchSum
            TCusDashboard.CUSTOMER_FLOW_NUM.name -> customerFlowSum
            TCusDashboard.AVG_CUSTOMER_FLOW_NUM.name -> avg
            else -> 0.0
        }
    }

    class ItemBen : ICusDashboardData {
        // Unparsable text counts as 0.0
        override fun getValue(): Double {
                var d = 0.0
                try {
                    // A null value_2 also leaves d at 0.0; the text "12.5" gives 12.5.
                    value_2?.let { d = it.toDouble() }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                return d
            }
        override fun getDateStr(): String = time ?: ""
        override fun getWeatherIcon(): String = ""

        var time: String? = null
        /**
         * Java sees the setter as setValue, pairing with getValue, which returns the parsed Double
         * rather than this text.
         */
        @get:JvmName("getValue_2")
        @set:JvmName("setValue")
        var value_2: String? = null
        var weather: HashMap<String, Any>? = null

    }
}
