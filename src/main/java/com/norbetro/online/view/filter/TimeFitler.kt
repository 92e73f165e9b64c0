/*
 * Hour-range filter where startIndex picks a start hour from getFirstGrade and endIndex is an
 * offset into that hour's row of getSecondGrade. Setting endIndex recomputes startTime and
 * endTime. Only that setter refreshes the times, so startIndex must be set before endIndex for
 * them to match.
 */
package com.norbetro.online.view.filter

import android.content.Context

import com.norbetro.online.R
import com.norbetro.online.constant.VideoGalleryFilterType

class TimeFitler : BasicFilter() {
    /**
     * 起始时间
     */
    var startIndex = 0

    /**
     * 结束时间 距离起始时间的偏移量
     */
    var endIndex = 0
        set(value) {
            field = value
            refreshTime()
        }

    var startTime = 0
        private set

    var endTime = 0
        private set


    override fun getFilterType(): VideoGalleryFilterType {
        return VideoGalleryFilterType.FILTER_TIME
    }

    override fun getLeftTxt(ctx: Context): String {
        return ctx.getString(R.string.hot_spot_choose_time)
    }

    override fun getRightTxt(ctx: Context): String {
        return if (startTime != 0 || endTime != 0) {
            getStartStr() + "~" + getEndStr()
        } else {
            //未选择
            getDefaultRight(ctx)
        }
    }

    private fun refreshTime() {
        //刷新开始结束时间
        startTime = startIndex
        // Example: startIndex 8 and endIndex 2 give startTime 8 and endTime 11, shown as
        // 08:00~11:00. With endIndex 0 or more, endTime is never zero after a refresh.
        endTime = startIndex + endIndex + 1
    }

    fun getStartStr(): String {
        return getFirstGrade()[startIndex]
    }

    fun getEndStr(): String {
        // Row startIndex of getSecondGrade begins at hour startIndex + 1, so this string names the
        // same hour as endTime.
        return getSecondGrade()[startIndex][endIndex]
    }

    override fun resetData() {
        endIndex = 0
        startIndex = 0

        // Setting endIndex above already ran refreshTime with the old startIndex and left endTime
        // nonzero, so both times are cleared here to bring back the placeholder.
        startTime = 0
        endTime = 0
    }

    companion object {
        /**
         * 获取开始时间
         */
        fun getFirstGrade(startPosition: Int = 0, end: Int = 23): List<String> {
            var startIndex = startPosition
            val result = ArrayList<String>()
            while (startIndex <= end) {
                val sb = StringBuilder()
                // Hours below 10 get a leading zero, so 9 becomes 09:00. The range is inclusive,
                // so the default arguments give 00:00 through 23:00.
                if (startIndex < 10) {
                    sb.append("0")
                }
                sb.append("$startIndex:00")
                result.add(sb.toString())
                startIndex++
            }
            return result
        }

        fun getSecondGrade(): List<List<String>> {
            var startIndex = 0
            val result = ArrayList<List<String>>()
            while (startIndex <= 23) {
                // The pre-increment makes row i run from hour i + 1 to 24. For example, row 0 is
                // 01:00..24:00 and row 23 holds only 24:00.
                result.add(getFirstGrade(++startIndex, 24))
            }
            return result
        }
    }


}
