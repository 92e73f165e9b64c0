/*
 * Shows a list of images as a paged grid with optional add and delete buttons. setData turns URL
 * strings into models in imgList and may append an add cell. initGridView then splits imgList into
 * ViewPager pages of pageSize cells, each a GridView with its own MyAdapter reading the shared
 * imgList. A row of dots from MyDotAdapter marks the selected page, tracked in curIndex by a
 * page-change listener. Taps are reported through lis, and a delete removes the model from imgList
 * and rebuilds every page.
 */
package com.norbetro.online.widget

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.GridView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout

import androidx.viewpager.widget.ViewPager

import com.norbetro.online.R
import com.norbetro.online.adapter.ViewPagerAdapter
import com.norbetro.online.app.MyApp
import com.norbetro.online.model.GridPicShowModel
import com.norbetro.online.util.adapterInflate
import com.norbetro.online.util.commonImgLoad
import com.norbetro.online.util.dip2px
import com.norbetro.online.util.widgetInflate

import kotlinx.android.synthetic.main.patrol_viewpager_widget.view.*

import kotlin.math.ceil

class PatrolGridPicShowWidget : LinearLayout {
    /**
     * Index of the page the ViewPager shows, which MyDotAdapter uses to pick the blue dot;
     * initGridView resets it to 0.
     */
    private var curIndex: Int = 0//当前选中
    private var dotAdapter: MyDotAdapter? = null
    private var inflater: LayoutInflater? = null
    private var attrs: AttributeSet? = null


    /**
     * Recomputed from imgList.size by initGridView and by the delete handler; it is also the
     * number of dots MyDotAdapter draws.
     */
    private var pageCount: Int = 0//一共多少页
    private var mPagerList: MutableList<View> = ArrayList()

