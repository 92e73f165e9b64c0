/*
 * Defines customer category codes and turns three of them into display text. getNameByType builds
 * a fresh label map on each call. It picks different labels for the REGULAR and MEMBER categories
 * when the trade code from DataManager is VEHICLE.
 */
package com.norbetro.online.constant

import android.content.Context
import com.norbetro.online.R
import com.norbetro.online.data.DataManager

object CustomerTypes {
    const val ALL = "ALL"
    const val STAFF = "STAFF"                           //员工
    const val MEMBER = "MEMBER"                            //会员
    const val REGULAR = "REGULAR"                            //回头
    const val NEW = "NEW"                            //新客
    const val EXCLUDE = "EXCLUDE"                        //排除人
    const val NOT_EXCLUDE = "NOT_EXCLUDE"
    const val UNRECOGNIZED = "UNRECOGNIZED"

    fun getNameByType(type: String?, ctx: Context): String? {
        val types: HashMap<String, String> = HashMap()
        if (DataManager.getInstance().getTradeCode() == TradeCode.VEHICLE.name) {
            types[NEW] = ctx.getString(R.string.txt_news) //"新客"
            types[REGULAR] = ctx.getString(R.string.txt_intention_guest) //"有意向"
            types[MEMBER] = ctx.getString(R.string.documented_customer_xml) //"已建档"
        } else {
            types[NEW] = ctx.getString(R.string.txt_news)
            types[REGULAR] = ctx.getString(R.string.txt_returned)
            types[MEMBER] = ctx.getString(R.string.txt_vip)
        }
        // Only NEW, REGULAR and MEMBER have labels. A null type and every other code, such as ALL
        // or STAFF, return null.
        return types[type ?: ""]
    }
}
