/*
 * Shows each image URL as a square thumbnail whose side is computed once in init, so that five fit
 * across the screen width.
 */
package com.norbetro.online.adapter.report

import android.content.Context
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.norbetro.online.R
import com.norbetro.online.app.MyApp
import com.norbetro.online.util.commonImgLoad
import com.norbetro.online.util.dip2px

/** 验货结果的图片  Adapter */
class CashierInspectionResultsImagesAdapter(data: MutableList<String>, context: Context) : BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_ins_res_image, data) {

    private val mcontext = context
    private var itemHeight : Int = 0

    init {
        val space = context.dip2px(10F)
        // Side is (width − two 15dp margins − four 10dp gaps) / 5, using integer division. For
        // example, with 1080px width, 45px margins and 30px gaps: (1080 − 90 − 120) / 5 = 174.
        itemHeight = (MyApp.mDisplayMetrics.widthPixels - context.dip2px(15F) * 2 - space * 4) / 5
    }

    override fun convert(helper: BaseViewHolder?, item: String) {
        helper?.run {
            // Replaced on every bind so recycled item views keep the square size.
            itemView.layoutParams = RecyclerView.LayoutParams(itemHeight, itemHeight)
            mcontext.commonImgLoad(getView<ImageView>(R.id.img), item, false, R.drawable.pic_default)
        }
    }

}
