/*
 * Orders InstoreRankBean items by value_2, descending when isDesc is true and ascending when
 * false. A null bean or a null isDesc throws NullPointerException.
 */
package com.norbetro.online.fragment.maindashboard

import com.norbetro.online.retrofit.model.cusflow.InstoreRankModel

//自定义一个比较器
internal class SortDataComparator<out T>(private val isDesc: Boolean?) : Comparator<InstoreRankModel.InstoreRankBean> {
    override fun compare(bean: InstoreRankModel.InstoreRankBean?, bean1: InstoreRankModel.InstoreRankBean?): Int {
        val value = bean!!.value_2
        val value1 = bean1!!.value_2
        return if (isDesc!!) {
            value1.compareTo(value)
        } else {
            value.compareTo(value1)
        }
    }


}
