/*
 * Shows patrol tasks and store self-inspection tasks as two pages of a ViewPager2, with a
 * RadioGroup tab bar that stays in step with the pager in both directions. An intent extra picks
 * the page shown first. A red dot on each tab shows its count, loaded from the server on start.
 * Creating a task through the plus button reloads both lists when the create screen returns
 * RESULT_OK.
 */
package com.norbetro.online.activity.task

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.RadioGroup
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.viewpager2.widget.ViewPager2
import com.norbetro.online.R
import com.norbetro.online.activity.newactivity.TaskCreateActivity
import com.norbetro.online.adapter.PagerAdapter
import com.norbetro.online.base.BaseFragmentActivity
import com.norbetro.online.fragment.task.ShopTourTaskFragmentV2
import com.norbetro.online.fragment.task.StoreSelfInsTaskFragment
import com.norbetro.online.retrofit.RetrofitManager
import com.norbetro.online.retrofit.request
import com.norbetro.online.widget.RedDotView
import kotlinx.coroutines.launch

class NewTaskListActivity : BaseFragmentActivity() {
    /**
     * Index order is fixed: 0 is the shop tour list and 1 is self-inspection. The page indices,
     * the radio buttons and the result callback all rely on this order.
     */
    private lateinit var fragments: ArrayList<Fragment>

    companion object {
        //任务类型：1巡店任务  2门店自检
        const val TASK_TYPE_PATROL = 1
        const val TASK_TYPE_SELF_CHECK = 2
        const val TASK_TYPE = "TASK_TYPE"
        const val TaskId = "TaskId"
        const val CREATE_CODE = 101
        const val FILTER_CODE = 100
    }

    /**
     * setContentView must run first because both calls that follow look views up by id.
     */
    override fun setUpViewAndData(savedInstanceState: Bundle?) {
        setContentView(R.layout.actvity_newtasklist)
        initView()
        getTaskCount()
    }

    private fun initView() {
        // When the extra is absent, the patrol page is used.
        val taskType = intent.getIntExtra(TASK_TYPE, TASK_TYPE_PATROL)
        fragments = arrayListOf(ShopTourTaskFragmentV2(), StoreSelfInsTaskFragment())
        // With only two pages, a limit of 1 keeps both fragments created while either one is
        // shown.
        findViewById<ViewPager2>(R.id.vp_task).offscreenPageLimit = 1
        findViewById<ViewPager2>(R.id.vp_task).adapter = PagerAdapter(this, fragments)
        // Posting defers the selection until the pager has laid out. For example, a TASK_TYPE of 2
        // checks the self-inspection button and moves to page 1.
        findViewById<ViewPager2>(R.id.vp_task).post {
            when (taskType) {
                TASK_TYPE_PATROL -> {
                    findViewById<RadioButton>(R.id.rb_shop_tour_task).isChecked = true
                    findViewById<ViewPager2>(R.id.vp_task).currentItem = 0
                }
                TASK_TYPE_SELF_CHECK -> {
                    findViewById<RadioButton>(R.id.rb_self_ins_task).isChecked = true
                    findViewById<ViewPager2>(R.id.vp_task).currentItem = 1
                }
            }
        }

        // Taps move the pager, and the page callback below checks the matching button, so swiping
        // and tapping give the same state.
        findViewById<RadioButton>(R.id.rb_shop_tour_task).setOnClickListener {
            findViewById<ViewPager2>(R.id.vp_task).currentItem = 0
        }
        findViewById<RadioButton>(R.id.rb_self_ins_task).setOnClickListener {
            findViewById<ViewPager2>(R.id.vp_task).currentItem = 1
        }
        findViewById<ViewPager2>(R.id.vp_task).registerOnPageChangeCallback(object :
            ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                // Any position other than 0 maps to the self-inspection button, which covers both
                // pages.
                findViewById<RadioGroup>(R.id.rg_task).check(
                    when (position) {
                        0 -> com.kunteng.eye.R.id.rb_shop_tour_task
                        else -> com.kunteng.eye.R.id.rb_self_ins_task
                    }
                )
            }
        })
        // registerForActivityResult has to be called before the activity is started, so the
        // launcher is made here during setup rather than inside the click handler.
        val createTaskActivityResultLauncher =
            registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
                if (result.resultCode == Activity.RESULT_OK) {
                    // Every list is refreshed, not only the visible one, since the new task can be
                    // of either type.
                    fragments.forEach {
                        when (it) {
                            is ShopTourTaskFragmentV2 -> it.refreshData()
                            is StoreSelfInsTaskFragment -> it.refreshData()
                        }
                    }
                }
            }
        findViewById<ImageView>(R.id.iv_create_task).setOnClickListener {
            createTaskActivityResultLauncher.launch(Intent(this, TaskCreateActivity::class.java))
        }
    }

    /**
     * Runs in lifecycleScope, so the request is cancelled when the activity is destroyed.
     */
    fun getTaskCount() {
        lifecycleScope.launch {
            request<Map<String, Int>> {
                loader {
                    RetrofitManager.getRetrofitServiceKt().getTaskCount()
                }
                onSuccess {
                    // A missing key leaves that dot unchanged. A count of 0 or below hides it, and
                    // 3 shows the dot with 3.
                    it["patrolTaskCount"]?.let {
                        findViewById<RedDotView>(R.id.rdt_shop_tour).isVisible=it>0
                        findViewById<RedDotView>(R.id.rdt_shop_tour).setNumberDot(it)

                    }
                    it["selfCheckTaskCount"]?.let {
                        findViewById<RedDotView>(R.id.rdt_self_check).isVisible=it>0
                        findViewById<RedDotView>(R.id.rdt_self_check).setNumberDot(it)
                    }
                }
                // On failure the message is only printed, and both dots keep their previous state.
                onError { code, errorMsg ->
                    print(errorMsg)
                }
            }
        }
    }
}
