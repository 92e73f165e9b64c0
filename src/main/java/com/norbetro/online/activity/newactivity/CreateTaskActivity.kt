/*
 * Hosts three task-creation fragments in a ViewPager2 and keeps the rg_patrol_mode radio group in
 * step with the current page. The KEY_CREATE_MODE extra chooses the starting page, and it is read
 * before the pager is built. Checking a radio button moves the pager, and changing pages checks
 * the matching button.
 */
package com.norbetro.online.activity.newactivity

import android.os.Bundle
import android.widget.RadioButton
import android.widget.RadioGroup

import androidx.fragment.app.Fragment
import androidx.viewpager2.widget.ViewPager2

import com.norbetro.online.R
import com.norbetro.online.adapter.PagerAdapter
import com.norbetro.online.base.BaseFragmentActivity
import com.norbetro.online.fragment.CreateSelfCheckTaskFragment
import com.norbetro.online.fragment.CreateTaskFragment
import com.norbetro.online.fragment.CreateTaskFragmentMultiStore

class CreateTaskActivity : BaseFragmentActivity() {

    /**
     * The mode values are also page indices: MULTI 0, SINGLE 1, SELF_CHECK 2, which match the
     * order of fragmentList.
     */
    companion object{
        const val MULTI = 0
        const val SINGLE = 1
        const val SELF_CHECK = 2

        const val CREATE_MODE="KEY_CREATE_MODE"
    }

    var currentCreateMode = MULTI

    override fun setUpViewAndData(savedInstanceState: Bundle?) {
        setContentView(R.layout.create_tack_activity)
        initData()
        initFragment()
        initListener()
    }

    private fun initData(){
        // Defaults to MULTI when the extra is absent; any other unknown value checks no button and
        // leaves the pager on page 0.
        currentCreateMode = intent.getIntExtra(CREATE_MODE, MULTI)
    }

    private fun initFragment(){
        // The order matters: 0 is multi-store, 1 is single and 2 is self-check, and both listeners
        // and the start-page switch depend on it.
        val fragmentList = ArrayList<Fragment>()
        fragmentList.add(CreateTaskFragmentMultiStore())
        fragmentList.add(CreateTaskFragment())
        fragmentList.add(CreateSelfCheckTaskFragment())

        val adapter = PagerAdapter(this, fragmentList)
        // Keeps one page on each side of the current page alive.
        findViewById<ViewPager2>(R.id.pager_view).offscreenPageLimit = 1
        findViewById<ViewPager2>(R.id.pager_view).adapter = adapter

        // Posted, so it runs after setUpViewAndData has registered the listeners; passing false
        // jumps to the start page without animation.
        findViewById<ViewPager2>(R.id.pager_view).post {
            when(currentCreateMode){
                MULTI ->{
                    findViewById<RadioButton>(R.id.rb_multi).isChecked = true
                    findViewById<ViewPager2>(R.id.pager_view).setCurrentItem(0, false)
                }
                SINGLE ->{
                    findViewById<RadioButton>(R.id.rb_single).isChecked = true
                    findViewById<ViewPager2>(R.id.pager_view).setCurrentItem(1, false)
                }
                SELF_CHECK ->{
                    findViewById<RadioButton>(R.id.rb_self_check).isChecked = true
                    findViewById<ViewPager2>(R.id.pager_view).setCurrentItem(2, false)
                }
            }
        }
    }

    private fun initListener(){
        // Setting currentItem triggers onPageSelected, which checks the button that is already
        // checked; since that is no change, the two listeners do not keep calling each other.
        findViewById<RadioGroup>(R.id.rg_patrol_mode).setOnCheckedChangeListener { _, checkedId ->
            when (checkedId) {
                com.kunteng.eye.R.id.rb_multi -> {
                    findViewById<ViewPager2>(R.id.pager_view).currentItem = 0
                }
                com.kunteng.eye.R.id.rb_self_check -> {
                    findViewById<ViewPager2>(R.id.pager_view).currentItem = 2
                }
                com.kunteng.eye.R.id.rb_single -> {
                    findViewById<ViewPager2>(R.id.pager_view).currentItem = 1
                }
            }
        }
        // Keeps the radio group in step when the user swipes between pages.
        findViewById<ViewPager2>(R.id.pager_view).registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback(){
            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                when(position){
                    0 ->{
                        findViewById<RadioButton>(R.id.rb_multi).isChecked = true
                    }
                    1 ->{
                        findViewById<RadioButton>(R.id.rb_single).isChecked = true
                    }
                    2 ->{
                        findViewById<RadioButton>(R.id.rb_self_check).isChecked = true
                    }
                }
            }
        })
    }
}
