/*
 * Binds each AtUserData in the list to an item_at_user row. convert puts the name into the name
 * text view, and Glide loads the head URL into the avatar view. A delete callback taking an Int
 * can be stored through setDeleteClickLisener.
 */
package com.norbetro.online.adapter.commnet

import android.content.Context
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bumptech.glide.request.RequestOptions
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.norbetro.online.R

class AtUserListAdapter(
    data: MutableList<AtUserData>,
    private val mcontext: Context) : BaseQuickAdapter<AtUserData,BaseViewHolder>(R.layout.item_at_user,data) {

    private var deleteLisener:((Int)->Unit)? = null

    override fun convert(helper: BaseViewHolder, item: AtUserData) {
        helper.setText(com.kunteng.eye.R.id.tv_name,item.name)
        val imageView = helper.getView<ImageView>(com.kunteng.eye.R.id.iv_head)
        // Glide loads the image asynchronously into the recycled view. CircleCrop clips the avatar
        // to a circle.
        Glide.with(mcontext).load(item.headUrl).apply(
            RequestOptions.bitmapTransform(
                CircleCrop()
            )
        ).into(imageView)
    }


    /**
     * Replaces any callback set earlier.
     */
    fun setDeleteClickLisener(lisener:((Int)->Unit)){
        this.deleteLisener = lisener
    }
}
