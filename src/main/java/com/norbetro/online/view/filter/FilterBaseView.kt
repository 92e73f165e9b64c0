/*
 * Binds one IFilter to a full-width PreferenceTxt row. Clicks go to the filter's onFilterClick,
 * and the left and right texts are read from the filter only once, here at construction.
 */
package com.norbetro.online.view.filter

import android.content.Context
import android.widget.LinearLayout

import com.norbetro.online.widget.preferenceview.PreferenceTxt

class FilterBaseView(ctx: Context, ft: IFilter) {
    val filterView = PreferenceTxt(ctx)
    private var iFilter = ft


    init {
        filterView.layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
        filterView.setOnClickListener {
            iFilter.onFilterClick(ctx)
        }
        filterView.leftText = iFilter.getLeftTxt(filterView.context)
        filterView.rightText = iFilter.getRightTxt(filterView.context)
    }


    /**
     * 设置展示文字
     */
    fun setFilterShow(str: String) {
        // getRightTxt is read only in init, so this is the way this class offers to change the
        // right text after a selection changes.
        filterView.rightText = str
    }

}
