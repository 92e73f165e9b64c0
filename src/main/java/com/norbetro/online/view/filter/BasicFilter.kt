/*
 * Default IFilter implementation for subclasses to extend. It reports the store filter type and
 * empty texts, and does nothing on click or reset, so a subclass overrides only what it needs.
 */
package com.norbetro.online.view.filter

import android.content.Context

import com.norbetro.online.R
import com.norbetro.online.constant.VideoGalleryFilterType

open class BasicFilter : IFilter {
    override fun getFilterType(): VideoGalleryFilterType {
        return VideoGalleryFilterType.FILTER_STORE
    }

    override fun getFilterShow(): String {
        return ""
    }

    override fun getLeftTxt(ctx: Context): String {
        return ""
    }

    override fun getRightTxt(ctx: Context): String {
        return ""
    }

    override fun onFilterClick(ctx: Context) {

    }

    override fun resetData() {
    }

    /**
     * Placeholder text that subclasses show on the right when nothing is chosen yet.
     */
    protected fun getDefaultRight(ctx: Context): String {
        return ctx.getString(R.string.txt_please_choose_hint) + " >"
    }
}