    /**
     * Read once from styled attribute index 1 in initView, so it is fixed for the widget's
     * lifetime.
     */
    private var showAddButton = false//是否显示添加按钮
    private var pageSize: Int = 6
    /**
     * Copied into each model only when setData runs, so it must be set before setData to affect
     * those images.
     */
    var showDeletButton = true//是否显示删除按钮
    var lis: OnPicClickListener? = null
    /**
     * Backing list shared by every page adapter; each cell reads from it by page number times
     * pageSize plus its position.
     */
    var imgList = ArrayList<GridPicShowModel>()//图片列表

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        this.attrs = attrs
        initView()
    }

    /**
     * 加载Widget
     */
    private fun initView() {
        inflater = LayoutInflater.from(context)
        widgetInflate(R.layout.patrol_viewpager_widget)
        // Attribute index 1 is the add-button flag with default false; the array is recycled right
        // after reading.
        val arr = context.obtainStyledAttributes(attrs, R.styleable.GridPicShowWidget)
        showAddButton = arr.getBoolean(1, false)
        arr.recycle()
        dotAdapter = MyDotAdapter()
        val le = findViewById<HorizontalListViewLe>(R.id.hor_dot_view)
        le.adapter = dotAdapter
    }

    /**
     * 加载gridView
     */
    private fun initGridView() {
        // Rounds up so a partial last page still gets a page, for example 7 items with pageSize 6
        // gives ceil(1.166) = 2 pages; an empty list gives 0 pages.
        pageCount = ceil(imgList.size * 1.0 / pageSize).toInt()
        mPagerList = mutableListOf()
        curIndex = 0


        //多于一页的时候才显示下面的小点
        if (pageCount > 1) {
            // The dot strip is sized to fit exactly pageCount dots of 15dp each, matching the dot
            // views MyDotAdapter builds.
            LinearLayout.LayoutParams(pageCount * context.dip2px(15f), context.dip2px(15f)).apply {
                gravity = Gravity.CENTER_HORIZONTAL
            }.run {
                hor_dot_view.layoutParams = this
                ll_dot.visibility = View.VISIBLE
            }
        } else {
            ll_dot.visibility = View.GONE
        }
        for (i in 0 until pageCount) {
            val x = inflater?.inflate(R.layout.patrol_grid_pic_widget, viewpager, false) as GridView
            // The attributes are read again for each page, and each array is recycled once its two
            // values are taken.
            val arr = context.obtainStyledAttributes(attrs, R.styleable.GridPicShowWidget)
            // Attribute index 0 is the column count with default 3, and "this" in the block below
            // is that count.
            arr.getInt(0, 3).run {
                val boo = arr.getBoolean(1, false)
                arr.recycle()

                x.numColumns = this
                context.dip2px(8f).run {
                    x.horizontalSpacing = this
                    x.verticalSpacing = this
                }
                //每一个图片的边长大小
                (MyApp.mDisplayMetrics.widthPixels - context.dip2px((this - 1) * 8f + 30)
                        ).div(this)
                        .run {
                            x.adapter = MyAdapter(i, pageSize, this, boo)
                        }
            }
            mPagerList.add(x)
        }

        // Each call replaces the adapter with a new one built from freshly inflated pages, so the
        // pager starts again at page 0.
        viewpager.adapter = ViewPagerAdapter(mPagerList)

        setDot()
    }

    /**
     * 设置数据加载
     * type 0-正常 1-添加图片 2-删除图片按钮
     */
    fun setData(urlList: MutableList<String>) {
        // Replaces rather than appends, so each call shows only the given URLs plus the add cell.
        imgList.clear()
        urlList.forEach { t ->
            val model = GridPicShowModel().apply {
                imgUrl = t
                showDeletButton = this@PatrolGridPicShowWidget.showDeletButton
            }
            imgList.add(model)
        }
        // The add cell is appended after all images, so it always ends up in the last cell of the
        // last page.
        addAddButton()
        initGridView()
    }

    /*
    添加一个添加按钮
     */
    private fun addAddButton() {
        if (showAddButton)
            // type 1 marks the add cell for the click handler, and showDeletButton false keeps the
            // delete button off it.
            imgList.add(GridPicShowModel().apply {
                type = 1
                showDeletButton = false
                imgUrl = R.mipmap.add_photo_icon
            })
    }

    /**
     * 启动viewpager change监听
     */
    private fun setDot() {
        dotAdapter?.notifyDataSetChanged()
        // Listeners from earlier initGridView calls are cleared first, so only one updates curIndex.
        viewpager.clearOnPageChangeListeners()
        viewpager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {}

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}

            // The dot adapter refresh is requested before curIndex is updated on the next line.
            override fun onPageSelected(position: Int) {
                dotAdapter?.notifyDataSetChanged()
                curIndex = position
            }
        })
    }

    /**
     * 内部适配器
     */
    inner class MyAdapter(private var curIndex: Int, private var pageSize: Int, private var imgHeight: Int, private var showAddButton: Boolean) : BaseAdapter() {
        override fun getItem(position: Int) = null
        /**
         * Gives each cell an id equal to its index in imgList, for example position 2 on page 1
         * with pageSize 6 gives 8.
         */
        override fun getItemId(position: Int) = position + curIndex.toLong() * pageSize

        /**
         * A page holds pageSize cells unless items run out; with 8 items and pageSize 6, page 0
         * counts 6 and page 1 counts 8 - 6 = 2.
         */
        override fun getCount() = if (imgList.size > (curIndex + 1) * pageSize) {
            pageSize
        } else {
            imgList.size - curIndex * pageSize
        }

        override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
            var choose: View? = convertView
            val holder: MyHolder
            // Views are reused through the holder kept in the tag, so every per-cell setting below
            // must be applied on each call, including hiding the delete button.
            if (choose == null) {
                choose = parent!!.adapterInflate(R.layout.item_grid_pic_widget)
                holder = MyHolder().apply {
                    imgView = choose?.findViewById<View>(R.id.img_view) as ImageView
                    imgLay = choose?.findViewById<View>(R.id.img_lay) as RelativeLayout
                    deletBtn = choose?.findViewById<View>(R.id.delet_btn) as ImageView
                }
                choose.tag = holder
            } else {
                holder = choose.tag as MyHolder
            }

            choose.apply {
                val model = imgList[curIndex * pageSize + position]
                if (model.showDeletButton) {
                    holder.deletBtn?.visibility = View.VISIBLE
                    holder.deletBtn?.setOnClickListener {
                        // The position passed is the image's index within imgList.
                        // The listener runs before the model is removed.
                        lis?.onPicClick(BUTTON_DELET, curIndex * pageSize + position)
                        imgList.remove(model)
                        // This count uses the list size from after the removal above.
                        pageCount = ceil(imgList.size * 1.0 / pageSize).toInt()
                        if (pageCount <= 1) {
                            this@PatrolGridPicShowWidget.ll_dot.visibility = View.GONE
                        }
                        this@MyAdapter.notifyDataSetChanged()
                        dotAdapter?.notifyDataSetChanged()
                        // Rebuilds all pages and the pager adapter from the shortened imgList,
                        // which also resets the widget's curIndex to 0.
                        initGridView()
                        // Returns to the page that held the deleted image, or to the new last page
                        // if that page no longer exists; for example, deleting the only item on
                        // page 1 of 7 items leaves 6 items and one page, so it moves to page 0.
                        this@PatrolGridPicShowWidget.viewpager.currentItem = minOf(curIndex, pageCount - 1)
                    }
                } else {
                    holder.deletBtn?.visibility = View.GONE
                }
                holder.imgView?.setOnClickListener {
                    // BUTTON_ADD is reported only when the add flag is set and this cell is the
                    // add button.
                    lis?.onPicClick(if (showAddButton && model.type == 1) BUTTON_ADD else NORMAL, position)
                }
                holder.imgView?.layoutParams = RelativeLayout.LayoutParams(imgHeight, imgHeight)
                this@PatrolGridPicShowWidget.context.commonImgLoad(holder.imgView, model.imgUrl)
            }
            return choose!!
        }

        inner class MyHolder {
            var imgView: ImageView? = null
            var deletBtn: ImageView? = null
            var imgLay: RelativeLayout? = null
        }
    }

    /**
     * 小点适配器
     */
    inner class MyDotAdapter : BaseAdapter() {
        override fun getItem(position: Int) = null
        override fun getItemId(position: Int) = 0L
        /**
         * Returns pageCount, or 0 when it is not positive, so no dots appear for an empty list.
         */
        override fun getCount() = (pageCount - 0).run {
            if (this > 0)
                this
            else
                0
        }

        override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
            // A new ImageView is built each time without reusing convertView, and it is blue only
            // for the page held in curIndex.
            return ImageView(context).apply {
                layoutParams = ViewGroup.LayoutParams(context.dip2px(15f), context.dip2px(15f))
                if (position == curIndex) {
                    setImageResource(R.mipmap.dot_blue)
                } else {
                    setImageResource(R.mipmap.dot_gray)
                }
            }
        }

    }

    /**
     * 自定义监听
     */
    interface OnPicClickListener {
        /**
         * type is NORMAL, BUTTON_ADD or BUTTON_DELET from the companion object.
         */
        fun onPicClick(type: Int, position: Int)
    }

    companion object {
        /**
         * JvmField makes these values plain static fields for Java callers.
         */
        @kotlin.jvm.JvmField
        val NORMAL = 0

        @kotlin.jvm.JvmField
        val BUTTON_ADD = 1

        @kotlin.jvm.JvmField
        val BUTTON_DELET = 2
    }
}
