/*
 * Date-range filter that holds the start and end dates as Long values, with zero meaning unset.
 * Once an end date exists, the right-hand text shows the range formatted as yyyy-MM-dd, and
 * resetData sets both dates back to zero.
 */
package com.norbetro.online.view.filter

import android.content.Context

import com.norbetro.online.R
import com.norbetro.online.constant.VideoGalleryFilterType
import com.norbetro.online.util.longToString

class DateFilter: BasicFilter() {
    var startDateLong: Long = 0

    var endDateLong: Long = 0

    override fun getFilterType(): VideoGalleryFilterType {
        return VideoGalleryFilterType.FILTER_DATE
    }

    override fun getLeftTxt(ctx: Context): String {
        return ctx.getString(R.string.str_choose_date)
    }

    override fun getRightTxt(ctx: Context): String {
        // Only the end date decides whether a range counts as chosen, so a nonzero start with a
        // zero end still shows the placeholder.
        return if (endDateLong == 0.toLong()) {
            //未选择
            getDefaultRight(ctx)
        } else {
            val startStr = startDateLong.longToString("yyyy-MM-dd")
            val endStr = endDateLong.longToString("yyyy-MM-dd")
            "$startStr~$endStr"
        }
    }

    override fun resetData() {
        startDateLong = 0
        endDateLong = 0
    }

}
