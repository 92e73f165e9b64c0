/*
 * Builds the intro pager in onCreate. An inline adapter makes one coloured text page per entry,
 * and a page listener shows the enter button only on the last page. The start page comes from the
 * intent extra.
 */
package com.norbetro.online.activity

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.norbetro.online.R
import com.norbetro.online.base.BaseActivity

/**
 * 引导页: the intro pages, opened on the page the "content_page" extra names (1 = the first). The
 * enter button on the last page records the first start (getIsFirstLogin) and goes on to the
 * login check of LoadingActivity.
 */
class GuideActivity : BaseActivity() {

    /**
     * pageTexts and pageColors are read by the same index and getCount uses pageTexts, so
     * pageColors needs at least as many entries.
     */
    private val pageTexts = intArrayOf(R.string.str_guide_page_1, R.string.str_guide_page_2, R.string.str_guide_page_3)
    private val pageColors = intArrayOf(Color.parseColor("#1E5AA8"), Color.parseColor("#12806E"), Color.parseColor("#5B3A9E"))

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_guide)
        val pager = findViewById<ViewPager>(R.id.guide_pager)
        val enter = findViewById<TextView>(R.id.guide_enter)
        pager.adapter = object : PagerAdapter() {
            override fun getCount() = pageTexts.size
            override fun isViewFromObject(view: View, obj: Any) = view === obj
            override fun instantiateItem(container: ViewGroup, position: Int): Any {
                // Pages are built fresh each time the pager asks for one and are removed again in
                // destroyItem; the TextView itself is the page key that isViewFromObject compares.
                val page = TextView(container.context).apply {
                    gravity = Gravity.CENTER
                    textSize = 22f
                    setTextColor(Color.WHITE)
                    setBackgroundColor(pageColors[position])
                    setText(pageTexts[position])
                }
                container.addView(page)
                return page
            }
            override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
                container.removeView(obj as View)
            }
        }
        pager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                enter.visibility = if (position == pageTexts.size - 1) View.VISIBLE else View.GONE
            }
        })
        // The extra is 1-based and clamped: 2 gives index 1, and a missing extra gives 0. An extra
        // of 7 gives 6, which is clamped to 2, the last page.
        val first = (intent.getIntExtra("content_page", 1) - 1).coerceIn(0, pageTexts.size - 1)
        pager.currentItem = first
        // ViewPager calls onPageSelected only when the current item changes, so for index 0 the
        // listener never runs; the button is therefore set here for every start page.
        enter.visibility = if (first == pageTexts.size - 1) View.VISIBLE else View.GONE
        enter.setOnClickListener {
            setFirstOpen(true)
            startActivity(Intent(this, LoadingActivity::class.java))
            // finish() keeps the guide off the back stack once LoadingActivity is started.
            finish()
        }
    }

    override fun isShowWatermark(): Boolean = false
}
