/*
 * Shows a list of patrol report pictures, each stretched to the full screen width at a 16:9 height
 * and loaded from its image URL. The list given to the constructor is kept as is and exposed
 * through data. Taps on a picture go to the listener set by setOnItemClcikLitener, with the item
 * and its adapter position.
 */
package com.norbetro.online.adapter

import android.content.Context
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.norbetro.online.R
import com.norbetro.online.app.MyApp
import com.norbetro.online.model.PatrolReportPicModel
import com.norbetro.online.util.commonImgLoad

/**
 * 巡店详情图片列表
 */
class CaptureScorePicAdapter(context: Context, imgList: List<PatrolReportPicModel>) : RecyclerView.Adapter<CaptureScorePicAdapter.ImageHolder>() {

    private var mOnItemClcikLitener: OnItemClcikLitener? = null

    private var context: Context? = context

    private var imgList: List<PatrolReportPicModel>? = imgList

    val data: List<PatrolReportPicModel>?
        get() = imgList

    interface OnItemClcikLitener {
        fun onItemClick(captureModel: PatrolReportPicModel?, position: Int)
    }

    fun setOnItemClcikLitener(listener: OnItemClcikLitener) {
        this.mOnItemClcikLitener = listener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ImageHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.pic_preview_item, parent, false)
        val holder = ImageHolder(view)
        // The listener is attached once per holder and reads adapterPosition at tap time, so a
        // recycled holder reports the row it currently shows. With no listener set, taps do
        // nothing.
        holder.imageView?.setOnClickListener { mOnItemClcikLitener?.onItemClick(imgList?.get(holder.adapterPosition), holder.adapterPosition) }
        return holder
    }

    override fun onBindViewHolder(holder: ImageHolder, position: Int) {
        // Width becomes the screen width and height 9/16 of it by integer division, e.g. 1080 px
        // wide gives 1080 * 9 / 16 = 607 px high.
        holder.imageView?.layoutParams?.width = MyApp.mDisplayMetrics.widthPixels
        //宽高比16:9
        holder.imageView?.layoutParams?.height = MyApp.mDisplayMetrics.widthPixels * 9 / 16
        val capture = imgList?.get(position)
        if (!TextUtils.isEmpty(capture?.imgUrl)) {
            context?.commonImgLoad(holder.imageView, capture?.imgUrl)
        } else {
            // Clearing the drawable keeps a recycled view from showing the previous row's picture
            // when this item has no URL.
            holder.imageView?.setImageDrawable(null)
        }


    }

    override fun getItemCount(): Int {
        return imgList?.size ?: -1
    }

    class ImageHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var imageView: ImageView? = null

        init {
            imageView = itemView.findViewById(R.id.iv_preview_item)
        }
    }
}
