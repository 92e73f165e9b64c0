/*
 * A standalone RecyclerView showing a horizontal row of HorPicShowModel thumbnails, five per
 * screen width. Editability is read from the first attribute of the HorPicShowWidget styleable.
 * When it is on, setPicDataList appends a MODE_ADD placeholder at the end, so real items keep
 * their adapter positions. MyAdapter binds each item and registers child clicks, and initListener
 * routes those clicks to the HorPicClickListener. Without a listener, a picture tap opens
 * PhotoViewActivity instead.
 */
package com.norbetro.online.widget.pic

import android.app.Activity
import android.content.Context
import android.graphics.Rect
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.norbetro.online.R
import com.norbetro.online.activity.PhotoViewActivity
import com.norbetro.online.app.MyApp
import com.norbetro.online.constant.MediaType
import com.norbetro.online.retrofit.model.patrolreportupload.MappinItem
import com.norbetro.online.util.dip2px
import com.norbetro.online.util.loadImage

/**
 * HorPicShowWidget
 * 横向singel line
 * recycle view
 * add btn at the end
 * auto layout
 * click event on add btn and pictures
 * delete one pic callback
 */
class HorPicShowWidget @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
        RecyclerView(context, attrs, defStyleAttr) {

    private var horListener: HorPicClickListener? = null

    val picList = arrayListOf<HorPicShowModel>()
    private var mAdapter: MyAdapter

    private var editAble = false

    private var spanCount = 5
    private var itemHeight = 0
    private var spacing = 0

    init {
        spacing = dip2px(context, 10f)
        layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
        val mTypeArr = context.obtainStyledAttributes(attrs, R.styleable.HorPicShowWidget)
        // Index 0 is the first attribute in the HorPicShowWidget styleable. It is false when
        // absent.
        editAble = mTypeArr.getBoolean(0, false)
        mTypeArr.recycle()
        mAdapter = MyAdapter(picList)
        adapter = mAdapter
        addItemDecoration(ItemDec())
        initListener()
        // With editing on, an empty list still gets the placeholder, so the add button shows
        // before any data arrives.
        if (editAble)
            setPicDataList(listOf())

    }


    private fun initListener() {
        mAdapter.setOnItemChildClickListener { adapter, view, position ->
            when (view.id) {
                R.id.delete_btn -> {
                    // This is the adapter position, which equals the caller's data index because
                    // the placeholder is appended after all pictures.
                    horListener?.onDeletePic(position)
                }
                R.id.pic_iv -> {
                    val item = adapter.getItem(position) as HorPicShowModel
                    if (item.mode == MODE_ADD) {
                        horListener?.onAddBtnClick()
                    } else {
                        if (horListener == null)
                            // The view's context must be an Activity, or the cast throws. The
                            // position indexes the URL list, which leaves out the trailing
                            // placeholder.
                            PhotoViewActivity.gotoPhotoView(context as Activity, position, getImageUrlList())
                        else
                            horListener?.onPicClick(position)
                    }
                }
            }
        }
    }


    /**
     * The entries are copied into picList, so the caller's list is left unchanged.
     */
    fun setPicDataList(dataList: List<HorPicShowModel>) {
        picList.clear()
        picList.addAll(dataList)
        if (editAble)
            picList.add(HorPicShowModel("", "", MODE_ADD))
        //添加项目
        mAdapter.notifyDataSetChanged()
    }

    private companion object {
        const val MODE_NORMAL = 0//正常编辑模式
        const val MODE_ADD = 1//添加按钮模式
    }

    inner class MyAdapter(pics: List<HorPicShowModel>) : BaseQuickAdapter<HorPicShowModel, BaseViewHolder>(R.layout.hor_pic_show_item, pics) {
        override fun convert(holder: BaseViewHolder?, item: HorPicShowModel) {
            if (holder != null) {
                // This is recomputed on each bind as the width, less two 15dp margins and
                // (spanCount - 1) spacings, divided by spanCount. For example, on a 1080 px screen
                // where dip2px gives 45 and spacing is 30, the side is (1080 - 90 - 120) / 5 =
                // 174.
                itemHeight = (MyApp.mDisplayMetrics.widthPixels - dip2px(15f) * 2 - (spanCount - 1) * spacing) / spanCount
                holder.itemView.layoutParams = RecyclerView.LayoutParams(itemHeight, itemHeight)
                //删除按钮
                holder.setGone(R.id.delete_btn, editAble && item.mode != MODE_ADD)
                //视频显示播放按钮
                holder.setGone(R.id.video_play_btn_iv, item.mappItem?.mediaType == MediaType.VIDEO.name)
                //显示地址
                if (item.mode == MODE_ADD)
                    // The placeholder shows a fixed icon instead of loading a URL.
                    holder.setImageResource(R.id.pic_iv, R.mipmap.add_photo_icon)
                else
                    context.loadImage(holder.getView<ImageView>(R.id.pic_iv), item.picUrl, false, R.drawable.rotate_pic)
                // Registering both ids lets their taps reach the item child click listener set in
                // initListener.
                holder.addOnClickListener(R.id.pic_iv)
                holder.addOnClickListener(R.id.delete_btn)
            }
        }
    }

    inner class ItemDec : RecyclerView.ItemDecoration() {
        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
            val position = parent.getChildAdapterPosition(view)
            // Only items after the first get the left gap, so the row starts flush.
            if (position > 0)
                outRect.left = spacing
        }
    }

    private fun getImageUrlList(): ArrayList<String> {
        val list = arrayListOf<String>()
        picList.forEach {
            // Only MODE_NORMAL entries go to the viewer, which skips the add placeholder. A null
            // picUrl becomes an empty string so the indices stay aligned.
            if (it.mode == MODE_NORMAL) {
                list.add(it.picUrl ?: "")
            }
        }
        return list
    }

    interface HorPicClickListener {
        fun onPicClick(position: Int)

        fun onAddBtnClick()

        fun onDeletePic(position: Int)
    }

    fun setOnChildClickListener(lis: HorPicClickListener) {
        horListener = lis
    }


    /**
     * The default mode 0 is MODE_NORMAL. The mediaType of mappItem decides whether the play icon
     * shows.
     */
    data class HorPicShowModel(var picUrl: String? = "", var picKey: String? = "", var mode: Int = 0, var mappItem: MappinItem? = null)
}
