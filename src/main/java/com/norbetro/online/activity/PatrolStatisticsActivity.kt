/*
 * Shows one of two patrol statistics fragments in a shared container and switches between them
 * with a radio-group tab bar. setUpViewAndData reads the tab type, then initFragment adds the two
 * fragments or recovers them after recreation and shows one, and setListener wires up tab changes.
 * mCurrentFragment is the state they share: the listener hides it and shows the newly chosen
 * fragment in one transaction. If the intent carries a "selectedStoreIdList" extra, the screen
 * opens on the result tab.
 */
package com.norbetro.online.activity

import android.os.Bundle
import android.widget.RadioButton
import android.widget.RadioGroup

import com.norbetro.online.R
import com.norbetro.online.base.BaseFragment
import com.norbetro.online.base.BaseFragmentActivity
import com.norbetro.online.fragment.patrolstatistics.PatrolBehaviorStatisticsFragment
import com.norbetro.online.fragment.patrolstatistics.PatrolResultStatisticsFragment

class PatrolStatisticsActivity : BaseFragmentActivity(){

    companion object {

        /**
         * 行为分类统计类型
         */
        val TYPE_DEFAULT = 0
        /**
         * 模块项统计类型
         */
        val TYPE_MODULE = 1
        /**
         * 问题项统计类型
         */
        val TYPE_ISSUE = 2

        /**
         * 选择tab的搜索key
         */
        val KEY_CHOOSE_TYPE = "CHOOSE_TYPE"

    }

    /**
     * The fragment on screen now; the tab listener hides it before showing the chosen one.
     */
    lateinit var mCurrentFragment: BaseFragment
    var mSelectedTab = 0
    lateinit var mBehaviorFragment: PatrolBehaviorStatisticsFragment
    lateinit var mResultFragment: PatrolResultStatisticsFragment

    override fun setUpViewAndData(savedInstanceState: Bundle?) {
        setContentView(R.layout.patrol_statistics_activity)
        val intent = intent
        // With no intent or no KEY_CHOOSE_TYPE extra, this falls back to TYPE_DEFAULT (0).
        mSelectedTab = intent?.getIntExtra(KEY_CHOOSE_TYPE, TYPE_DEFAULT) ?: TYPE_DEFAULT
        initView()
        // initFragment runs before setListener, so checking the result radio button there fires no
        // listener and does not start a second transaction.
        initFragment(savedInstanceState)
        setListener()
    }

    private fun initFragment(savedInstanceState: Bundle?) {
        val fragmentTransaction = supportFragmentManager.beginTransaction()
        // First launch: create both fragments and add them with their TAGs so they can be found
        // again after recreation.
        if (savedInstanceState == null) {
            mBehaviorFragment = PatrolBehaviorStatisticsFragment()
            mResultFragment = PatrolResultStatisticsFragment()

            // Both fragments go into the same container; the hidden one stays added and keeps its
            // state while the other is shown.
            fragmentTransaction.add(R.id.patrol_shop_statistics_fragment_container, mBehaviorFragment, PatrolBehaviorStatisticsFragment.TAG)
            fragmentTransaction.add(R.id.patrol_shop_statistics_fragment_container, mResultFragment, PatrolResultStatisticsFragment.TAG)
            val intent = intent
            // For example, an intent carrying "selectedStoreIdList" checks the result tab, hides
            // the behavior fragment and makes the result fragment current.
            if (intent != null && intent.hasExtra("selectedStoreIdList")) {
                findViewById<RadioButton>(R.id.patrol_shop_statistics_tab_rb_result).isChecked = true
                fragmentTransaction.hide(mBehaviorFragment)
                mCurrentFragment = mResultFragment
            }else{
                fragmentTransaction.hide(mResultFragment)
                mCurrentFragment = mBehaviorFragment
            }
        } else {
            // After recreation the FragmentManager has already restored both fragments, so they
            // are looked up by the tags used when adding them.
            mBehaviorFragment = supportFragmentManager.findFragmentByTag(PatrolBehaviorStatisticsFragment.TAG) as PatrolBehaviorStatisticsFragment
            mResultFragment = supportFragmentManager.findFragmentByTag(PatrolResultStatisticsFragment.TAG) as PatrolResultStatisticsFragment

            val fragments = supportFragmentManager.fragments
            // Every restored fragment is hidden first, so only the one shown below ends up
            // visible, whatever visibility was restored.
            for (fragment in fragments) {
                if (fragment.isAdded) {
                    fragmentTransaction.hide(fragment)
                }
            }
            val intent = intent
            if (intent != null && intent.hasExtra("selectedStoreIdList")) {
                findViewById<RadioButton>(R.id.patrol_shop_statistics_tab_rb_result).isChecked = true
                fragmentTransaction.show(mResultFragment)
                mCurrentFragment = mResultFragment
            } else {
                fragmentTransaction.show(mBehaviorFragment)
                mCurrentFragment = mBehaviorFragment
            }
        }
        // One commit applies all the adds, hides and shows together.
        fragmentTransaction.commit()
    }

    private fun setListener() {
        findViewById<RadioGroup>(R.id.patrol_shop_statistics_tab).setOnCheckedChangeListener(object : RadioGroup.OnCheckedChangeListener {
            override fun onCheckedChanged(group: RadioGroup, checkedId: Int) {
                val fragmentTransaction = supportFragmentManager.beginTransaction()
                // If checkedId matches neither tab, mCurrentFragment stays the same, and it is
                // hidden and shown again in the same transaction.
                fragmentTransaction.hide(mCurrentFragment)
                when (checkedId) {
                    R.id.patrol_shop_statistics_tab_rb_behavior -> mCurrentFragment = mBehaviorFragment

                    com.kunteng.eye.R.id.patrol_shop_statistics_tab_rb_result -> mCurrentFragment = mResultFragment

                    else -> {
                    }
                }

                fragmentTransaction.show(mCurrentFragment)
                fragmentTransaction.commit()
            }
        })
    }

    private fun initView() {

    }
}
