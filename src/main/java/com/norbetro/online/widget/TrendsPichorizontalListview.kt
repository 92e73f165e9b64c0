/*
 * Shows a horizontal strip of images whose sources are a list of URL strings. Construction
 * inflates the layout, creates the inner adapter and attaches it to the HorizontalListViewLe.
 * setData swaps in a new list and asks the adapter to refresh. The adapter has no list of its own
 * and reads the outer itemUrl on every getCount and getView call.
 */
package com.norbetro.online.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.LinearLayout
import com.norbetro.online.R
import com.norbetro.online.util.adapterInflate
import com.norbetro.online.util.commonImgLoad
import com.norbetro.online.util.widgetInflate

class TrendsPichorizontalListview @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    var mAdatper: TrendsPicAdapter? = null

    /**
     * The adapter reads this list directly, so assigning it without calling notifyDataSetChanged
     * leaves the strip showing old rows.
     */
    var itemUrl = ArrayList<String>()

    var ctx: Context? = null

    init {
        ctx = context
        initView()
    }


    private fun initView() {
        widgetInflate(R.layout.trendspic_hr_view)

        mAdatper = TrendsPicAdapter()
        val le = findViewById<HorizontalListViewLe>(R.id.hor_list_view)
        le.adapter = mAdatper
    }

    fun setData(itemUrl: ArrayList<String>) {
        // Keeps the caller's list reference rather than a copy, so later changes to that list
        // appear on the next refresh.
        this.itemUrl = itemUrl
        mAdatper?.notifyDataSetChanged()
    }

    inner class TrendsPicAdapter : BaseAdapter() {

        override fun getCount(): Int {
            return itemUrl.size
        }

        /**
         * Returns the boxed position, not the URL at that position.
         */
        override fun getItem(position: Int): Any {
            return position
        }

        override fun getItemId(position: Int): Long {
            return 0
        }

        override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View? {

            var convertView = convertView

            val holder: TrendsPicAdapter.ViewHolder

            // Inflates a row only when there is no view to recycle, and caches its ImageView in
            // the tag so recycled rows skip findViewById.
            if (convertView == null) {
                convertView = parent?.adapterInflate(R.layout.item_trends_pic_view)
                holder = ViewHolder()
                holder.img_view = convertView?.findViewById<ImageView>(R.id.img_view)

                convertView?.tag = holder
            } else {
                holder = convertView.tag as TrendsPicAdapter.ViewHolder
            }

            // Indexing or loading errors are only printed, so a bad position returns the row with
            // no new image request.
            try {
                val url = itemUrl[position]
                ctx?.commonImgLoad(holder.img_view, url, false)
            } catch (e: Exception) {
                e.printStackTrace()
            }


            return convertView
        }

        inner class ViewHolder {
            var img_view: ImageView? = null
        }

    }

}
