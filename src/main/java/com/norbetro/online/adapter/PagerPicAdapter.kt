/*
 * Shows a list of image URLs in a ViewPager, one ImageView per page, each loaded by Glide with a
 * placeholder and full disk caching. ImageViews are kept per position in imgViewMap and reused
 * when a page is built again. destroyItem only detaches the view from the container.
 */
package com.norbetro.online.adapter

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.norbetro.online.R

class PagerPicAdapter(picList: ArrayList<String>): androidx.viewpager.widget.PagerAdapter(){

    private val picList = arrayListOf<String>()
    private val imgViewMap = HashMap<Int, ImageView>()

    /**
     * Copies into a private list, so later changes to the caller's list don't change the page
     * count.
     */
    init {
        this.picList.clear()
        this.picList.addAll(picList)
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val view: ImageView

        // A reused view is loaded again and re-added, because destroyItem removed it from the
        // container.
        if (imgViewMap.containsKey(position)){
            view = imgViewMap[position]!!
        }else{
            view = ImageView(container.context)
            imgViewMap[position] = view
        }

        view.scaleType = ImageView.ScaleType.FIT_XY
        val options = RequestOptions()
            .placeholder(R.mipmap.home_banner_view)
            .centerCrop()
            .diskCacheStrategy(DiskCacheStrategy.ALL)
            .encodeQuality(90)
        Glide.with(container.context).load(picList[position]).apply(options).into(view)
        container.addView(view)
        return view
    }

    override fun getCount(): Int {
        return picList.size
    }

    override fun isViewFromObject(view: View, `object`: Any): Boolean {
        // The page key is the ImageView that instantiateItem returned.
        return view == `object`
    }

    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        container.removeView(`object` as View)
    }

}
