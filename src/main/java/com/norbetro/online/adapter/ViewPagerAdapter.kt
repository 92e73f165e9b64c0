/*
 * Hands the pager the views of the list in order. Each view is its own page key, and destroyItem
 * detaches pages but keeps them in the list for reuse.
 */
package com.norbetro.online.adapter

import android.view.View
import android.view.ViewGroup
import androidx.viewpager.widget.PagerAdapter

/**
 * Pages that are ready-made views, one page per view.
 */
class ViewPagerAdapter(private val viewList: List<View>) : PagerAdapter() {

    override fun getCount(): Int = viewList.size

    override fun isViewFromObject(view: View, `object`: Any): Boolean = view === `object`

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        // A view still attached elsewhere is detached first, since addView rejects a view that has
        // a parent.
        val view = viewList[position]
        (view.parent as? ViewGroup)?.removeView(view)
        container.addView(view)
        return view
    }

    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        container.removeView(`object` as View)
    }
}
