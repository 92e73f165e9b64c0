/*
 * Looks up a string, a Double or a dashboard point list by type key.
 */
package com.norbetro.online.minterface

interface ICusData {
    fun getDataByType(type: String): String?

    fun getValueByType(type: String): Double

    fun getDataListByType(type: String): List<ICusDashboardData>
}
