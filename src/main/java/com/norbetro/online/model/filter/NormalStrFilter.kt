/*
 * Free-text filter that stores one nullable string. It offers no preset choices, shows the stored
 * text or an empty string, and resetFilter clears it back to null.
 */
package com.norbetro.online.model.filter

import android.content.Context

class NormalStrFilter : IFilterData<String> {

    private var strFilterContent: String? = null

    override fun getAllFilters(): List<FilterTypes> {
        return listOf()
    }

    override fun getFilterName(ctx: Context, type: FilterTypes): String {
        return ""
    }

    override fun getFilterNames(ctx: Context): List<String> {
        return listOf()
    }

    override fun setCurrentFilter(f: String) {
        this.strFilterContent = f
    }

    override fun getFilterStrShow(ctx: Context): String {
        return strFilterContent ?: ""
    }

    override val realFilter: String? get() {
        return strFilterContent
    }

    override fun resetFilter() {
        this.strFilterContent = null
    }

    /**
     * Returns a fixed literal and does not look up a resource.
     */
    fun getHintTest(): String {
        return "请输入类型"
    }
}
