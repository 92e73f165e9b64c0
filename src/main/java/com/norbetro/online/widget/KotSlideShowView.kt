/*
 * Shows a horizontally paging image carousel with a row of dot indicators overlaid on its bottom
 * edge, and pages forward on a timer. When there is more than one image, setData pads the image
 * list with a copy of the last image in front and the first image at the end. When scrolling
 * settles on one of these padding pages, the pager jumps without animation to the matching real
 * page, so swiping wraps around. The pager adapter and the dot adapter both read the shared
 * picPathList, and the dot adapter works out the highlighted dot from the pager's current item.
 * Dots are redrawn on page selection and on each timer tick, and the timer is disposed when the
 * view detaches.
 */
package com.norbetro.online.widget

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.norbetro.online.R
import com.norbetro.online.util.dip2px
import com.norbetro.online.util.getScreenWidth
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import kotlinx.android.synthetic.main.widget_slide_show.view.*
import java.util.concurrent.TimeUnit

// 自定义轮播图控件
class KotSlideShowView : LinearLayout, ViewPager.OnPageChangeListener {

    constructor(context: Context) : this(context, null)

    /**
     * Layout inflation and adapter setup run here, and the one-argument constructor reaches this
     * path by delegation.
     */
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        initView()
    }

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(
        context,
        attrs,
        defStyle
    ) {
    }

    /**
     * Holds the images as shown by the pager, so with several images it carries two extra wrap
     * pages, e.g. [A, B, C] becomes [C, A, B, C, A].
     */
    private val picPathList = ArrayList<Any>()
    /**
     * Keeps one ImageView per pager position, so returning to a position reuses the same view
     * instead of creating a new one.
     */
    private val imgViewMap = HashMap<Int, ImageView>()

    private var myPagerAdapter: KotSlideShowView.MyPagerAdapter? = null
    private var dotAdapter: KotSlideShowView.MyDotAdapter? = null
    private var timerDisposable: Disposable? = null

    var lis: OnPageClick? = null

    private fun initView() {
        LayoutInflater.from(context).inflate(R.layout.widget_slide_show, this)
        val width = context.getScreenWidth()
        // The pager height is 11/24 of the screen width, e.g. a 1080 px wide screen gives 495 px.
        val height = width * 11 / 24

        myPagerAdapter = MyPagerAdapter()
        slide_pager.adapter = myPagerAdapter
        slide_pager.layoutParams = LinearLayout.LayoutParams(width, height)
        dotAdapter = MyDotAdapter()
        hor_dot_view.adapter = dotAdapter
        // Shows one built-in banner before real data arrives, and a single item takes the no-wrap
        // branch in setData.
        setData(testData())
    }

    private fun testData(): List<Any> {
        val listGlobal = ArrayList<Any>()
        listGlobal.add(R.mipmap.home_banner_view)
        return listGlobal
    }

    fun setListener(ls: OnPageClick) {
        lis = ls
    }

    /**
     * Null or empty input returns early and leaves the current images in place.
     */
    fun setData(data: List<Any>?) {
        if (data.isNullOrEmpty()) {
            return
        }
        picPathList.clear()
        picPathList.addAll(data)
        if (data.size > 1) {
            picPathList.add(0, data[data.size - 1])
            picPathList.add(data[0])
            // Assigning a new adapter instance makes the pager rebuild its pages for the padded
            // list.
            myPagerAdapter = MyPagerAdapter()
            slide_pager.adapter = myPagerAdapter
            slide_pager.adapter?.notifyDataSetChanged()
            slide_pager.addOnPageChangeListener(this)
            // Starts on index 1, the first real image, because index 0 is the wrap copy of the
            // last image.
            slide_pager.setCurrentItem(1, false)
            // Gives 15 dp per real image, e.g. 3 images make a 45 dp wide row, and the negative
            // top margin of the same height lifts the row over the pager's bottom edge.
            val width = getContext().dip2px(15f) * (picPathList.size - 2)
            val height = getContext().dip2px(15f)
            val lp = LinearLayout.LayoutParams(width, height)
            lp.gravity = Gravity.CENTER_HORIZONTAL
            lp.topMargin = -getContext().dip2px(15f)
            hor_dot_view.layoutParams = lp
            hor_dot_view.visibility = View.VISIBLE
            startTimer()
            dotAdapter?.notifyDataSetChanged()
        } else {
            myPagerAdapter = MyPagerAdapter()
            slide_pager.adapter = myPagerAdapter
        }
    }

    override fun onPageScrollStateChanged(state: Int) {
        // The jump waits for the idle state so the swipe animation finishes first: in [C, A, B, C,
        // A], settling on index 4 jumps to 1 and settling on 0 jumps to 3.
        if (state == ViewPager.SCROLL_STATE_IDLE) {
            if (slide_pager.currentItem == slide_pager.adapter!!.count - 1) {
                slide_pager.setCurrentItem(1, false)
            }
            if (slide_pager.currentItem == 0) {
                slide_pager.setCurrentItem(slide_pager.adapter!!.count - 2, false)
            }
        }
    }

    inner class MyPagerAdapter : PagerAdapter() {


        override fun getCount(): Int {
            return picPathList.size
        }

        override fun isViewFromObject(view: View, o: Any): Boolean {
            return view === o
        }

        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            // destroyItem removes the view from the container, so the cached view can be added
            // again when the position is instantiated later.
            val iv: ImageView = if (imgViewMap.containsKey(position)) {
                imgViewMap[position]!!
            } else {
                val imgView = ImageView(context)
                imgViewMap[position] = imgView
                imgView
            }
            iv.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {
                    // Reports the padded pager index, so with several images the first real image
                    // reports 1.
                    lis?.onPageClick(position)
                }
            })
            iv.scaleType = ImageView.ScaleType.FIT_XY
            val myOptions: RequestOptions = RequestOptions()
                .placeholder(R.mipmap.home_banner_view)
                .centerCrop()
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .encodeQuality(90)

            Glide.with(context)
                .load(picPathList[position])
                .apply(myOptions)
                .into(iv)
            container.addView(iv)
            return iv
        }

        override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
            container.removeView(`object` as View)
        }

    }

    override fun onPageSelected(position: Int) {
        dotAdapter?.notifyDataSetChanged()
    }

    private fun startTimer() {
        // Disposes any earlier subscription first, so repeated setData calls do not run several
        // timers at once.
        endTimer()
        // The first tick comes after 3 s and later ticks every 5 s, and each is delivered on the
        // main thread because it changes views.
        timerDisposable = Observable.interval(3000, 5000, TimeUnit.MILLISECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                if (null != slide_pager) {
                    // The modulo keeps the index within the adapter, and landing on the last wrap
                    // page is corrected to index 1 by onPageScrollStateChanged.
                    slide_pager.setCurrentItem(
                        (slide_pager.currentItem + 1) % slide_pager.adapter!!.count,
                        true
                    )
                    dotAdapter?.notifyDataSetChanged()
                }
            }, {})
    }

    private fun endTimer() {
        timerDisposable?.dispose()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Stopping the timer here keeps it from paging a view that is no longer attached.
        endTimer()
    }

    inner class MyDotAdapter : BaseAdapter() {
        override fun getCount(): Int {
            // Leaves out the two wrap pages, and a single-image list gives -1, which is clamped to
            // 0 so no dots are shown.
            val count = (picPathList.size - 2)
            return if (count <= 0) {
                0
            } else {
                count
            }
        }

        override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
            val context = context
            val iv = ImageView(context)
            val width = context.dip2px(15f)
            val height = context.dip2px(15f)
            iv.layoutParams = ViewGroup.LayoutParams(width, height)
            // Maps the pager index to a real index, e.g. with 5 padded pages index 0 gives dot 2
            // (the last one), and index 4 gives (4 - 1) % 3 = 0.
            val realPosition = if (slide_pager.currentItem == 0) {
                picPathList.size - 3
            } else {
                (slide_pager.currentItem - 1) % (picPathList.size - 2)
            }
            if (position == realPosition) {
                iv.setImageResource(R.mipmap.dot_blue)
            } else {
                iv.setImageResource(R.mipmap.dot_gray)
            }
            return iv
        }

        override fun getItem(position: Int): Any? {
            return null
        }

        override fun getItemId(position: Int): Long {
            return 0L
        }
    }

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
    }

    /**
     * Lets the host react when the user taps a carousel page.
     */
    interface OnPageClick {
        fun onPageClick(posi: Int)
    }
}
