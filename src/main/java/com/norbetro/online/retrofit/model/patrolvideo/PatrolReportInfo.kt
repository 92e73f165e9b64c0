/*
 * Holds one patrol report's fields and derives display values from them: the report name, an
 * inspection range that formats both start and end times with the same pattern, and a report id
 * that is never null.
 */
package com.norbetro.online.retrofit.model.patrolvideo

import com.norbetro.online.util.longToString

class PatrolReportInfo {
    var enterpriseId: String? = null
    var reportId: String? = null
    var reportName: String? = null
    var reportTime: Long = 0
    var inspectStartTime: Long = 0
    var inspectEndTime: Long = 0

    val name: String?
        get() = reportName

    val dateStr: String
        get() = formatDate(inspectStartTime) + " - " + formatDate(inspectEndTime)

    val mReportId: String
        get() = if (reportId == null) {
            ""
        } else reportId!!

    private fun formatDate(dateLong: Long): String {
        return longToString(dateLong, "yyyy-MM-dd HH:mm")
    }
}
