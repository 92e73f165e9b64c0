/*
 * Contract that each filter row implements: its type, the texts of its row, what a click does, and
 * how to clear its selection.
 */
package com.norbetro.online.view.filter

import android.content.Context

import com.norbetro.online.constant.VideoGalleryFilterType

interface IFilter {
    fun getFilterType(): VideoGalleryFilterType
    fun getFilterShow(): String
    fun getLeftTxt(ctx: Context): String
    fun getRightTxt(ctx: Context): String
    fun onFilterClick(ctx: Context)
    fun resetData()
}
