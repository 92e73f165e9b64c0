/*
 * Orders SimpleDataModel items by ans, treating a null ans as 0.0. isDesc true gives descending
 * order, false gives ascending, and a null bean or flag throws.
 */
package com.norbetro.online.fragment.maindashboard

internal class SortInStoreFlowComparator<out T>(private val isDesc: Boolean?) : Comparator<CusFlowAreaDashboardFragment.SimpleDataModel> {
    override fun compare(bean: CusFlowAreaDashboardFragment.SimpleDataModel?, bean1: CusFlowAreaDashboardFragment.SimpleDataModel?): Int {
        val value = bean!!.ans ?: 0.0
        val value1 = bean1!!.ans ?: 0.0
        return if (isDesc!!) {
            value1.compareTo(value)
        } else {
            value.compareTo(value1)
        }
    }

}
