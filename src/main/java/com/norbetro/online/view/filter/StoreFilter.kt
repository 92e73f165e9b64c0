/*
 * Store filter that keeps the selected stores as CommonListNode entries in a mutable list. The row
 * text depends on how many stores are selected, getStoreRequestFilterParam builds a
 * SelectorRequestEvent carrying store-selector filter options, and resetData empties the list.
 */
package com.norbetro.online.view.filter

import android.content.Context

import com.norbetro.online.R
import com.norbetro.online.activity.selector.StoreSelectorActivity
import com.norbetro.online.constant.VideoGalleryFilterType
import com.norbetro.online.event.SelectorRequestEvent
import com.norbetro.online.model.activityparam.SelectorRequestParam
import com.norbetro.online.model.common.CommonListNode

class StoreFilter : BasicFilter() {
    val selectedStoreList = ArrayList<CommonListNode>()

    override fun getFilterType(): VideoGalleryFilterType {
        return VideoGalleryFilterType.FILTER_STORE
    }

    override fun getLeftTxt(ctx: Context): String {
        return ctx.getString(R.string.hot_spot_choose_shop)
    }

    override fun getRightTxt(ctx: Context): String {
        val size = selectedStoreList.size
        // Example: three stores give the have_choosen_stores format filled with 3, one store gives
        // its nodeName (or "" if that is null), and no stores give the placeholder.
        return if (size > 1) {
            //已选择多个门店
            String.format(ctx.getString(R.string.have_choosen_stores), size)
        } else if (size == 1) {
            //已选择单个门店
            selectedStoreList[0].nodeName ?: ""
        } else {
            //未选择
            getDefaultRight(ctx)
        }
    }

    /**
     * 获取门店筛选参数
     */
    fun getStoreRequestFilterParam(): SelectorRequestEvent {
        // The request starts with an empty preselection list whatever selectedStoreList holds, and
        // only the filterNoStore flag is set on its filter options.
        val requestParam = SelectorRequestParam(emptyList())
        val filterParam = StoreSelectorActivity.StoreSlectorFilterParam()
        filterParam.filterNoStore = true
        requestParam.filterParam = filterParam
        return SelectorRequestEvent(requestParam)
    }

    override fun resetData() {
        selectedStoreList.clear()
    }
}
