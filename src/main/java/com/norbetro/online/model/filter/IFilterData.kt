/*
 * Contract for one serializable filter. Choices and labels default to empty, while reset, set,
 * display text and the current value must be implemented.
 */
package com.norbetro.online.model.filter

import android.content.Context
import java.io.Serializable

interface IFilterData<T> : Serializable {

    fun getFilterName(ctx: Context, type: FilterTypes): String {
        return ""
    }

    /**
     * 获取筛选数据枚举类型
     */
    fun getAllFilters(): List<FilterTypes> = listOf()

    fun getFilterNames(ctx: Context): List<String> = listOf()

    /**
     * 重置筛选
     */
    fun resetFilter()

    fun setCurrentFilter(f : T)

    fun getFilterStrShow(ctx: Context): String
    val realFilter: T?
}
