package com.norbetro.online.widget.popup

import android.content.Context
import android.view.View
import android.widget.PopupWindow

/**
 * A list selector that is built once and then shown under an anchor as often as needed: the
 * window of PopupSelectorBuilder for the given texts.
 */
class PopupSelectorBuilderV2(ctx: Context, dataList: List<String>, lis: PopupSelectorBuilder.ItemSelectListener? = null) {

    private val popup: PopupWindow = PopupSelectorBuilder().buildWithStr(ctx, dataList, lis)

    fun show(anchor: View) {
        popup.showAsDropDown(anchor)
    }
}
