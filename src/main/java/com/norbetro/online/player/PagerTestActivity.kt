/*
 * Shows one pager page per device of a single store, picked by exact name. initData fills devList
 * from that store's devAfterRepeat entries, and the adapter reads the list for its page count and
 * fragments. For this reason initData must run before initView. While paging, a text view shows
 * the current page index.
 */
package com.norbetro.online.player

import android.os.Bundle
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.viewpager.widget.ViewPager
import com.norbetro.online.R
import com.norbetro.online.base.BaseFragmentActivity
import com.norbetro.online.data.DataManager
import com.norbetro.online.util.DeviceHelper

class PagerTestActivity : BaseFragmentActivity() {
    val devList: ArrayList<DevInfo> = ArrayList()
    override fun setUpViewAndData(savedInstanceState: Bundle?) {
        setContentView(R.layout.player_pager_activity)
        initData()
        initView()
        setListener()
    }

    private fun initView() {
        val vp = findViewById<ViewPager>(R.id.player_vp)
        vp.adapter = Fa(supportFragmentManager)
    }

    private fun initData() {
        for (d in DataManager.getInstance().storeList) {
            // If no store has this exact name, devList stays empty and the pager shows no pages.
            if (d.name == "3535云盯猫门店") {
                for (dmn in d.devAfterRepeat) {
                    devList.add(DeviceHelper.buildDevBeanNew(dmn))
                }
            }

        }
    }

    inner class Fa(fm: FragmentManager) :
        FragmentStatePagerAdapter(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
        override fun getCount(): Int {
            return devList.size
        }

        override fun getItem(position: Int): Fragment {
            // A new fragment is built each time the adapter asks for a page, bound to the device
            // at that index.
            return PlayerVpFragment().setDevInfo_2(devList[position])
        }

    }

    private fun setListener(){
        val vp = findViewById<ViewPager>(R.id.player_vp)
        vp.addOnPageChangeListener(object :ViewPager.OnPageChangeListener{
            override fun onPageScrollStateChanged(state: Int) {

            }

            // Position is the leftmost visible page. While dragging from page 2 toward page 3, the
            // label keeps showing "2" until page 3 settles.
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                val indexTv = findViewById<TextView>(R.id.index_tv)
                indexTv.text = "$position"
            }

            override fun onPageSelected(position: Int) {

            }
        })
    }
}
