/*
 * Shows a horizontal strip of square picture thumbnails, with an add entry always placed first,
 * using a RecyclerView and a BaseQuickAdapter. setImgData wraps each PatrolReportPicModel in a
 * PicShowModel and puts the add entry at index 0, so adapter position p matches imgList index p-1.
 * A tap on the add entry runs the callback from setAddImgClickListener. A tap on an image opens
 * PicScannerActivity with only the image entries, and a tap on any other media opens
 * VideoPreviewActivity. Both click paths cast the context to Activity.
 */
package com.norbetro.online.widget

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Rect
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.norbetro.online.R
import com.norbetro.online.activity.PicScannerActivity
import com.norbetro.online.activity.videorecord.VideoPreviewActivity
import com.norbetro.online.app.MyApp
import com.norbetro.online.constant.MediaType
import com.norbetro.online.model.PatrolReportPicModel
import com.norbetro.online.util.commonImgLoad
import com.norbetro.online.util.dip2px
import com.norbetro.online.util.widgetInflate
import kotlinx.android.synthetic.main.hor_pic_list_widget.view.*

class HorPicListWidgetV2 @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : LinearLayout(context, attrs, defStyleAttr) {

    // Runs only when the add entry is tapped; while it is null, that tap does nothing.
    private var listener: (() -> Unit)? = null
    var myAdapter: MyAdapter? = null
    var gridWidth = 0
    var itemHeight = 0
    // setImgData stores the caller's list reference itself, so deletions made here also change the
    // caller's list.
    var imgList = arrayListOf<PatrolReportPicModel>()
    var editAble = true
    var deletable = true
    // Backing list shared with myAdapter; it holds one more entry than imgList, with the add entry
    // first.
    internal var picModelList = arrayListOf<PicShowModel>()

    init {
        initView()
    }

    private fun initView() {
        widgetInflate(R.layout.hor_pic_list_widget)
        val horizontalSpacing = dip2px(context, 10f)
        val width: Int = MyApp.mDisplayMetrics.widthPixels
        // Fits five squares across the screen width after 15dp margins on both sides and four 10dp
        // gaps; e.g. a 1080 px width at a density where 15dp is 45 px and 10dp is 30 px gives
        // (1080-90-120)/5 = 174.
        itemHeight = (width - dip2px(context, 15f) * 2 - horizontalSpacing * 4) / 5

        val layoutManager = LinearLayoutManager(context)
        layoutManager.orientation = LinearLayoutManager.HORIZONTAL
        pic_recycler.layoutManager = layoutManager

        myAdapter = MyAdapter(picModelList)
        pic_recycler.adapter = myAdapter
        pic_recycler.addItemDecoration(ListSpacingItemDecoration(horizontalSpacing))

    }


    // convert reads itemHeight on every bind, so the full refresh resizes every item.
    fun setSize(h: Int) {
        itemHeight = h
        myAdapter?.notifyDataSetChanged()
    }

    fun setImgData(imLisg: ArrayList<PatrolReportPicModel>) {
        imgList = imLisg
        picModelList.clear()
        for (item in imgList) {
            val model = PicShowModel()
            model.type = NORMAL
            model.imgUrl = item.imgUrl
            model.fileModel = item
            picModelList.add(model)
        }
        // Inserted after the loop at index 0, which is why the delete handler subtracts one from
        // the position for imgList.
        picModelList.add(0, PicShowModel(BUTTON_ADD, R.drawable.add_btn))
        myAdapter?.notifyDataSetChanged()
    }

    fun setAddImgClickListener(listener: () -> Unit) {
        this.listener = listener
    }


    internal fun onImgClick(item: PicShowModel) {
        if (item.type == BUTTON_ADD) {
            listener?.invoke()
        } else {
            item.fileModel?.let {
                if (it.mediaType == MediaType.IMAGE.name) {
                    // Counts only image entries, so it indexes the filtered list; e.g. imgList
                    // [image A, video, image B] with B tapped gives index 1.
                    var index = 0
                    val list = arrayListOf<PatrolReportPicModel>()
                    for (item in imgList) {
                        if (item.mediaType == MediaType.IMAGE.name) {
                            if (item.uuid == it.uuid) {
                                index = list.size
                            }
                            list.add(item)
                        }
                    }
                    val activity = context as Activity

                    val intent = Intent(activity, PicScannerActivity::class.java)
                    intent.putExtra("index", index)
                    intent.putExtra("PICMODEL_LIST", list)
                    intent.putExtra("IMG_EDITABLE", editAble)
                    // Request code 400; the host activity receives the result.
                    activity.startActivityForResult(intent, 400)
                }else{
                    val activity = context as Activity
                    // A null videoPath is passed as an empty string.
                    VideoPreviewActivity.gotoVideoPreviewActivity(activity, event = VideoPreviewActivity.VideoPlayEvent(it.videoPath?:""))
                }
            }
        }
    }

    // type is NORMAL for a picture or BUTTON_ADD for the add entry; imgUrl holds a URL or a
    // drawable id and goes untyped to commonImgLoad.
    inner class PicShowModel {
        var type: Int = 0
        var imgUrl: Any? = null
        var fileModel: PatrolReportPicModel? = null

        constructor()

        constructor(type: Int, img: Any) {
            this.type = type
            this.imgUrl = img
        }
    }


    /**
     * 图片列表适配器
     */
    inner class MyAdapter(dataList: List<PicShowModel>) : BaseQuickAdapter<PicShowModel, BaseViewHolder>(R.layout.hor_pic_list_item, dataList) {


        override fun convert(helper: BaseViewHolder, item: PicShowModel) {
            val mahGridView = helper.itemView
            // Forces each item to an itemHeight-by-itemHeight square.
            mahGridView.layoutParams = RecyclerView.LayoutParams((itemHeight), itemHeight)
            val imgView: ImageView = helper.getView(R.id.img_view)
            context.commonImgLoad(imgView, item.imgUrl)

            val delBtn = helper.getView<ImageView>(R.id.delet_btn)
            // The delete button shows only for a NORMAL picture while deletable is set, so the add
            // button never gets one.
            helper.setGone(R.id.delet_btn, item.type == NORMAL && deletable)

            // The play icon shows only when the entry's media type is VIDEO.
            helper.setGone(R.id.video_play_btn_iv, item.fileModel?.mediaType == MediaType.VIDEO.name)


            // layoutPosition is read at click time, so after earlier removals picModelList[p] and
            // imgList[p-1] still refer to the same picture.
            delBtn.setOnClickListener { v ->
                imgList.removeAt(helper.layoutPosition-1)
                picModelList.removeAt(helper.layoutPosition)
                notifyItemRemoved(helper.layoutPosition)
            }

            imgView.setOnClickListener {
                onImgClick(item)
            }
        }
    }


    /**
     * 列表子类之间分割线
     */
    internal inner class ListSpacingItemDecoration(private val spacing: Int) : RecyclerView.ItemDecoration() {

        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
            // Every item after the first gets the spacing on its left
            val index = parent.getChildAdapterPosition(view)
            // Position 0, the add entry, gets no left gap.
            if (index  > 0) {
                outRect.left = spacing
            }
        }
    }


    companion object {
        const val NORMAL = 0
        const val BUTTON_ADD = 1
        const val BUTTON_DELET = 2

    }
}
