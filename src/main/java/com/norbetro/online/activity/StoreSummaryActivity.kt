/*
 * Shows one store's summary as three swipeable pages (video, statistics, info), kept in step in
 * both directions with a row of radio-button tabs whose white bottom line follows the selected
 * page. initView has to run before initListener, because the listeners use the pager, storeId and
 * videoFragment that initView sets up. While the video page is shown, a single pending
 * watchLimitTask is posted on the window's decor view. It is rescheduled on entering page 0 and on
 * every touch-down, so videoFragment.watchLimit() runs only after availableDuration seconds pass
 * with neither event. Two buttons open the realtime-inspection and report screens, but only after
 * a user-authority check and a per-store module check.
 */
package com.norbetro.online.activity

import android.os.Bundle
import android.view.MotionEvent

import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.viewpager2.widget.ViewPager2

import com.norbetro.online.R
import com.norbetro.online.activity.newactivity.InspectionWayActivity
import com.norbetro.online.activity.newactivity.NewShopReportActivity
import com.norbetro.online.adapter.PagerAdapter
import com.norbetro.online.base.BaseFragmentActivity
import com.norbetro.online.constant.AuthModules
import com.norbetro.online.constant.AuthModulesUtil
import com.norbetro.online.constant.PatrolTaskSubType
import com.norbetro.online.data.DataManager
import com.norbetro.online.fragment.storeSummary.StoreInfoFragment
import com.norbetro.online.fragment.storeSummary.StoreStatisticsFragment
import com.norbetro.online.fragment.storeSummary.StoreVideoFragment
import com.norbetro.online.util.koToast
import com.norbetro.online.util.authority.AuthorityHelper
import com.norbetro.online.util.authority.AuthorityTypes

import kotlinx.android.synthetic.main.activity_storesummary.*

import org.jetbrains.anko.internals.AnkoInternals

class StoreSummaryActivity : BaseFragmentActivity() {

    /**
     * Set in initView; reading it before setUpViewAndData has run throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var adapter: PagerAdapter
    private lateinit var videoFragment: StoreVideoFragment

    /**
     * Falls back to an empty string when the CURRENT_SHOP_ID extra is absent, so the later module
     * checks always receive a non-null id.
     */
    private lateinit var storeId: String

    /**
     * Runs on the main thread via the decor view's handler. It is the same instance every time,
     * which lets removeCallbacks cancel an earlier posting.
     */
    private val watchLimitTask = Runnable {
        videoFragment.watchLimit()
    }

    override fun setUpViewAndData(savedInstanceState: Bundle?) {
        setContentView(R.layout.activity_storesummary)

        initView()
        initListener()
    }

    private fun initView() {
        storeId = intent?.getStringExtra("CURRENT_SHOP_ID") ?: ""
        val fragments = arrayListOf<Fragment>()
        videoFragment = StoreVideoFragment()
        // The list order sets the page index: 0 is video, 1 is statistics, 2 is info, matching the
        // when branches in the listeners.
        fragments.add(videoFragment)
        fragments.add(StoreStatisticsFragment())
        fragments.add(StoreInfoFragment())
        adapter = PagerAdapter(this, fragments)
        // Keeps one page on each side of the current one alive, so swiping between neighbours does
        // not recreate their fragments.
        pager_view.offscreenPageLimit = 1
        pager_view.adapter = adapter
        // A flag of 1 opens on the statistics page; any other value, including the default 0,
        // stays on video.
        val flag = intent.getIntExtra("flag", 0)
        if (flag == 1) {
            // Posted so the switch happens after the pager has attached its adapter and laid out.
            // The jump is not animated, and the tab styling is applied directly.
            pager_view?.post {
                pager_view.setCurrentItem(1, false)
                rb_store_data.isChecked = true
                rb_store_info.background = ContextCompat.getDrawable(this, R.drawable.empty_drawable)
                rb_store_video.background = ContextCompat.getDrawable(this, R.drawable.empty_drawable)
                rb_store_data.background = ContextCompat.getDrawable(this, R.drawable.white_bottom_line)
            }
        }
    }

