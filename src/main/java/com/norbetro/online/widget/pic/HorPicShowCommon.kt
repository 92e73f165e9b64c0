/*
 * Shows a horizontal row of square picture and video thumbnails in a RecyclerView, sized so five
 * fit across the screen width. setImgData copies the caller's entries into imgList. When editing
 * is allowed, it also puts an ADD_BTN placeholder at index 0. MyAdapter renders that list and
 * reports clicks to the registered HorPicItemClickListener, shifting positions back by one while
 * editing so they index the caller's data. Set myEditAble before calling setImgData, because only
 * setImgData inserts or leaves out the placeholder.
 */
package com.norbetro.online.widget.pic

import android.content.Context
import android.graphics.Rect
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.norbetro.online.R
import com.norbetro.online.app.MyApp
import com.norbetro.online.util.commonImgLoad
import com.norbetro.online.util.dip2px
import kotlinx.android.synthetic.main.hor_pic_common.view.*

/**
 * 横向显示图片信息
 */
class HorPicShowCommon @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : LinearLayout(context, attrs, defStyleAttr) {

    private val imgList: ArrayList<IPicShowModel> = arrayListOf()
    private var myAdapter: MyAdapter? = null

    private var itemHeight = 0
    private var editAble = true//允许编辑，暂时列表的视图有新增和删除两种
    private var itemClickListener: HorPicItemClickListener? = null

    init {
        LayoutInflater.from(context).inflate(R.layout.hor_pic_common, this)
        val span = dip2px(context, 10f)//默认画点的间距
        // The square side in pixels is the screen width, less two 15dp margins and four gaps,
        // divided by five with integer division. For example, on a 1080 px screen where dip2px
        // gives 45 and 30, the side is (1080 - 90 - 120) / 5 = 174.
        itemHeight = (MyApp.mDisplayMetrics.widthPixels - dip2px(context, 15f) * 2 - span * 4) / 5
        val layoutManager = LinearLayoutManager(context)
        layoutManager.orientation = RecyclerView.HORIZONTAL
        pic_recycler.layoutManager = layoutManager
        myAdapter = MyAdapter(imgList)
        pic_recycler.adapter = myAdapter
        // The decoration adds span only before items after the first, so the four gaps and five
        // items fill the width used above.
        pic_recycler.addItemDecoration(ListSpacingItemDecoration(span))
    }

    // The entries are copied into imgList, so later changes to imList are not shown until this is
    // called again.
    fun setImgData(imList: List<IPicShowModel>) {
        imgList.clear()
        imgList.addAll(imList)
        if (editAble) {
            val add = PicShowModeBase()
            add.mediaType = HorPicType.ADD_BTN
            // The placeholder goes first, which is why MyAdapter subtracts one from the layout
            // position while editing.
            imgList.add(0, add)
        }
        myAdapter?.notifyDataSetChanged()
    }

    // Builds a new list without ADD_BTN entries, in display order, so its indices match the
    // positions handed to the listener.
    fun getRealImgList(): ArrayList<IPicShowModel> {
        val imgLits = arrayListOf<IPicShowModel>()
        imgList.forEach {
            if (it.mediaType != HorPicType.ADD_BTN)
                imgLits.add(it)
        }
        return imgLits
    }

    // The setter only redraws. It neither adds nor removes the ADD_BTN entry, so the placeholder
    // follows the editAble value at the last setImgData call.
    var myEditAble: Boolean
        get() = editAble
        set(value) {
            editAble = value
            myAdapter?.notifyDataSetChanged()
        }

    fun setMyListener(lis: HorPicItemClickListener) {
        itemClickListener = lis
    }


    inner class MyAdapter(dataList: List<IPicShowModel>) : BaseQuickAdapter<IPicShowModel, BaseViewHolder>(R.layout.hor_pic_common_item, dataList) {
        override fun convert(helper: BaseViewHolder, item: IPicShowModel) {
            // Forces each cell to the square itemHeight computed in init.
            helper.itemView.layoutParams = RecyclerView.LayoutParams(itemHeight, itemHeight)
            val iv_view = helper.getView<ImageView>(R.id.img_view)
            if (item.mediaType == HorPicType.ADD_BTN)
                iv_view.setImageResource(R.drawable.add_btn)
            else
                context.commonImgLoad(iv_view, item.getImageAbsUrl(), defaultRes = R.drawable.pic_default)
            val deleteBtn = helper.getView<ImageView>(R.id.delet_btn)
            // The delete button shows only when the entry allows deletion and editing is on. The
            // next check hides it for the placeholder in every case.
            helper.setGone(R.id.delet_btn, item.getImgDeleteAble() && editAble)
            if (item.mediaType == HorPicType.ADD_BTN)//添加显示不可见，不可点击
                deleteBtn.visibility = View.GONE
            helper.setGone(R.id.video_play_btn_iv, item.isVideo())
            // The position is captured at bind time. With editing on, the first real picture sits
            // at layout position 1 and is reported as 0.
            var dataPosition = helper.layoutPosition
            if (editAble)
                dataPosition = helper.layoutPosition - 1//可编辑时首项为添加按钮，数据位置需减一
            deleteBtn.setOnClickListener { itemClickListener?.onDeleteClick(dataPosition, item) }
            // One image view serves both the add action and a picture tap, chosen by mediaType.
            iv_view.setOnClickListener {
                when (item.mediaType) {
                    HorPicType.ADD_BTN -> {
                        itemClickListener?.onAddClick()
                    }
                    else -> {
                        itemClickListener?.onPicClick(dataPosition, item)
                    }
                }
            }
        }
    }

    inner class ListSpacingItemDecoration(private val spacing: Int) : RecyclerView.ItemDecoration() {
        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
            // getChildAdapterPosition returns -1 for a view without an adapter position, so such a
            // view also gets no offset.
            val position = parent.getChildAdapterPosition(view)
            if (position > 0)
                outRect.left = spacing
        }
    }

    /**
     * RecyclerView item的点击事件
     */
    interface HorPicItemClickListener {
        fun onAddClick()//点击新增按钮
        fun onDeleteClick(position: Int, data: IPicShowModel)//删除点击
        fun onPicClick(position: Int, data: IPicShowModel)//item图片点击
    }


    // Its empty bodies let a caller override only the callbacks it needs.
    abstract class BasicClickListener : HorPicItemClickListener {
        override fun onAddClick() {

        }

        override fun onDeleteClick(position: Int, data: IPicShowModel) {

        }

        override fun onPicClick(position: Int, data: IPicShowModel) {

        }
    }
}
