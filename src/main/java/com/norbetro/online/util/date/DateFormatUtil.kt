/*
 * Passes a DateToolModel's start, same-day end and type to the held formatter, and returns an
 * empty string when there is no formatter or it returns null.
 */
package com.norbetro.online.util.date

import com.norbetro.online.util.DateToolModel

class DateFormatUtil(private var currentFormatter: IDateFormatter?) {
    fun formatDate(dateToolModel: DateToolModel): String {
        val currentFormatter = this.currentFormatter
        if (null != currentFormatter) {
            val formatted = currentFormatter.formatDate(dateToolModel.startDateLong, dateToolModel.samedayEndlLongDate, dateToolModel.dateType)
            if (formatted != null) {
                return formatted
            }
        }
        return ""
    }
}
