/*
 * Feeds a ViewPager2 with fragments from a fixed list, returning the same pre-built instance for
 * each position.
 */
package com.norbetro.online.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.adapter.FragmentStateAdapter

class PagerAdapter(val activity: FragmentActivity, val fragments: ArrayList<Fragment>):
    FragmentStateAdapter(activity) {
    override fun getItemCount(): Int {
        return fragments.size
    }

    override fun createFragment(position: Int): Fragment {
        return fragments[position]
    }

}
