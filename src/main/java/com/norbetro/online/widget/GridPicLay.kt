/*
 * Shows images in a three-column GridView, appending paths one at a time through addImage. The
 * adapter builds a new center-cropped ImageView for each position without reusing convertView.
 * Each row's height comes from the screen width divided by the column count.
 */
package com.norbetro.online.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.AbsListView
import android.widget.BaseAdapter
import android.widget.GridView
import android.widget.ImageView
import com.norbetro.online.util.commonImgLoad
import com.norbetro.online.util.dip2px
import com.norbetro.online.util.getScreenWidth
import org.jetbrains.anko.padding

class GridPicLay : GridView {

    var myAdapter: MyAdapter? = null
    var contentList = ArrayList<String>()

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)
    constructor(context: Context?) : this(context, null)
    /**
     * Only this constructor, and the one-argument constructor that delegates to it, run initView.
     */
    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
        initView()
    }

    private fun initView() {
        numColumns = 3
        padding = 1
        horizontalSpacing  =1

        myAdapter = MyAdapter()
        adapter = myAdapter
    }

    /**
     * Duplicate paths are kept and shown again.
     */
    fun addImage(imagePath: String) {
        contentList.add(imagePath)

        myAdapter?.notifyDataSetChanged()
    }

    inner class MyAdapter : BaseAdapter() {
        override fun getCount(): Int {
            return contentList.size
        }

        override fun getItem(position: Int): Any? {
            return null
        }

        override fun getItemId(position: Int): Long {
            return 0
        }

        override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
            val imageView = ImageView(context)

            val width = context.getScreenWidth()
            // The argument to dip2px is the column count, so with 3 columns dip2px(3F) is
            // subtracted before dividing by 3.
            val imgWidth = width - dip2px(context, 0F + numColumns)
            imageView.scaleType = ImageView.ScaleType.CENTER_CROP
            // A width of -1 fills the column, and the height is the per-column share of the
            // reduced screen width.
            imageView.layoutParams = AbsListView.LayoutParams(-1, imgWidth / numColumns)

            context.commonImgLoad(imageView, contentList[position])

            return imageView
        }

    }
}
