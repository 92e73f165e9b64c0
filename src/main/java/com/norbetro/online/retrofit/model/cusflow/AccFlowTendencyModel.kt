/*
 * Holds two lists of DataBean entries, current and last, where each entry serves ICusDashboardData
 * with a date string, a number and a weather icon URL looked up through DataManager.
 */
package com.norbetro.online.retrofit.model.cusflow

import com.norbetro.online.data.DataManager
import com.norbetro.online.minterface.ICusDashboardData

class AccFlowTendencyModel {
    var current: List<DataBean>? = null
    var last: List<DataBean>? = null

    class DataBean : ICusDashboardData {
        var time: String? = null
        private var value: Double? = 0.0
        var weather: HashMap<String, String>? = null

        /**
         * Returns the raw value, which may be null, whereas getValue turns null into 0.0.
         */
        fun getValue_2() = value

        fun setValue(value: Double?) {
            this.value = value
        }

        override fun getDateStr() = time ?: ""

        override fun getValue() = value ?: 0.0


        override fun getWeatherIcon(): String {
            // A missing map or "main" key becomes an empty name before the lookup, and a null url
            // comes back as an empty string.
            val weatherStr = weather?.get("main") ?: ""
            return DataManager.getInstance().findWeatherIconByName(weatherStr).url ?: ""
        }

    }

}
