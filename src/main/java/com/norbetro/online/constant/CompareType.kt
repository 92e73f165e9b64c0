/*
 * String keys for the two comparison modes, period-over-period and year-over-year.
 */
package com.norbetro.online.constant

object CompareType {
    const val HUAN = "HUAN"    //环比
    const val TONG = "TONG"    //同比
}
