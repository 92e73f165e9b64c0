/*
 * Shows two comparison fragments, one in "GROUP" and one in "STORE" area mode, in a ViewPager2 and
 * keeps a two-button radio group in step with it. Clicking a button moves the pager, and a swipe
 * fires onPageSelected, which checks the matching button.
 */
package com.norbetro.online.activity.dashboard

import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.viewpager2.widget.ViewPager2
import com.norbetro.online.R
import com.norbetro.online.adapter.PagerAdapter
import com.norbetro.online.base.BaseAppCompatActivity
import com.norbetro.online.fragment.maindashboard.AccCusUnitCompareFragment
import kotlinx.android.synthetic.main.activity_acccusunitcompare.*

class AccCusUnitCompareActivity : BaseAppCompatActivity() {

    // The list index is the pager position: 0 is GROUP, paired with rb_area, and 1 is STORE,
    // paired with rb_store.
    private lateinit var fragments: ArrayList<Fragment>

    override fun setUpViewAndData(savedInstanceState: Bundle?) {
        setContentView(R.layout.activity_acccusunitcompare)
        initView()
    }

    private fun initView() {
        fragments = arrayListOf(
            AccCusUnitCompareFragment().apply { this.areaMode = "GROUP" },
            AccCusUnitCompareFragment().apply { this.areaMode = "STORE" }
        )
        // With only two pages, keeping one page on each side alive means both fragments stay
        // created while switching.
        vp_compare.offscreenPageLimit = 1
        vp_compare.adapter = PagerAdapter(this, fragments)

        //布局完成后默认选中第一页
        vp_compare.post(object : Runnable {
            override fun run() {
                rb_area.isChecked = true
                vp_compare.setCurrentItem(0)
            }
        })

        rb_area.setOnClickListener {
            vp_compare.setCurrentItem(0)
        }
        rb_store.setOnClickListener {
            vp_compare.setCurrentItem(1)
        }

        // Any position other than 0 counts as the store page.
        vp_compare.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                when (position) {
                    0 -> {
                        rg_group.check(com.kunteng.eye.R.id.rb_area)
                    }
                    else -> {
                        rg_group.check(com.kunteng.eye.R.id.rb_store)

                    }

                }
            }
        })
    }
}