    private fun initListener() {
        // Tab to page: checking a tab moves the pager to that tab's index. The page callback below
        // does the reverse.
        rg_store.setOnCheckedChangeListener { _, checkedId ->
            when (checkedId) {
                R.id.rb_store_video -> {
                    pager_view.currentItem = 0
                }
                R.id.rb_store_data -> {
                    pager_view.currentItem = 1
                }
                R.id.rb_store_info -> {
                    pager_view.currentItem = 2
                }
            }
        }

        pager_view.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                when (position) {
                    0 -> {
                        rb_store_video.isChecked = true
                        rb_store_info.background =
                            ContextCompat.getDrawable(this@StoreSummaryActivity, R.drawable.empty_drawable)
                        rb_store_data.background =
                            ContextCompat.getDrawable(this@StoreSummaryActivity, R.drawable.empty_drawable)
                        rb_store_video.background =
                            ContextCompat.getDrawable(this@StoreSummaryActivity, R.drawable.white_bottom_line)
                        // Restart the watch-time limit countdown for the video page
                        if (DataManager.getInstance().availableDuration > 0) {
                            // Removing the task first keeps at most one countdown pending instead
                            // of stacking several.
                            window?.decorView?.removeCallbacks(watchLimitTask)
                            window?.decorView?.postDelayed(
                                watchLimitTask,
                                DataManager.getInstance().availableDuration * 1000L
                            )
                        }

                    }
                    1 -> {
                        rb_store_data.isChecked = true
                        rb_store_info.background =
                            ContextCompat.getDrawable(this@StoreSummaryActivity, R.drawable.empty_drawable)
                        rb_store_video.background =
                            ContextCompat.getDrawable(this@StoreSummaryActivity, R.drawable.empty_drawable)
                        rb_store_data.background =
                            ContextCompat.getDrawable(this@StoreSummaryActivity, R.drawable.white_bottom_line)
                    }
                    else -> {
                        rb_store_info.isChecked = true
                        rb_store_data.background =
                            ContextCompat.getDrawable(this@StoreSummaryActivity, R.drawable.empty_drawable)
                        rb_store_video.background =
                            ContextCompat.getDrawable(this@StoreSummaryActivity, R.drawable.empty_drawable)
                        rb_store_info.background =
                            ContextCompat.getDrawable(this@StoreSummaryActivity, R.drawable.white_bottom_line)
                    }
                }
            }
        })

        btn_live_tour.setOnClickListener {
            // First gate: the user's authority. Each failed gate shows a toast and stops the
            // click.
            if (!AuthorityHelper.checkAuthority(AuthorityTypes.real_time_patrolstore_manager)) {
                koToast(getString(R.string.str_no_authority_inspect_statis))
                return@setOnClickListener
            }
            // Second gate: the store's modules, checked with both inspection module names.
            if (!AuthModulesUtil.hasAuthModulesUnion(
                    storeId,
                    AuthModules.INSPECTION_MANAGEMENT.name,
                    AuthModules.PROCESS_INSPECTION_COMMON.name
                )
            ) {
                koToast(getString(R.string.str_no_service_store))
                return@setOnClickListener
            }
            AnkoInternals.internalStartActivity(
                this, InspectionWayActivity::class.java, arrayOf(
                    "choose_type" to 2,
                    "KEY_STORE_ID" to storeId,
                    "KEY_PATROL_TASK_TYPE" to PatrolTaskSubType.PATROL_REALTIME.name
                )
            )

        }

        btn_report.setOnClickListener {
            if (!AuthorityHelper.checkAuthority(AuthorityTypes.patrol_report_manager)) {
                koToast(getString(R.string.str_no_authority_inspect_statis))
                return@setOnClickListener
            }
            if (!AuthModulesUtil.hasAuthModulesUnion(
                    storeId,
                    AuthModules.INSPECTION_MANAGEMENT.name, AuthModules.PROCESS_INSPECTION_COMMON.name
                )
            ) {
                koToast(getString(R.string.str_no_service_store))
                return@setOnClickListener
            }
            // Reads the same extra as initView and shadows the field with an identical value.
            val storeId = intent.getStringExtra("CURRENT_SHOP_ID") ?: ""
            AnkoInternals.internalStartActivity(
                this, NewShopReportActivity::class.java, arrayOf("storeId" to storeId)
            )
        }
    }

    /**
     * Runs before any child view sees the touch, so a press anywhere on screen counts as activity.
     */
    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        // Any touch on the video page resets the watch-time limit countdown
        if (pager_view.currentItem == 0) {
            // Only ACTION_DOWN resets the countdown, so it is reset once per gesture and not on
            // every move event.
            if (ev?.action == MotionEvent.ACTION_DOWN) {
                if (DataManager.getInstance().availableDuration > 0) {
                    window?.decorView?.removeCallbacks(watchLimitTask)
                    window?.decorView?.postDelayed(
                        watchLimitTask,
                        DataManager.getInstance().availableDuration * 1000L
                    )
                }
            }
        }
        // The event is always passed on, so resetting the timer never consumes a touch.
        return super.dispatchTouchEvent(ev)
    }

    override fun onDestroy() {
        // Cancels a pending countdown so watchLimitTask cannot call into videoFragment after the
        // activity is gone.
        window?.decorView?.removeCallbacks(watchLimitTask)
        super.onDestroy()
    }
}
