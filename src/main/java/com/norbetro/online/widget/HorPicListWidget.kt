/*
 * Shows a horizontal row of square picture and video thumbnails in a RecyclerView, sized so that
 * five fit across the screen width. setImgData swaps in the list, widens the inner layout to fit
 * every item and refreshes the adapter. The adapter binds each thumbnail, a delete icon that
 * removes entries from the shared imgList, and a play icon for videos. Tapping an image opens the
 * image viewer with only the image entries, and tapping a video opens the video preview, so the
 * widget's context must be an Activity.
 */
package com.norbetro.online.widget

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Rect
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.norbetro.online.R
import com.norbetro.online.activity.PicScannerActivity
import com.norbetro.online.activity.videorecord.VideoPreviewActivity
import com.norbetro.online.app.MyApp
import com.norbetro.online.constant.MediaType
import com.norbetro.online.model.PatrolReportPicModel
import com.norbetro.online.util.commonImgLoad
import com.norbetro.online.util.dip2px
import com.norbetro.online.util.setGone
import com.norbetro.online.util.widgetInflate

class HorPicListWidget : LinearLayout {
    var imgList: ArrayList<PatrolReportPicModel> = ArrayList()
    var myAdapter: RecyclerAdapter? = null
    var gridWidth = 0
    var itemHeight = 0
    /**
     * Passed to the image viewer as IMG_EDITABLE when an image is tapped.
     */
    var editAble = true
    /**
     * Read only while binding, so a change shows only on rows that are bound again.
     */
    var deletable = true

    companion object {
        const val NORMAL = 0
        const val BUTTON_ADD = 1
        const val BUTTON_DELET = 2
    }


    inner class PicHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var imageView: KotClickEffectImg? = itemView.findViewById<View>(R.id.img_view) as KotClickEffectImg
        var deletIcon: ImageView? = itemView.findViewById<View>(R.id.delet_btn) as ImageView
        var videoPlayIv: ImageView? = itemView.findViewById<View>(R.id.video_play_btn_iv) as ImageView
    }

    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        initView()
    }


    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)


    private fun initView() {
        widgetInflate(R.layout.hor_pic_list_widget)
        val divider = dip2px(context, 10f)
        // For example, if the width is 1080 and dip2px gives 45 for 15dp and 30 for 10dp, then
        // (1080 - 90 - 120) / 5 = 174 px per item.
        val width = MyApp.mDisplayMetrics.widthPixels
        // five items per screen width, minus side margins and the gaps between items
        itemHeight = (width - dip2px(context, 15f) * 2 - 4 * divider) / 5
        val linearLayoutManager = LinearLayoutManager(getContext())
        linearLayoutManager.orientation = LinearLayoutManager.HORIZONTAL
        findViewById<RecyclerView>(R.id.pic_recycler).layoutManager = linearLayoutManager
        myAdapter = RecyclerAdapter()
        findViewById<RecyclerView>(R.id.pic_recycler).adapter = myAdapter
        findViewById<RecyclerView>(R.id.pic_recycler).addItemDecoration(ListSpacingItemDecoration(divider))
    }

    fun setImgData(imLisg: ArrayList<PatrolReportPicModel>) {
        // The caller's list is kept by reference, so deletes made through the adapter also change
        // the caller's list.
        imgList = imLisg
        // Each item takes its square side plus the 10dp gap, so three items at 174 px with a 30 px
        // gap give 612 px. The new LayoutParams replace any params set in the XML.
        val width = imLisg.size * (itemHeight + dip2px(context, 10f))
        findViewById<LinearLayout>(R.id.base_lay).layoutParams = LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.WRAP_CONTENT)
        myAdapter?.notifyDataSetChanged()
    }


    inner class RecyclerAdapter : RecyclerView.Adapter<PicHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PicHolder {
            val view = LayoutInflater.from(this@HorPicListWidget.context).inflate(R.layout.hor_pic_list_item, parent, false)
            // Items are square, with the side length computed in initView.
            view.layoutParams = RecyclerView.LayoutParams(itemHeight, itemHeight)
            return PicHolder(view)
        }

        override fun getItemCount() = imgList.size

        override fun onBindViewHolder(holder: PicHolder, position: Int) {
            val picModel = imgList[position]
            this@HorPicListWidget.context.commonImgLoad(holder.imageView, picModel.imgUrl)
            if (deletable) {
                holder.deletIcon?.visibility = View.VISIBLE
                holder.deletIcon?.setOnClickListener {
                    // The position is captured at bind time. notifyDataSetChanged rebinds every
                    // row, so each listener then gets its new position.
                    imgList.removeAt(position)
                    notifyDataSetChanged()
                }
            } else {
                holder.deletIcon?.visibility = View.GONE
            }

            setGone(holder.videoPlayIv, picModel.mediaType == MediaType.VIDEO.name)

            holder.imageView?.setOnClickListener {

                if (picModel.mediaType == MediaType.IMAGE.name) {
                    //查看大图
                    var index = 0
                    val newList: ArrayList<PatrolReportPicModel> = ArrayList()
                    imgList.forEach {
                        if (it.mediaType == MediaType.IMAGE.name) {
                            if (it.uuid == picModel.uuid) index = newList.size
                            newList.add(it)
                        }
                    }
                    // The viewer is started for a result with request code 400, which goes back to
                    // the host Activity's onActivityResult.
                    val intent = Intent(context as Activity, PicScannerActivity::class.java)
                    intent.putExtra("index", index)
                    intent.putExtra("PICMODEL_LIST", newList)
                    intent.putExtra("IMG_EDITABLE", editAble)
                    (context as Activity).startActivityForResult(intent, 400)

                } else {
                    // A null videoPath is passed on as an empty string.
                    VideoPreviewActivity.gotoVideoPreviewActivity(context as Activity, event = VideoPreviewActivity.VideoPlayEvent(picModel.videoPath ?: ""))
                }

            }
        }
    }


    inner class ListSpacingItemDecoration(private val spacing: Int) : RecyclerView.ItemDecoration() {
        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
            // Only items after the first get a left gap, so the row has no leading space. Views
            // with no adapter position (-1) get no offset.
            if (parent.getChildAdapterPosition(view) > 0) {
                outRect.left = spacing
            }
        }
    }

}
