/*
 * Shows two statistics or preview pages for one task, chosen by the task type passed in the
 * intent, in a ViewPager2 kept in step with a RadioGroup. setUpViewAndData sets the layout, then
 * initData builds the fragment list, then initView wires the pager and radio group, which needs
 * that list.
 */
package com.norbetro.online.activity.task

import android.os.Bundle
import android.widget.RadioGroup

import androidx.fragment.app.Fragment
import androidx.viewpager2.widget.ViewPager2

import com.norbetro.online.R
import com.norbetro.online.adapter.PagerAdapter
import com.norbetro.online.base.BaseAppCompatActivity
import com.norbetro.online.fragment.task.StatisticsForPersonnelBySelfCheckFragment
import com.norbetro.online.fragment.task.StatisticsForPersonnelByShopTourFragment
import com.norbetro.online.fragment.task.StatisticsForStoreBySelfCheckFragment
import com.norbetro.online.fragment.task.StatisticsForStoreByShopTourFragment
import com.norbetro.online.fragment.task.TaskPreviewListFragment
import kotlinx.android.synthetic.main.activity_store_statistics.*

class StoreStatisticsActivity : BaseAppCompatActivity() {

    // Page order matches the RadioGroup's child order: index 0 is the store page and index 1 is
    // the personnel page.
    private lateinit var fragments: ArrayList<Fragment>

    /**任务类型*/
    private lateinit var taskType: String

    /**实施任务ID*/
    var cTaskID: String = ""

    override fun setUpViewAndData(savedInstanceState: Bundle?) {
        setContentView(R.layout.activity_store_statistics)
        initData()
        initView()
    }

    private fun initData() {
        // A missing extra becomes an empty ID rather than null.
        cTaskID = intent.getStringExtra(CYCLE_TASK_ID) ?: ""
        // With no type extra, the shop tour pages are shown.
        taskType = intent.getStringExtra(TASK_TYPE) ?: TASK_TYPE_SHOP_TOUR
        when (taskType) {
            //门店巡检
            TASK_TYPE_SHOP_TOUR -> {
                fragments = arrayListOf(
                        StatisticsForStoreByShopTourFragment(),
                        StatisticsForPersonnelByShopTourFragment()
                )
            }

            //自查
            TASK_TYPE_SELF_CHECK -> {
                fragments = arrayListOf(
                        StatisticsForStoreBySelfCheckFragment(),
                        StatisticsForPersonnelBySelfCheckFragment()
                )
            }

            //任务查看详情
            TASK_TYPE_SHOP_TOUR_DETAIL -> {
                // Both pages use the same fragment class and differ only by the list name passed
                // in.
                fragments = arrayListOf(
                        TaskPreviewListFragment("Store_list"),
                        TaskPreviewListFragment("personnel_list")
                )
            }
        }
    }

    override fun getPageName(): String {
        // Reads taskType, so it is valid only after initData has run; only the detail type adds
        // the "_executors" suffix.
        return if (taskType == TASK_TYPE_SHOP_TOUR_DETAIL) super.getPageName() + "_executors" else super.getPageName()
    }


    private fun initView() {
        // The checked button's position among its siblings is the page index; checking the second
        // button shows page 1.
        rg_store_statistics.setOnCheckedChangeListener { group: RadioGroup, checkId ->
            vp_store_statistics.currentItem = group.indexOfChild(group.findViewById(checkId))
        }
        vp_store_statistics.apply {
            // With two pages, a limit of 1 keeps both fragments alive while switching.
            offscreenPageLimit = 1
            adapter = PagerAdapter(this@StoreStatisticsActivity, fragments)
            registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
                override fun onPageSelected(position: Int) {
                    super.onPageSelected(position)
                    rg_store_statistics.apply {
                        // check() fires the radio listener, which sets currentItem to the page
                        // already shown.
                        check(getChildAt(position).id)
                    }
                }
            })
        }
    }


    companion object {
        /**
         * Intent extra key for the cycle task ID read in initData.
         */
        const val CYCLE_TASK_ID = "c_task_id"

        /*任务类型:巡检、自查*/
        const val TASK_TYPE = "task_type"

        /*巡检任务*/
        const val TASK_TYPE_SHOP_TOUR = "TASK_TYPE_SHOP_TOUR"

        /*自查任务*/
        const val TASK_TYPE_SELF_CHECK = "TASK_TYPE_SELF_CHECK"

        /*任务详情 */
        const val TASK_TYPE_SHOP_TOUR_DETAIL = "TASK_TYPE_SHOP_TOUR_DETAIL"

        /**任务ID*/
        const val TASK_ID = "task_id"
    }
}
