/*
 * Filter for the patrol way that holds the chosen key, name and index. An index of TYPE_UNDEFINE
 * (-1) means nothing is chosen, and the row then shows the placeholder.
 */
package com.norbetro.online.view.filter

import android.content.Context

import com.norbetro.online.R
import com.norbetro.online.constant.VideoGalleryFilterType

/**
 * Description:巡店方式
 */
class PatrolTypeFilter : BasicFilter() {
    private val TYPE_UNDEFINE = -1

    var currentTypeKey: String? = null

    var currentTypeName: String? = null

    var currentIndex: Int = TYPE_UNDEFINE //巡店方式 -1为未定义

    override fun getFilterType(): VideoGalleryFilterType {
        return VideoGalleryFilterType.FILTER_PATROL_TYPES
    }

    override fun getLeftTxt(ctx: Context): String {
        return ctx.getString(R.string.please_choose_shop_way)
    }

    override fun getRightTxt(ctx: Context): String {
        return if (currentIndex != TYPE_UNDEFINE) {
            // A chosen index with a null name shows an empty string rather than the placeholder.
            currentTypeName ?: ""
        } else {
            //未选择
            getDefaultRight(ctx)
        }
    }

    override fun resetData() {
        currentIndex = TYPE_UNDEFINE
        // Reset leaves the key and name as empty strings, not null.
        currentTypeKey = ""
        currentTypeName = ""
    }

}
