/*
 * Shows a horizontally scrolling row of video thumbnails loaded by URL and marks the chosen one
 * with a text label in place of its play icon. initView sizes every item from the screen width and
 * attaches the inner adapter and spacing decoration to pic_recycler. setImgData supplies the URLs.
 * The chosen index lives in currentChoosen, which a thumbnail tap and selectCurrentVideo both
 * update before notifying videoChooseListener and rebinding all rows.
 */
package com.norbetro.online.widget

import android.content.Context
import android.graphics.Rect
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.norbetro.online.R
import com.norbetro.online.app.MyApp
import com.norbetro.online.util.dip2px
import com.norbetro.online.util.widgetInflate
import jp.wasabeef.glide.transformations.RoundedCornersTransformation
import kotlinx.android.synthetic.main.hor_video_chooser_widget.view.*

/**
 * 横向视频选择
 */
class HorVideoChooserWidget : LinearLayout {

    val PLAYING = 1
    var myAdapter: RecyclerAdapter? = null
    var imgList: ArrayList<String> =ArrayList<String>()
    var imgWidth = 0
    var gridWidth = 0
    var itemHeight = 0
    // Index of the highlighted item. -1 matches no row, so every row shows its play icon until a
    // tap or selectCurrentVideo sets it.
    private var currentChoosen:Int= -1

    var videoChooseListener:CloudVideoChoosenListener?=null
    interface CloudVideoChoosenListener{
        fun onVideoChoosen(position:Int)
    }

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        initView()
    }


    private fun initView() {
        widgetInflate(R.layout.hor_video_chooser_widget)
        val itemSpace = context.dip2px(10f)
        // two and a half items fit across the screen
        imgWidth = ((MyApp.mDisplayMetrics.widthPixels - context.dip2px(15f) * 2 - itemSpace * 2) / 2.5).toInt()
        // Items are 16:9, and the width above leaves out the 15dp margins on both sides and the
        // two gaps seen among 2.5 items. For example, on a 1080px screen where dip2px multiplies
        // by 3, (1080-90-60)/2.5 gives 372px wide, and 372*9/16 gives 209px high.
        itemHeight=imgWidth*9/16
        val layoutManager = LinearLayoutManager(context)
        layoutManager.orientation = LinearLayoutManager.HORIZONTAL
        pic_recycler.layoutManager = layoutManager
        myAdapter = RecyclerAdapter()
        pic_recycler.adapter = myAdapter
        pic_recycler.addItemDecoration(ListSpacingItemDecoration(itemSpace))
    }





    inner class ListSpacingItemDecoration(private val spacing: Int) : RecyclerView.ItemDecoration() {
        override fun getItemOffsets(
            outRect: Rect,
            view: View,
            parent: RecyclerView,
            state: RecyclerView.State
        ) {
            // Position 0 gets no gap, and neither does a view reporting -1 (no adapter position).
            // Gaps therefore fall only between items, which matches the itemSpace*2 counted in
            // imgWidth.
            if (parent.getChildAdapterPosition(view) <= 0) return
            outRect.left = spacing
        }
    }


    inner class PicHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var imageView: ImageView? = itemView.findViewById<View>(R.id.img_view) as ImageView
        var playIcon: ImageView? = itemView.findViewById<View>(R.id.start) as ImageView
        var choosenTxt: TextView? = itemView.findViewById<View>(R.id.current_choosen) as TextView
    }


    inner class RecyclerAdapter : RecyclerView.Adapter<PicHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PicHolder {
            val view = LayoutInflater.from(context).inflate(R.layout.hor_video_item, parent, false)
            val layoutParams = RecyclerView.LayoutParams(imgWidth, itemHeight)
            view.layoutParams = layoutParams
            return PicHolder(view)
        }

        override fun getItemCount(): Int {
            return imgList.size
        }

        override fun onBindViewHolder(holder: PicHolder, position: Int) {
            val imgUrl = imgList[position]
            // Both branches set both views because holders are reused, so a recycled row must drop
            // any earlier chosen state.
            if(position==currentChoosen){
                holder.playIcon?.visibility= View.GONE
                holder.choosenTxt?.visibility= View.VISIBLE
            }else{
                holder.playIcon?.visibility= View.VISIBLE
                holder.choosenTxt?.visibility= View.GONE
            }

            // Placeholder and error share a gray rounded rectangle. Corners are rounded by
            // dip2px(3f), or by 3 if context were null.
            Glide.with(context).setDefaultRequestOptions(
                RequestOptions().error(R.drawable.rectangle_gray_radius3)
                    .placeholder(R.drawable.rectangle_gray_radius3)
                    .transform(RoundedCornersTransformation(context?.dip2px(3f) ?: 3, 0, RoundedCornersTransformation.CornerType.ALL))
            ).load(imgUrl).into(holder.imageView!!)

            holder.imageView?.setOnClickListener(object :OnClickListener{
                override fun onClick(view: View?) {
                    // Tapping the item already chosen does nothing. Otherwise the new index is
                    // reported and every row is rebound, so the old choice gets its play icon
                    // back.
                    if(position!=currentChoosen) {
                        currentChoosen=position
                        videoChooseListener?.onVideoChoosen(currentChoosen)
                        notifyDataSetChanged()
                    }
                }
            })

        }

    }


    // Keeps the caller's list itself rather than a copy, so later changes to it appear after the
    // next notify. currentChoosen is left as it was.
    fun setImgData(imLisg: ArrayList<String>){
        imgList=imLisg
        myAdapter?.notifyDataSetChanged()
    }

    // Unlike a tap, this reports to the listener even when position equals the current choice, and
    // position is not checked against the list size.
    fun selectCurrentVideo(position:Int){
        currentChoosen=position
        videoChooseListener?.onVideoChoosen(currentChoosen)
        myAdapter?.notifyDataSetChanged()
    }

}
