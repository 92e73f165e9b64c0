/*
 * Holds a three-way mark filter (all, marked, unmarked) whose current choice starts at TAG_ALL and
 * resets to it, with names looked up from string resources by type.
 */
package com.norbetro.online.model.filter

import android.content.Context
import com.norbetro.online.R

class TagFilter: IFilterData<FilterTypes> {

    /**
     * The order here sets the order that getFilterNames and getAllFilters return.
     */
    private val filterTypes = arrayListOf(
        FilterTypes.TAG_ALL, FilterTypes.TAG_MARKED, FilterTypes.TAG_UN_MARK
    )

    private var currentTagType = FilterTypes.TAG_ALL

    private val filterNameMap = hashMapOf(
        FilterTypes.TAG_ALL to R.string.txt_all,
        FilterTypes.TAG_MARKED to R.string.has_mark,
        FilterTypes.TAG_UN_MARK to R.string.no_mark
    )

    override fun getFilterNames(ctx: Context):List<String>{
        return filterTypes.map {
            getFilterName(ctx = ctx,it)
        }
    }

    override fun getFilterName(ctx: Context, type: FilterTypes):String{
        // A type missing from filterNameMap yields an empty name.
        return filterNameMap.get(type)?.let {
            ctx.getString(it)
        } ?: ""
    }

    override fun getAllFilters(): List<FilterTypes> {
        return filterTypes
    }

    override val realFilter: FilterTypes get() {
        return currentTagType
    }

    override fun getFilterStrShow(ctx: Context): String {
        return getFilterName(ctx,currentTagType)
    }

    override fun resetFilter() {
        currentTagType = FilterTypes.TAG_ALL
    }

    /**
     * Any FilterTypes value is accepted, even one outside filterTypes.
     */
    override fun setCurrentFilter(f: FilterTypes) {
        currentTagType = f
    }
}
