package com.norbetro.online.util.date

/**
 * A null return is turned into "" by DateFormatUtil.
 */
interface IDateFormatter {
    /**
     * @param start date start
     * @param endl  date endl
     * @param type  current type
     * */
    fun formatDate(start: Long, endl: Long, type: Int): String?
}
