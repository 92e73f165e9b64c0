/*
 * Holds the display fields of one logistics list row; tagStatus picks the red or white tag icon.
 */
package com.norbetro.online.adapter.logistics

class LogisticsItemBean {
    var statusStr: CharSequence? = null
    var tagStatus: Boolean = false
    var dealNO: CharSequence? = null
    var type: CharSequence? = null
    var dateStr: CharSequence? = null
    var storeOrOther: CharSequence? = null
    var picUrl: String? = null
}
