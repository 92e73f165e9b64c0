/*
 * Switches between two CusFlowUnitAreaDashboardFragment children inside frag_lay as the radio
 * group changes, one in GROUP mode and one in STORE mode. onViewCreated runs initFragment before
 * initListener, so fragList holds both children before any check change indexes it. showFrag hides
 * the current child and shows or adds the chosen one in one transaction, then records it.
 */
package com.norbetro.online.fragment.maindashboard

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RadioGroup

import androidx.fragment.app.Fragment

import com.norbetro.online.R
import com.norbetro.online.base.BaseFragment

/**
 * 客流分析模块
 */
class CusFlowUnitFragment : BaseFragment() {
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.realtime_dashboard, container, false)
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initFragment()
        initListener()
    }

    /**
     * 初始化监听
     */
    private fun initListener() {
        requireView().findViewById<ImageView>(R.id.action_back).setOnClickListener {
            activity?.onBackPressed()
        }
        requireView().findViewById<RadioGroup>(R.id.radio_group)
            .setOnCheckedChangeListener { group, checkedId ->
                when (checkedId) {
                    // Only rb_area and rb_store map to indices 0 and 1, and any other checked id
                    // is ignored.
                    com.kunteng.eye.R.id.rb_area -> showFrag(0)
                    com.kunteng.eye.R.id.rb_store -> showFrag(1)
                }
            }
    }

    private lateinit var liveArea: CusFlowUnitAreaDashboardFragment//区域客流分析
    private lateinit var liveStore: CusFlowUnitAreaDashboardFragment//店铺客流分析
    private var currentFragment: Fragment? = null
    private var fragList: ArrayList<Fragment> = ArrayList() //fragment列表

    private fun showFrag(index: Int) {
        val transaction = childFragmentManager.beginTransaction()
        if (currentFragment != null) {
            currentFragment!!.onPause()
            transaction.hide(currentFragment!!)
        }
        val fragment = fragList.get(index)
        if (fragment.isAdded) {
            fragment.onResume()
            transaction.show(fragment)
        } else {
            // The tag is the index, which lets initFragment find children the manager restored
            // through findFragmentByTag.
            transaction.add(com.kunteng.eye.R.id.frag_lay, fragment, index.toString())
        }
        currentFragment = fragment
        transaction.commit()
    }

    private fun initFragment() {
        // Reuses a restored child tagged "0" when it has the right type and otherwise creates one;
        // the value returned by setMode is what gets stored.
        liveArea = (childFragmentManager.findFragmentByTag("0") as? CusFlowUnitAreaDashboardFragment
            ?: CusFlowUnitAreaDashboardFragment()).setMode(
            "GROUP"
        )
        liveStore = (childFragmentManager.findFragmentByTag("1") as? CusFlowUnitAreaDashboardFragment
            ?: CusFlowUnitAreaDashboardFragment()).setMode(
            "STORE"
        )
        fragList.add(liveArea)
        fragList.add(liveStore)
        // After a restore, the visible added child becomes currentFragment so that showFrag(0)
        // hides it; with fresh children this is null.
        currentFragment = fragList.firstOrNull { it.isAdded && !it.isHidden }
        showFrag(0)
    }
}
