package com.norbetro.online.minterface

import androidx.annotation.DrawableRes

/**
 * Rank entry with a settable drawable icon and content text, plus a nullable title and a count and
 * total as Doubles.
 */
interface ICusRank {
    fun getIconRes(): Int
    fun setRankIcon(@DrawableRes iconRes: Int)

    fun setContentStr(content: String)
    fun getContentStr(): String

    fun getTitle(): String?
    fun getCount(): Double
    fun getTotal(): Double
}
